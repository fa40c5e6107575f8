package bios.report.web.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class PassThroughTag extends TagSupport {
	/**
	 * Delegates to the default start-tag handling.
	 * @throws JspException 
	 */
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}
}
