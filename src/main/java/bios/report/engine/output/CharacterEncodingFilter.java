package bios.report.engine.output;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Wraps each request so that its parameters, decoded by the container in the encoding of the
 * init parameter "encoding" (ISO-8859-1 when unset), read as decoded in ReportConfig.encoding.
 */
public class CharacterEncodingFilter implements Filter {
	private String encoding;

	public void init(FilterConfig config) throws ServletException {
		encoding = config.getInitParameter("encoding");
		// The encoding the container is taken to have decoded parameters in; ISO-8859-1 keeps each
		// byte as one char.
		if (encoding == null) encoding = "ISO-8859-1";
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Only HTTP requests are wrapped, and only when a target encoding is configured; any other
		// request passes through unchanged.
		if (request instanceof HttpServletRequest && ReportConfig.encoding != null && ReportConfig.encoding.length() > 0)
			request = new EncodingRequestWrapper(this, (HttpServletRequest) request);
		chain.doFilter(request, response);
	}

	public void destroy() {
	}

	/**
	 * Gives EncodingRequestWrapper, which is handed this filter, the source encoding.
	 */
	static String getEncoding(CharacterEncodingFilter filter) {
		return filter.encoding;
	}
}
