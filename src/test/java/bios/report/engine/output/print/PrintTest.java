/*
 * Tests printing by building a print book from a sample report, rendering its pages into in-memory
 * white images and probing pixel darkness at coordinates worked out from the margins, column
 * widths and row heights. It also checks how MultiDocumentPageable numbers pages across several
 * reports and picks each page's format. The remaining tests cover the refusal of an unknown
 * printer name and the preview panel's scaled painting.
 */
package bios.report.engine.output.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;
import bios.report.engine.ReportEngine;
import bios.report.engine.ReportEngineTest;
import bios.report.engine.output.ReportConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;

import org.junit.Test;

public class PrintTest {

    /**
     * Converts millimetres to points at 72 per inch: 210 mm gives about 595.3 points and 297 mm
     * about 841.9, which is why the test sheets are 595 by 842 pixels.
     */
    private static PageFormat a4() {
        Paper paper = new Paper();
        paper.setSize(210 * 72 / 25.4, 297 * 72 / 25.4);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        return pf;
    }

    /**
     * Pre-fills the image with white so that only what the report draws can read as dark.
     */
    private static BufferedImage white(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.dispose();
        return image;
    }

    /**
     * Reads only the lowest byte of the packed RGB, which is blue, so a pixel counts as dark when
     * its blue is below 128.
     */
    private static boolean dark(BufferedImage image, int x, int y) {
        return (image.getRGB(x, y) & 0xff) < 128;
    }

    /**
     * Scans the half-open box x0..x1-1 by y0..y1-1 and stops at the first dark pixel.
     */
    private static boolean anyDark(BufferedImage image, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (dark(image, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sheetPrintsTextAndBordersWhereTheLayoutPutsThem() throws Exception {
        ReportDocument doc = ReportEngineTest.sample("North");
        float[] margins = PrintApp.getMargins(doc);
        Pageable book = PrintApp.getPrintBook(doc, a4(), margins, PrintApp.getPrintScale(doc, margins),
                PrintApp.getPrintPageCount(doc));
        assertEquals(2, book.getNumberOfPages());
        BufferedImage page = white(595, 842);
        book.getPrintable(0).print(page.createGraphics(), a4(), 0);
        // at 72 dpi: the 10 mm margin is 28 points, a 170 px column 127.5 and a 50 px row 37.5
        assertTrue(dark(page, 28, 300));
        // x 24 lies inside the margin, just left of the table's border at 28.
        assertFalse(dark(page, 24, 300));
        // The next column line sits at 28 + 127.5 = 155.5, so pixel 156 must be dark.
        assertTrue(dark(page, 156, 300));
        // The top border sits at the 28-point margin, too.
        assertTrue(dark(page, 100, 28));
        // the title in the first row, the bold total in the last, nothing below the table
        assertTrue(anyDark(page, 150, 35, 450, 62));
        assertTrue(anyDark(page, 40, 555, 140, 592));
        assertFalse(anyDark(page, 20, 600, 575, 830));
        // the page header in the top margin
        assertTrue(anyDark(page, 200, 5, 400, 26));
        // on the second sheet, the image of mode "1" is drawn over the grid from row 18, column 3
        page = white(595, 842);
        book.getPrintable(1).print(page.createGraphics(), a4(), 1);
        // This is an exact colour match rather than a darkness probe, since the image's blue of
        // 170 would not count as dark.
        assertEquals(new Color(30, 90, 170).getRGB(), page.getRGB(301, 181));
    }

    @Test
    public void multiDocumentCountsAndFindsPagesOfEachDocument() throws Exception {
        ReportDocument small = ReportEngineTest.report("<page width='100' height='50'><prop n='6'></prop></page>",
                "<col width='100'/><row height='80'/><row height='80'/><row height='80'/>");
        // The small report is calculated before it is paged; the sample arrives from the helper as
        // it is.
        new ReportEngine(new ReportContext(small)).calc();
        MultiDocumentPageable book = new MultiDocumentPageable(
                new ReportDocument[] {ReportEngineTest.sample("North"), small});
        // The sample gives the first two sheets, as the first test shows, so indexes 2 to 4 belong
        // to the small report.
        assertEquals(5, book.getNumberOfPages());
        assertEquals(PageFormat.PORTRAIT, book.getPageFormat(1).getOrientation());
        // an empty orientation property turns the small report's paper
        assertEquals(PageFormat.LANDSCAPE, book.getPageFormat(2).getOrientation());
        // On the turned sheet, the paper's height holds the report's 100 mm page width, which is
        // about 283.5 points.
        assertEquals(100 * 72 / 25.4, book.getPageFormat(4).getPaper().getHeight(), 0.01);
        // Index 5 is one past the last page and must throw.
        try {
            book.getPrintable(5);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test(expected = RuntimeException.class)
    public void unknownPrinterIsRefused() throws Exception {
        PrintApp.printReport(ReportEngineTest.sample("North"), "no such printer");
    }

    @Test
    public void previewPanelPaintsTheSheetAtItsScale() throws Exception {
        ReportDocument doc = ReportEngineTest.sample("North");
        float[] margins = PrintApp.getMargins(doc);
        PreviewPanel panel;
        // Strict mode is on only while the panel is built, and it is restored in the finally block
        // so that later tests see the default.
        ReportConfig.strictMode = true;
        try {
            panel = new PreviewPanel(doc, 1, a4(), margins, PrintApp.getPrintScale(doc, margins));
        } finally {
            ReportConfig.strictMode = false;
        }
        // a preview stops no later printing
        assertFalse(ReportPrintable.abortRequested);
        panel.setScale(0.5);
        Dimension size = panel.getPreferredSize();
        // At half of 96 dpi, 595.3 points become 396.9 pixels and 841.9 become 561.3, so the
        // expected size of 397 by 562 means both are rounded up.
        assertEquals(new Dimension(397, 562), size);
        panel.setSize(size);
        BufferedImage image = white(size.width, size.height);
        panel.paint(image.createGraphics());
        // at half of 96 dpi the table's left border is at 19 px
        assertTrue(dark(image, 19, 200));
        // x 15 is still in the margin, left of the border.
        assertFalse(dark(image, 15, 200));
        assertTrue(anyDark(image, 100, 22, 300, 42));
    }
}
