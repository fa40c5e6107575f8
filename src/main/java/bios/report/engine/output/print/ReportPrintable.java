/*
 * Adapts one prepared report page to java.awt.print. The constructor builds the layout once and
 * replaces its margins, and print paints that same layout on each call.
 */
package bios.report.engine.output.print;

import bios.report.engine.ReportDocument;
import bios.report.engine.output.print.layout.PreviewRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * helper class for direct printing
 */
public class ReportPrintable implements Printable
{
    private PreviewRenderer printDoc;
    public static boolean abortRequested;

    /**
     * margins needs at least four values, in the order top, bottom, left, right.
     */
    public ReportPrintable(ReportDocument doc, int page, float[] margins, double zoom)
    {
        printDoc = PageLayoutBuilder.buildDocument(doc, page, zoom, false);
        printDoc.setTopMargin(margins[0]);
        printDoc.setBottomMargin(margins[1]);
        printDoc.setLeftMargin(margins[2]);
        printDoc.setRightMargin(margins[3]);
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setClip(0, 0, (int) pageFormat.getWidth() + 1,
                (int) pageFormat.getHeight() + 1);
        
        // Drawing in 96 DPI pixels at 0.75 gives points; a 612-point page becomes 816 pixels, then
        // is scaled back to 612.
        g2d.scale(0.75, 0.75);
        
        int pwidth = (int)Math.round(pageFormat.getWidth() * 96/72);
        int pheight = (int)Math.round(pageFormat.getHeight() * 96/72);
        
        printDoc.paint(g2d, 0, 0, pwidth, pheight);
        // 0 is Printable.PAGE_EXISTS, returned for every pageIndex.
        return 0;
    }
}
