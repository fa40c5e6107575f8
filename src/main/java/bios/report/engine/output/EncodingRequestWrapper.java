/*
 * Wraps a servlet request so that each parameter value is turned back into bytes with the filter's
 * encoding and then rebuilt as a string in ReportConfig.encoding.
 */
package bios.report.engine.output;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

class EncodingRequestWrapper extends HttpServletRequestWrapper {
	private final CharacterEncodingFilter filter;

	public EncodingRequestWrapper(CharacterEncodingFilter filter, HttpServletRequest request) {
		super(request);
		this.filter = filter;
	}

    public String getParameter(String name) {
		String s = getRequest().getParameter(name);
		return convertEncoding(s);
	}

    public String[] getParameterValues(String name) {
			String[] values = getRequest().getParameterValues(name);
			// Values are converted in place in the array that the wrapped request returns, and
			// only while ImageUtils.mode is 0.
			if(ImageUtils.mode==0)
			  if (values != null) {
				for (int i = 0; i < values.length; i++) values[i] = convertEncoding(values[i]);
			  }
			return values;
	}

	private String convertEncoding(String s) {
		if (s != null) try {
			// A null value passes through unchanged, and an unsupported charset prints the stack
			// trace and returns the value as it was.
			s = new String(s.getBytes(CharacterEncodingFilter.getEncoding(filter)),ReportConfig.encoding);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return s;
	}
}
