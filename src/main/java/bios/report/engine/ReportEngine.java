package bios.report.engine;

import bios.report.core.model.core.IPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes a report: evaluates the expressions of its cells and cuts its grid into pages.
 */
public class ReportEngine
    {
    private ReportContext context;

    public ReportEngine(ReportContext context)
        {
        this.context = context;
        }

    /**
     * Called once when the web side starts; the engine has nothing to start.
     */
    public static void spark(int mode)
        {
        }

    public static String getTag()
        {
        return "";
        }

    /**
     * Puts each expression's value into its cell's view, then cuts the grid into pages that fit
     * the page's printable height (page height less the top and bottom margins, at 96 px an inch).
     */
    public void calc()
        {
        ReportDocument report = context.getReport();
        ExtGrid grid = (ExtGrid)report.getGrid();
        // The loop covers the cells listed so far: those from the file, plus any empty ones
        // already filled in by reads.
        for (int i = 0; i < grid.getCells().size(); i++)
            {
            ExtCell cell = (ExtCell)grid.getCells().get(i);
            // Only the view changes; the value keeps its '=' text, so each calc evaluates the
            // expression again. A null result shows as "".
            if (cell.getValue().startsWith("="))
                {
                Object result = EngineGate.calcExpression(context, cell.getValue().substring(1), 0);
                cell.setView(result == null ? "" : String.valueOf(result));
                }
            }
        IPage page = report.getPage();
        // Example: 297 mm paper with 10 mm top and bottom margins gives 277 * 96 / 25.4 ≈ 1046.9
        // px.
        double printable = (page.getHeight() - page.getMargin(9) - page.getMargin(10)) * 96 / 25.4;
        int[] heights = grid.getRowHeights();
        List pages = new ArrayList();
        int first = 1;
        while (first <= heights.length)
            {
            int last = first;
            // A page always takes its first row, even one taller than the printable height, so the
            // loop always moves on.
            int used = heights[first - 1];
            // heights[last] is the height of row last + 1, the next row that might still fit.
            while (last < heights.length && used + heights[last] <= printable)
                used += heights[last++];
            // A merged region is not cut when the page can end before it
            int end = last;
            if (last < heights.length)
                for (int c = 1; c <= grid.getColCount(); c++)
                    {
                    // getCell fills any empty position here, adding a cell to the grid.
                    ExtCell cell = (ExtCell)grid.getCell(last + 1, c);
                    // A region that starts after the page's first row and runs past its end pushes
                    // the page end to just before it. Example: rows 1 to 10 fit and a region
                    // covers rows 9 to 12, so the page ends at row 8. A region that starts on the
                    // first row is cut instead.
                    if (cell.getRow() <= last && cell.getRow() > first)
                        end = Math.min(end, cell.getRow() - 1);
                    }
            pages.add(grid.slice(first, end));
            first = end + 1;
            }
        // Replaces the single whole-grid page set when the report was read.
        report.setPagedGrids(pages);
        }
    }
