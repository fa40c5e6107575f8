package bios.report.engine.output;

import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;
import bios.report.engine.ReportEngine;
import bios.report.engine.output.a.ResourceReportGetter;
import bios.report.engine.output.export.PdfExporter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The web side's start: loads the configuration when the container starts it, and answers the
 * report links with the computed report as PDF. The report file is named by the parameter
 * "report"; the request's parameters go to the report as its parameters.
 */
public class ReportServlet extends HttpServlet {

	public void init() throws ServletException {
		// The init parameters are copied in before create runs; unset ones leave ReportConfig's
		// values as they were.
		if (getInitParameter("configFile") != null) ReportConfig.configFile = getInitParameter("configFile");
		if (getInitParameter("encoding") != null) ReportConfig.encoding = getInitParameter("encoding");
		ReportConfig.create(this);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Without a report name the request is refused with 400 before anything is loaded.
		String name = request.getParameter("report");
		if (name == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No report named");
			return;
		}
		ReportDocument report = new ResourceReportGetter(null, false).getReport(null, null, name);
		if (report == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such report");
			return;
		}
		ReportContext context = new ReportContext(report);
		// Each entry of the request's parameter map becomes a report parameter under the same
		// name.
		Map params = ReportConfig.getRequestParams(request);
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			context.putParam((String) entry.getKey(), entry.getValue());
		}
		// The report must be computed before it is exported.
		new ReportEngine(context).calc();
		// The content type is set before the body is written, as the servlet API needs for it to
		// take effect.
		response.setContentType("application/pdf");
		new PdfExporter(context.getReport()).exportPdf(response.getOutputStream());
	}
}
