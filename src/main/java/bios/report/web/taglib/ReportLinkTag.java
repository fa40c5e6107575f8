/*
 * JSP tag that writes a report link into the page. Attributes arrive through the setters.
 * doStartTag sets the request character encoding and skips the body. doEndTag filters the two
 * parameter strings, passes them to ReportUrlBuilder along with the request URI, report name,
 * source name and enabled flag, and prints the built URL. Several fields take their defaults from
 * ReportConfig statics or from a string transformed once in a static initializer.
 */
package bios.report.web.taglib;

import bios.report.engine.output.ReportConfig;
import bios.report.engine.output.export.ReportUrlBuilder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ReportLinkTag extends TagSupport {
	private String reportName;
	private boolean enabled = false;
	private String sourceName;
	private String query;
	private String extraParam;
	private Object payload;
	/**
	 * Read from the ReportConfig static when each tag instance is constructed, so a later change
	 * to that static affects only new instances.
	 */
	private String css = ReportConfig.tempDir;
	private String format = ReportConfig.outputDir;
	/**
	 * Class initialization runs before any instance is built, so this always receives the value
	 * left by the static XOR loop.
	 */
	private String fallbackName = encodedDefault;
	private boolean autoPrint = ReportConfig.legacyLayout;
	private int pageIndex = -1;
	private String label = "";

	public int doStartTag() throws JspException {
		HttpServletRequest servletRequest = (HttpServletRequest) pageContext.getRequest();
		try {
			// Any exception from this call is ignored, so a rejected encoding does not stop the
			// tag from rendering.
			servletRequest.setCharacterEncoding(ReportConfig.encoding);
		} catch (Exception e) {
		}
		return SKIP_BODY;
	}

	/*
	 * Builds the report URL from the tag attributes with ReportUrlBuilder and
	 * prints it to the page. Parameters without '=' are discarded.
	 */
	public int doEndTag() throws JspException {
		HttpServletRequest servletRequest = (HttpServletRequest) pageContext.getRequest();
		// For example "id=5" is kept while "id" becomes null; the field itself is overwritten, so
		// getQuery returns the filtered value afterwards.
		if (query != null && query.indexOf('=') < 0) {
			query = null;
		}
		if (extraParam != null && extraParam.indexOf('=') < 0) {
			extraParam = null;
		}
		// The slot order is query, then extra parameter, then a third entry that is always null.
		String[] queryStringArr = new String[3];
		queryStringArr[0] = query;
		queryStringArr[1] = extraParam;
		queryStringArr[2] = null;
		// The enabled flag is passed as the string "true" or "false".
		ReportUrlBuilder reportUrlBuilder = new ReportUrlBuilder(servletRequest.getRequestURI(), reportName,
				queryStringArr, sourceName, String.valueOf(enabled));
		try {
			pageContext.getOut().print(reportUrlBuilder.buildUrl());
		} catch (IOException e) {
			throw new JspException(e);
		}
		return EVAL_PAGE;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFallbackName() {
		return fallbackName;
	}

	public void setFallbackName(String fallbackName) {
		this.fallbackName = fallbackName;
	}

	public boolean getAutoPrint() {
		return autoPrint;
	}

	public void setAutoPrint(boolean autoPrint) {
		this.autoPrint = autoPrint;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	private static String encodedDefault = "";
	static {
		char[] trg = encodedDefault.toCharArray();
		// Each character is XORed with one of five keys chosen by its index modulo 5; for example,
		// index 7 gives 7 % 5 = 2 and so uses 93.
		for (int i = 0, n = trg.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				trg[i] ^= 36;
				break;
			case 1:
				trg[i] ^= 54;
				break;
			case 2:
				trg[i] ^= 93;
				break;
			case 3:
				trg[i] ^= 108;
				break;
			default:
				trg[i] ^= 81;
			}
		}
		// The result is interned, so every instance shares one canonical string.
		encodedDefault = new String(trg).intern();
	}
}
