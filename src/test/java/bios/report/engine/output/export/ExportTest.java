package bios.report.engine.output.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bios.report.engine.ExtGrid;
import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;
import bios.report.engine.ReportEngine;
import bios.report.engine.ReportEngineTest;

import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ExportTest {

    /**
     * Exports into memory so PdfReader can read the bytes back.
     */
    private static byte[] pdf(ReportDocument doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PdfExporter(doc).exportPdf(out);
        return out.toByteArray();
    }

    @Test
    public void pdfHasOnePagePerReportPage() throws Exception {
        PdfReader reader = new PdfReader(pdf(ReportEngineTest.sample("North")));
        assertEquals(2, reader.getNumberOfPages());
        // A4 in pixels at 96 dpi, one PDF unit a pixel
        assertEquals(794, Math.round(reader.getPageSize(1).getWidth()));
        assertEquals(1123, Math.round(reader.getPageSize(2).getHeight()));
    }

    @Test
    public void pdfTilesReportPagesAcrossOneSheet() throws Exception {
        // four report pages of one 80 px row each, two across and two down on one sheet
        ReportDocument doc = ReportEngineTest.report("<page width='100' height='50'><prop n='13'>2</prop><prop n='14'>2</prop></page>",
                "<col width='100'/><row height='80'/><row height='80'/><row height='80'/><row height='80'/>");
        // Only one 80 px row fits a 50 mm page, which makes four report pages. The two props of 2
        // tile them onto one sheet.
        new ReportEngine(new ReportContext(doc)).calc();
        assertEquals(4, doc.getPageCount(0));
        assertEquals(1, new PdfReader(pdf(doc)).getNumberOfPages());
    }

    @Test
    public void pdfWithPasswordsOpensOnlyWithOne() throws Exception {
        ReportDocument doc = ReportEngineTest.sample("North");
        ((ExtGrid) doc.getGrid()).setPropValue(11, "owner|user|2");
        byte[] bytes = pdf(doc);
        try {
            // Without a password the encrypted file does not open.
            new PdfReader(bytes);
            fail("opened without a password");
        } catch (BadPasswordException expected) {
        }
        PdfReader reader = new PdfReader(bytes, "user".getBytes());
        assertEquals(2, reader.getNumberOfPages());
        assertTrue((reader.getPermissions() & PdfWriter.ALLOW_PRINTING) == PdfWriter.ALLOW_PRINTING);
        assertEquals(0, reader.getPermissions() & PdfWriter.ALLOW_COPY);
        assertTrue(new PdfReader(bytes, "owner".getBytes()).isOpenedWithFullPermissions());
    }

    @Test
    public void rtfHoldsTheCellsTextsAndPictures() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RtfExporter2(ReportEngineTest.sample("North")).write(out);
        // Read as ISO-8859-1 so every byte maps to exactly one char.
        String rtf = out.toString("ISO-8859-1");
        assertTrue(rtf.startsWith("{\\rtf1"));
        for (String text : new String[] {"Sales report for North", "Units", "Dec", "630", "5850"}) {
            assertTrue(text, rtf.contains(text));
        }
        // the diagonal header, the chart and the image
        assertEquals(3, rtf.split("\\\\pict").length - 1);
        assertTrue(rtf.contains("\\page"));
        // the table is the grid's 680 px, 510 points, wide within the page's own margins
        assertTrue(rtf.contains("\\trwWidth10199"));
        // a cell with a bottom border only, 2 wide, draws it at the bottom; the other sides are 1 wide
        ReportDocument doc = ReportEngineTest.report("", "<col width='100'/><row height='20'/><cell row='1' col='1' type='0'>"
                + "<border side='2' width='2' color='0,0,0' style='1'/><value>x</value></cell>");
        new ReportEngine(new ReportContext(doc)).calc();
        out.reset();
        new RtfExporter2(doc).write(out);
        rtf = out.toString("ISO-8859-1");
        // Border widths are written at 20 twips per unit: width 2 gives brdrw40 and the default 1
        // gives brdrw20.
        assertTrue(rtf.contains("\\clbrdrb\\brdrs\\brdrw40") && rtf.contains("\\clbrdrl\\brdrs\\brdrw20"));
    }

    @Test
    public void rtfTableHasThePageSizeAndEveryCell() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RtfExporter(ReportEngineTest.sample("North")).exportRtf(out);
        String rtf = out.toString("ISO-8859-1");
        // A4 in twips
        assertTrue(rtf.contains("\\paperw11905") && rtf.contains("\\paperh16837"));
        // four columns of the two pages' nineteen rows, the last column as wide as the others
        assertEquals(76, rtf.split("\\\\cell\\b").length - 1);
        assertTrue(rtf.contains("\\cellx8372"));
    }

    @Test
    public void textLaysCellsOutInTheirColumns() throws Exception {
        // The second argument is the page, counted from 1.
        String[] lines = new TextGridRenderer(ReportEngineTest.sample("North"), 1).toText().split("\n");
        String rule = "+--------------------+--------------------+--------------------+--------------------+";
        // the title spans the four columns
        assertEquals("+" + rule.substring(1, 84).replace('+', '-') + "+", lines[0]);
        assertEquals("|" + String.format("%52s%31s", "Sales report for North", "") + "|", lines[1]);
        // left, right and right aligned texts, then the row's bottom border
        assertEquals("|Jan                 |                 120|                   3|                 360|", lines[7]);
        assertEquals(rule, lines[9]);
        // 85 characters: four columns 20 wide and five bars.
        assertEquals(85, lines[7].length());
        // a page beyond the last gives the last
        assertEquals(new TextGridRenderer(ReportEngineTest.sample("North"), 2).toText(),
                new TextGridRenderer(ReportEngineTest.sample("North"), 9).toText());
    }
}
