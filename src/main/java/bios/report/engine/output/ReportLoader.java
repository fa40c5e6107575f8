package bios.report.engine.output;

import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads report files for ResourceReportGetter.
 */
public class ReportLoader {

	/**
	 * Reads the report file from the directory, or from the servlet context under
	 * ReportConfig.webPath when the directory is null; null when there is no such file.
	 */
	public static ReportDocument loadReport(String activityId, String topic, String fileName, ReportContext context,
			boolean relative, String bundleName, String directory, String encoding) {
		InputStream in = null;
		try {
			// The path is webPath, a slash, then the name, e.g. "/reports" and "a.xml" give
			// "/reports/a.xml"; a missing resource gives null.
			if (directory == null) in = ReportConfig.getServletContext().getResourceAsStream(ReportConfig.webPath + "/" + fileName);
			else {
				File file = new File(directory, fileName);
				// Only an existing plain file is read; a directory or a missing path gives null.
				if (file.isFile()) in = new FileInputStream(file);
			}
			return in == null ? null : new ReportDocument(in);
		} catch (java.io.IOException ex) {
			// An I/O failure also gives null, just as a missing file does.
			return null;
		} finally {
			// The stream is closed on every path, and a failure to close is ignored.
			if (in != null) try {
				in.close();
			} catch (Exception ex) {
			}
		}
	}
}
