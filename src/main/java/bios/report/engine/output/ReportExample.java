package bios.report.engine.output;

import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;
import bios.report.engine.ReportEngine;
import bios.report.engine.output.export.PdfExporter;
import bios.report.engine.output.export.RtfExporter2;
import bios.report.engine.output.export.TextGridRenderer;
import bios.report.engine.output.print.PreviewPanel;
import bios.report.engine.output.print.PrintApp;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The library's example: computes a report file and writes it as PDF, RTF or text (by the output
 * file's ending), shows its first sheet in a window ("preview"), or prints it ("print", with an
 * optional printer name). Parameters follow as name=value.
 * <pre>ReportExample report.xml (out.pdf|out.rtf|out.txt|preview|print [printer]) [name=value...]</pre>
 */
public class ReportExample {

	public static void main(String[] args) throws Exception {
		// args[0] is the report file and args[1] the target; both must be given.
		FileInputStream in = new FileInputStream(args[0]);
		ReportDocument rep = new ReportDocument(in);
		in.close();
		ReportContext cont = new ReportContext(rep);
		String printer = null;
		// From args[2] on, an argument with '=' after its first character is a parameter; any
		// other is the printer name, and the last one wins.
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (eq > 0) cont.putParam(args[i].substring(0, eq), args[i].substring(eq + 1));
			else printer = args[i];
		}
		// The report must be computed before any output; getReport then gives the filled document.
		new ReportEngine(cont).calc();
		ReportDocument doc = cont.getReport();
		String target = args[1];
		if (target.equals("print")) {
			PrintApp.printReport(doc, printer);
		} else if (target.equals("preview")) {
			float[] margins = PrintApp.getMargins(doc);
			Paper paper = new Paper();
			// Page sizes are in millimetres and 72/25.4 turns them into points, e.g. 210 mm gives
			// about 595 pt.
			paper.setSize(doc.getPage().getWidth() * 72.0 / 25.4, doc.getPage().getHeight() * 72.0 / 25.4);
			PageFormat pf = new PageFormat();
			pf.setPaper(paper);
			JFrame frame = new JFrame(args[0]);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// Only page 1 is shown.
			frame.getContentPane().add(new JScrollPane(new PreviewPanel(doc, 1, pf, margins, PrintApp.getPrintScale(doc, margins))));
			frame.setSize(900, 1000);
			frame.setVisible(true);
		} else {
			OutputStream out = new FileOutputStream(target);
			if (target.endsWith(".pdf")) new PdfExporter(doc).exportPdf(out);
			else if (target.endsWith(".rtf")) new RtfExporter2(doc).write(out);
			else for (int p = 1; p <= doc.getPageCount(0); p++) out.write(new TextGridRenderer(doc, p).toText().getBytes("UTF-8"));
			out.close();
		}
	}
}
