package bios.report.engine;

import bios.report.core.model.core.Column;
import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.core.model.core.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The grid of a report or of one of its pages. Every position is covered by a cell: positions
 * the file leaves empty get an empty plain cell of their own.
 */
public class ExtGrid implements IGrid
    {
    private int[] colWidths;
    private int[] rowHeights;
    /**
     * cover[r - 1][c - 1] holds the cell covering row r and column c, or null until a cell is
     * placed there or asked for.
     */
    private ExtCell[][] cover;
    private List cells = new ArrayList();
    Props props = new Props(new HashMap());
    private Object bgImg;

    public ExtGrid(int[] colWidths, int[] rowHeights)
        {
        // The arrays are kept, not copied; pages made by slice share colWidths with this grid.
        this.colWidths = colWidths;
        this.rowHeights = rowHeights;
        cover = new ExtCell[rowHeights.length][colWidths.length];
        }

    /**
     * Places a cell at its row and column; positions already covered stay with their cell.
     */
    public void addCell(ExtCell cell)
        {
        // Spans are clipped to the grid's edge: in a 5-row grid, a cell at row 4 with a span of 3
        // covers rows 4 and 5 only.
        int lastRow = Math.min(cell.getRow() + cell.getRowSpan() - 1, getRowCount());
        int lastCol = Math.min(cell.getCol() + cell.getColSpan() - 1, getColCount());
        // Listed even when every position it would cover is taken or lies past the grid, so
        // getCells can hold cells that cover nothing.
        cells.add(cell);
        for (int r = cell.getRow(); r <= lastRow; r++)
            for (int c = cell.getCol(); c <= lastCol; c++)
                if (cover[r - 1][c - 1] == null)
                    cover[r - 1][c - 1] = cell;
        }

    /**
     * The cells placed in this grid, empty ones included once they were asked for.
     */
    public List getCells()
        {
        return cells;
        }

    public int getColCount()
        {
        return colWidths.length;
        }

    public int getRowCount()
        {
        return rowHeights.length;
        }

    public Column getCol(int col)
        {
        // The column number counts from 1; 0 or a number past the count throws
        // ArrayIndexOutOfBoundsException.
        return new Column(colWidths[col - 1]);
        }

    public Row getRow(int row)
        {
        return new Row(rowHeights[row - 1]);
        }

    int[] getRowHeights()
        {
        return rowHeights;
        }

    public ICell getCell(int row, int col)
        {
        // An empty position gets a 1 by 1 plain cell that also joins getCells, so reading the grid
        // can grow its cell list.
        if (cover[row - 1][col - 1] == null)
            addCell(new ExtCell(row, col, 1, 1, 0));
        return cover[row - 1][col - 1];
        }

    public boolean isTopLeft(int row, int col)
        {
        // Goes through getCell, so asking about an empty position fills it.
        ExtCell cell = (ExtCell)getCell(row, col);
        return cell.getRow() == row && cell.getCol() == col;
        }

    public int getWidth()
        {
        return sum(colWidths, 0, colWidths.length);
        }

    public int getHeight()
        {
        return sum(rowHeights, 0, rowHeights.length);
        }

    private static int sum(int[] sizes, int from, int to)
        {
        int total = 0;
        for (int i = from; i < to; i++)
            total += sizes[i];
        return total;
        }

    public String getPropValue(int prop)
        {
        return props.get(prop);
        }

    public void setPropValue(int prop, String value)
        {
        props.set(prop, value);
        }

    public Object getBgImg()
        {
        return bgImg;
        }

    public void setBgImg(Object bgImg)
        {
        this.bgImg = bgImg;
        }

    /**
     * Gives each top-left cell its width and height in pixels over the columns and rows it spans.
     */
    public void adjustCells()
        {
        // Visiting every position fills the empty ones, so afterwards every position is covered
        // and sized.
        for (int r = 1; r <= getRowCount(); r++)
            for (int c = 1; c <= getColCount(); c++)
                if (isTopLeft(r, c))
                    {
                    ExtCell cell = (ExtCell)getCell(r, c);
                    // Clipped to the last column and row. Example: colspan 2 at column 1 with
                    // widths {120, 80, 60} gives 200 px.
                    cell.setSize(sum(colWidths, c - 1, Math.min(c - 1 + cell.getColSpan(), colWidths.length)),
                        sum(rowHeights, r - 1, Math.min(r - 1 + cell.getRowSpan(), rowHeights.length)));
                    }
        }

    /**
     * The rows from first to last (from 1) as a grid of their own: cells keep their place in
     * it, a merged region that crosses its edge is cut there.
     */
    ExtGrid slice(int first, int last)
        {
        // Example: rows 3 to 5 give three heights, copied from indexes 2 to 4.
        int[] heights = new int[last - first + 1];
        System.arraycopy(rowHeights, first - 1, heights, 0, heights.length);
        ExtGrid page = new ExtGrid(colWidths, heights);
        // Props and the background image are shared, so setting a property on a page also changes
        // it on this grid.
        page.props = props;
        page.bgImg = bgImg;
        for (int r = first; r <= last; r++)
            for (int c = 1; c <= getColCount(); c++)
                {
                ExtCell cell = (ExtCell)getCell(r, c);
                // A cell is taken only at its own top-left corner, or on the page's first row for
                // a region that began on an earlier page.
                if (cell.getCol() != c || (cell.getRow() != r && r != first))
                    continue;
                // The region's end is clipped to the slice. Example: a region over rows 4 to 7,
                // sliced at rows 5 to 6, becomes a copy at row 1 with a row span of 2.
                int end = Math.min(cell.getRow() + cell.getRowSpan() - 1, last);
                page.addCell(cell.copy(r - first + 1, end - r + 1));
                }
        return page;
        }
    }
