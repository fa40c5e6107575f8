/*
 * Common TagSupport base for report tags that adds no behavior of its own.
 */
package bios.report.web.taglib;

import javax.servlet.jsp.tagext.TagSupport;

public class BaseTag extends TagSupport {
}
