/*
 * Parses the report XML into an ExtPage and one ExtGrid of ExtCells, reading each element's direct
 * prop children into its Props. It keeps a list of paged grids that starts with the whole grid
 * alone; ReportEngine replaces that list through setPagedGrids. The sheet arguments of the getters
 * are not read, so every sheet returns the same page and grid.
 */
package bios.report.engine;

import bios.report.core.model.chart.ChartDef;
import bios.report.core.model.core.BorderPiece;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.core.IPage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A report read from its XML file:
 * <pre>
 * &lt;report&gt;
 *   &lt;page width="210" height="297"&gt;&lt;prop n="7"&gt;15&lt;/prop&gt;...&lt;/page&gt;
 *   &lt;grid&gt;
 *     &lt;prop n="0"&gt;...&lt;/prop&gt; &lt;bgimage&gt;base64&lt;/bgimage&gt;
 *     &lt;col width="120"/&gt;... &lt;row height="24"/&gt;...
 *     &lt;cell row="1" col="1" rowspan="1" colspan="2" type="0"&gt;
 *       &lt;prop n="33"&gt;1&lt;/prop&gt; &lt;border side="2" width="1" color="0,0,0" style="1"/&gt;
 *       &lt;value&gt;=expression or text&lt;/value&gt; &lt;image&gt;base64&lt;/image&gt; &lt;chart&gt;3,5,2&lt;/chart&gt;
 *     &lt;/cell&gt;
 *   &lt;/grid&gt;
 * &lt;/report&gt;
 * </pre>
 * Sizes are in millimetres for the page and pixels for the grid; rows and columns count from 1.
 * Until the report is computed, the whole grid is its only page.
 */
public class ReportDocument
    {
    private ExtPage page;
    private ExtGrid grid;
    /**
     * Holds just the whole grid until calc cuts pages; getPageCount returns its size.
     */
    private List pagedGrids = new ArrayList();

    public ReportDocument(InputStream in)
        {
        Element root;
        try
            {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parsing fail, so the file cannot bring in a document type
            // declaration or external entities.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(in);
            root = doc.getDocumentElement();
            }
        catch (Exception e)
            {
            // Every parse or read failure, a refused DOCTYPE included, surfaces as an
            // IllegalArgumentException that keeps the cause.
            throw new IllegalArgumentException("Cannot read the report: " + e.getMessage(), e);
            }
        Element pageElem = child(root, "page");
        // A missing page element gives a 210 by 297 page with default props, because number and
        // readProps both accept null.
        page = new ExtPage(number(pageElem, "width", 210), number(pageElem, "height", 297));
        readProps(pageElem, page.props);

        Element gridElem = child(root, "grid");
        // This searches all descendants in document order, so columns take the order of the col
        // elements in the file; a col without a width is 0 px wide.
        NodeList cols = gridElem.getElementsByTagName("col");
        int[] widths = new int[cols.getLength()];
        for (int i = 0; i < widths.length; i++)
            widths[i] = (int)number((Element)cols.item(i), "width", 0);
        NodeList rows = gridElem.getElementsByTagName("row");
        int[] heights = new int[rows.getLength()];
        for (int i = 0; i < heights.length; i++)
            heights[i] = (int)number((Element)rows.item(i), "height", 0);
        grid = new ExtGrid(widths, heights);
        readProps(gridElem, grid.props);
        Element bg = child(gridElem, "bgimage");
        if (bg != null)
            grid.setBgImg(base64(bg));

        // Cells are added in file order, and addCell keeps whichever cell covered a position
        // first, so an earlier cell wins any overlap.
        NodeList cells = gridElem.getElementsByTagName("cell");
        for (int i = 0; i < cells.getLength(); i++)
            {
            Element e = (Element)cells.item(i);
            ExtCell cell = new ExtCell((int)number(e, "row", 1), (int)number(e, "col", 1),
                (int)number(e, "rowspan", 1), (int)number(e, "colspan", 1), (int)number(e, "type", 0));
            readProps(e, cell.props);
            NodeList borders = e.getElementsByTagName("border");
            for (int k = 0; k < borders.getLength(); k++)
                {
                Element b = (Element)borders.item(k);
                cell.addBorder((int)number(b, "side", 0), new BorderPiece((int)number(b, "width", 1),
                    b.getAttribute("color"), (int)number(b, "style", 1)));
                }
            Element value = child(e, "value");
            if (value != null)
                cell.setValue(value.getTextContent());
            Element image = child(e, "image");
            if (image != null)
                cell.setImage(base64(image));
            // A chart replaces any picture read from the image child, since both are stored in the
            // same field.
            Element chart = child(e, "chart");
            if (chart != null)
                cell.setImage(new ChartDef(chart.getTextContent()));
            grid.addCell(cell);
            }
        pagedGrids.add(grid);
        }

    private static Element child(Element parent, String name)
        {
        // Finds the first element of that name at any depth below the parent, not only among its
        // direct children.
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element)list.item(0);
        }

    private static float number(Element e, String attr, float dflt)
        {
        if (e == null || !e.hasAttribute(attr))
            return dflt;
        // An attribute that is present but not a number throws NumberFormatException; callers cast
        // the result to int, so 2.7 becomes 2.
        return Float.parseFloat(e.getAttribute(attr).trim());
        }

    private static byte[] base64(Element e)
        {
        // The MIME decoder skips line breaks and any other characters outside the base64 alphabet
        // in the text.
        return Base64.getMimeDecoder().decode(e.getTextContent().trim());
        }

    // Only the element's own prop children: a grid's props are not its cells'
    private static void readProps(Element e, Props props)
        {
        if (e == null)
            return;
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            {
            if (!(n instanceof Element) || !"prop".equals(n.getNodeName()))
                continue;
            // The n attribute selects the property; a later prop with the same number overwrites
            // an earlier one, and the text is stored untrimmed.
            props.set(Integer.parseInt(((Element)n).getAttribute("n").trim()), n.getTextContent());
            }
        }

    public IPage getPage()
        {
        return page;
        }

    public IPage getPage(int sheet)
        {
        return page;
        }

    public IGrid getGrid()
        {
        return grid;
        }

    public IGrid getGrid(int sheet)
        {
        return grid;
        }

    public int getPageCount(int sheet)
        {
        return pagedGrids.size();
        }

    /**
     * The grid of one page, counting from 1.
     */
    public IGrid getPagedGrid(int sheet, int page)
        {
        // A page number outside 1 to getPageCount throws IndexOutOfBoundsException.
        return (IGrid)pagedGrids.get(page - 1);
        }

    void setPagedGrids(List grids)
        {
        pagedGrids = grids;
        }
    }
