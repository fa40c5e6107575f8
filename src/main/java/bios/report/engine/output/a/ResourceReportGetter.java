/*
 * Loads report images either as web resources under ReportConfig.webPath or as files under a
 * configured directory, and passes report loading to ReportLoader with its stored settings. Its
 * public static flag is read by LookupDataSource and LookupDataSourceFactory to gate their lazy
 * lookup and creation.
 */
package bios.report.engine.output.a;

import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;
import bios.report.engine.adapter.ReportGetter;
import bios.report.engine.output.ReportConfig;
import bios.report.engine.output.ReportLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReportGetter implements ReportGetter {
	private ReportContext context;
	private boolean relative;
	private String bundleName;
	private String directory;
	private String encoding;
    public static int flag =0;
	public ResourceReportGetter(ReportContext context, boolean relative) {
		this.context = context;
		this.relative = relative;
	}

	public ResourceReportGetter(ReportContext context, boolean relative, String bundleName, String directory, String encoding) {
		this(context, relative);
		this.bundleName = bundleName;
		this.directory = directory;
		this.encoding = encoding;
	}

    public byte[] getImage(String name) {
    	InputStream in = null;
		if (directory == null) in = ReportConfig.getServletContext().getResourceAsStream(ReportConfig.webPath + "/" + name);
		else {
    	try {
    		File file = new File(directory + "/" + name);
    		// Files whose canonical path falls outside the directory, for example through .., are
    		// not opened, and any error leaves in null.
    		if (isInside(new File(directory + "/"), file))
    			in = new BufferedInputStream(new FileInputStream(file));
    	    }
    	catch (Exception ex){
	    	}
		}
		if (in != null) try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bytes = new byte[1024];
			int len;
			// The whole stream is copied in 1 KB chunks, a read failure returns null, and the
			// finally block closes the stream either way.
			while ((len = in.read(bytes)) != -1) {
				out.write(bytes, 0, len);
			}
			out.flush();
			return out.toByteArray();
		} catch (Exception ex){
		}finally {
			if (in != null) try {
				in.close();
			} catch (Exception ex) {
			}
		}
		return null;
    }

    private static boolean isInside(File base, File file) throws IOException {
    	String basePath = base.getCanonicalPath();
    	// Adding the separator stops /data/img from matching /data/img2/x, and canonical paths
    	// resolve .. and links before the comparison.
    	if (!basePath.endsWith(File.separator)) basePath += File.separator;
    	return file.getCanonicalPath().startsWith(basePath);
    }

    public ReportDocument getReport(String activityId, String topic, String fileName) {
    	// bundleName, directory and encoding are null when the two-argument constructor was used.
    	return ReportLoader.loadReport(activityId, topic, fileName, context, relative, bundleName, directory, encoding);
    }
}
