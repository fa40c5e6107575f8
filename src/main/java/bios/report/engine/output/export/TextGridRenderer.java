/*
 * Renders one report grid as plain text, with a fixed number of text lines per row and characters
 * per column. build converts row heights and column widths into text units, computes the starting
 * line and column of each cell, and registers a CellRenderer2 for each top-left cell in cellMap,
 * keyed by its ICell. toText then walks the grid line by line, joining the text of the renderer
 * found for each cell. Blank first and last lines of a row are dropped.
 */
package bios.report.engine.output.export;

import bios.report.core.model.core.ICell;
import bios.report.core.model.core.IGrid;
import bios.report.engine.ReportDocument;
import bios.report.engine.ReportEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Текстовое представление сетки отчета.
 */
public class TextGridRenderer
    {
    private ReportDocument document;
    private IGrid grid;
    private int pageIndex = 0;
    /**
     * Maps each ICell to its renderer. toText looks up cells by the object returned from getCell,
     * so every position of a merged cell must yield the key stored for its top-left cell.
     */
    protected Map cellMap;
    protected int[] rowHeights;
    protected int[] colWidths;

    public TextGridRenderer(ReportDocument r, int iPage)
        {
        // The page number is clamped to the range 1 to pageCount. For example, 0 becomes 1, and 9
        // with 5 pages becomes 5. With zero pages the result is still 1.
        this.document = r;
        int pageCount = r.getPageCount(0);
        if (iPage > pageCount)
            iPage = pageCount;
        if (iPage < 1)
            iPage = 1;
        this.pageIndex = iPage;

        IGrid grid = r.getPagedGrid(0, pageIndex);
        build(grid);
        }

    public TextGridRenderer(ReportDocument r)
        {
        // The whole unpaged grid is rendered, and pageIndex stays 0.
        build(r.getGrid());
        }

    private void build(IGrid grid)
        {
        int strictMode = ExportFlags.STRICTMODE;
        this.grid = grid;
        cellMap = new HashMap(grid.getRowCount() * grid.getColCount());
        rowHeights = new int[grid.getRowCount()];
        colWidths = new int[grid.getColCount()];
        // initialize row heights
        if (strictMode == 0)
        {
          for (int row = 1; row <= grid.getRowCount(); ++row)
              {
              // Row heights and column widths are converted to text lines and characters by
              // UnitConverter. Arrays are zero-based while the grid is one-based, hence the index
              // minus 1.
              rowHeights[row - 1] = UnitConverter.toRowUnits(grid.getRow(row).getRowHeight());
              }
          // initialize extra row for border
          rowHeights[0]++;
          }
        else
        {
          if (grid.getRowCount() >= 1)
            rowHeights[0] = UnitConverter.toRowUnits(grid.getRow(1).getRowHeight());
          else
            rowHeights[0]++;
        }
        // initialize column widths and find cell offsets
        int[] rowOffsets;
        if (strictMode == 0)
          {
          for (int col = 1; col <= grid.getColCount(); ++col )
            colWidths[col - 1] = UnitConverter.toColUnits(grid.getCol(col).getColWidth());
          rowOffsets = computeOffsets(rowHeights);
          }
        else if (grid.getColCount() >= 1)
          rowOffsets = colWidths;
        else
          rowOffsets = computeOffsets(rowHeights);
        int[] colOffsets = computeOffsets(colWidths);
        // create cell renderers
        if (strictMode == 0)
          {
          for (int row = 1; row <= grid.getRowCount(); ++row )
              {
              for (int col = 1; col <= grid.getColCount(); ++col )
                  {
                  // Positions covered by a merged cell get no renderer of their own. The column
                  // loop also jumps past the rest of the span.
                  if (!grid.isTopLeft(row, col))
                      continue;
                  ICell cell = grid.getCell(row, col);
                  CellRenderer2 cr = new CellRenderer2(cell, rowOffsets[row - 1], colOffsets[col - 1], this);
                  cellMap.put(cell, cr);

                  if (cell.getColSpan() > 1)
                      col += cell.getColSpan() - 1;
                  }
              }
          }
        else if (grid.getRowCount() >= 1 && grid.getColCount() >= 1)
          {
          ICell cell = grid.getCell(1, 1);
          CellRenderer2 cr = new CellRenderer2(cell, rowOffsets[0], colOffsets[0], this);
          cellMap.put(cell, cr);
          }

        }

    /**
     * Computes running start positions from a list of sizes. When the array is colWidths itself
     * (an identity check, not a content check), one extra character is added after the first
     * column for the left border. For example, colWidths {5,3,4} gives offsets {0,6,9}, and row
     * heights {3,1} give {0,3}.
     */
    private int[] computeOffsets(int[] sizes)
        {
        int[] offsets = new int[sizes.length];
        int offset = 0;
        boolean border = sizes == colWidths;

        for (int i = 0; i < sizes.length; ++i)
            {
            offsets[i] = offset;
            offset += sizes[i];

            if (border)
                {
                offset++;
                border = false;
                }
            }

        return offsets;
        }

    public String toText()
        {
        if(!ReportEngine.getTag().equals(""))
            return "";
        // The capacity is only an estimate of 100 characters per cell. The line width is the sum
        // of the column widths plus 1, used only to size the line buffer.
        StringBuffer out = new StringBuffer(cellMap.size() * 100);

        int lineWidth = 1;

        for (int i = 0; i < colWidths.length; ++i)
            lineWidth += colWidths[i];

        StringBuffer line = new StringBuffer(lineWidth);

        for (int row = 1; row <= grid.getRowCount(); ++row)
            {
            // Each row produces rowHeights[row-1] text lines. Every line is rebuilt by asking the
            // renderer of each cell, left to right, for its text.
            for (int i = 0; i < rowHeights[row - 1]; ++i)
                {
                line.delete(0, line.length());

                for (int col = 1; col <= grid.getColCount(); ++col)
                    {
                    ICell cell = grid.getCell(row, col);
                    CellRenderer2 cr = (CellRenderer2)cellMap.get(cell);
                    line.append(cr.getText());

                    if (cell.getColSpan() > 1)
                        col += cell.getColSpan() - 1;
                    }

                if ((row + i > 1 && i < rowHeights[row - 1] - 1) ||
                    !isBlank(line))
                    out.append(line).append("\n"); //$NON-NLS-1$
                }
            }

        return out.toString();
        }

    /**
     * A line counts as blank if it contains only spaces; an empty line also counts as blank.
     */
    private boolean isBlank(StringBuffer line)
        {
        char[] chars = new char[line.length()];
        line.getChars(0, chars.length, chars, 0);

        for (int i = 0; i < chars.length; ++i)
            {
            if (chars[i] != ' ')
                return false;
            }

        return true;
        }
    }
