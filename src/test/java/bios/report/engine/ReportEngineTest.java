/*
 * Exercises ReportEngine end to end: one helper loads and calculates the bundled sample with an
 * optional region parameter, the other builds an uncalculated document from an inline page and
 * grid fragment. The tests check paging of rows and spanned regions, rendered cell views, parse
 * failures, and how config variables and context parameters reach expressions and ${} texts.
 */
package bios.report.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bios.report.core.model.core.IGrid;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ReportEngineTest
    {
    public static ReportDocument sample(String region) throws Exception
        {
        // The path is relative to the working directory, so these tests need to run from the
        // project root.
        ReportContext context = new ReportContext(new ReportDocument(new FileInputStream("src/main/webapp/reports/sample.xml")));
        // Without a region no parameter is put, which the last assertion below reads as the
        // all-regions title.
        if (region != null)
            context.putParam("region", region);
        new ReportEngine(context).calc();
        return context.getReport();
        }

    public static ReportDocument report(String page, String grid)
        {
        // The page fragment may be empty; getBytes uses the platform charset, harmless while the
        // fragments stay ASCII.
        String xml = "<report>" + page + "<grid>" + grid + "</grid></report>";
        return new ReportDocument(new ByteArrayInputStream(xml.getBytes()));
        }

    @Test
    public void sampleComputesIntoPagesAndViews() throws Exception
        {
        ReportDocument doc = sample("North");
        // Paged grids number from 1, and the sample splits into 15 and 4 rows, 19 in all.
        assertEquals(2, doc.getPageCount(0));
        IGrid first = doc.getPagedGrid(0, 1);
        IGrid second = doc.getPagedGrid(0, 2);
        assertEquals(15, first.getRowCount());
        assertEquals(4, second.getRowCount());
        assertEquals("Sales report for North", first.getCell(1, 3).getView());
        assertEquals("360", first.getCell(3, 4).getView());
        assertEquals("5850", first.getCell(15, 4).getView());
        // the chart of rows 16 to 19 starts the second page, whole
        assertEquals(1, second.getCell(4, 2).getType());
        assertTrue(second.isTopLeft(1, 1));
        assertEquals(4, second.getCell(1, 1).getRowSpan());
        assertEquals("Sales report for all regions", sample(null).getGrid().getCell(1, 1).getView());
        }

    @Test
    public void aRegionTallerThanThePageIsCutAtItsEdge()
        {
        // printable height: 100 - 10 - 10 mm = 302 px, so two rows of 200 px cannot share a page
        ReportDocument doc = report("<page width='100' height='100'/>", "<col width='50'/><row height='200'/><row height='200'/><row height='50'/>"
            + "<cell row='1' col='1' rowspan='3'><value>x</value></cell>");
        new ReportEngine(new ReportContext(doc)).calc();
        assertEquals(2, doc.getPageCount(0));
        // The first page keeps only the region's first row; the second starts with its top-left
        // again, still showing x.
        assertEquals(1, doc.getPagedGrid(0, 1).getCell(1, 1).getRowSpan());
        IGrid rest = doc.getPagedGrid(0, 2);
        assertTrue(rest.isTopLeft(1, 1));
        assertEquals(2, rest.getCell(2, 1).getRowSpan());
        assertEquals("x", rest.getCell(1, 1).getView());
        }

    @Test
    public void anExpressionThatDoesNotParseFailsWithItsMessage()
        {
        // A leading = makes the value an expression, and +* does not parse.
        ReportDocument doc = report("", "<col width='50'/><row height='20'/><cell row='1' col='1'><value>=1 +* 2</value></cell>");
        try
            {
            new ReportEngine(new ReportContext(doc)).calc();
            fail();
            }
        catch (RuntimeException e)
            {
            assertTrue(e.getMessage(), e.getMessage().contains("parsing error"));
            }
        }

    @Test
    public void variablesReachExpressionsAndTexts()
        {
        // The first load defines rate; the second is a raw byte array whose load must return
        // without throwing, and rate must still read 4 after it.
        EngineGate.loadConfigFile(new ByteArrayInputStream("rate=4\n".getBytes()), null);
        EngineGate.loadConfigFile(new ByteArrayInputStream(new byte[] {(byte)0xff, '\\', 'u', 'z'}), null);
        ReportContext context = new ReportContext(report("", "<col width='5'/><row height='5'/>"));
        context.putParam("n", Integer.valueOf(3));
        // n comes from the context's parameters and rate from the loaded config: 3 * 4 gives 12.
        assertEquals("12", String.valueOf(EngineGate.calcExpression(context, "n * rate", 0)));
        Map vars = new HashMap();
        vars.put("who", "Ann");
        // A name with no value is left as its literal ${} text rather than removed.
        assertEquals("Ann and ${nobody}", EngineGate.replaceParamValues("${who} and ${nobody}", vars));
        }
    }
