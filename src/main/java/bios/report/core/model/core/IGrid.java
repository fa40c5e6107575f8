package bios.report.core.model.core;

/**
 * A grid of cells; rows and columns count from 1, sizes are in pixels.
 */
public interface IGrid
    {
    int getColCount();

    int getRowCount();

    Column getCol(int col);

    Row getRow(int row);

    /**
     * The cell that covers the position: a merged region gives its top-left cell everywhere.
     */
    ICell getCell(int row, int col);

    /**
     * False at every position of a merged region except its top-left corner.
     */
    boolean isTopLeft(int row, int col);

    /**
     * The sum of all column widths, or of all row heights, in pixels.
     */
    int getWidth();

    int getHeight();

    String getPropValue(int prop);

    Object getBgImg();
    }
