package bios.report.core.model.core;

import java.util.List;

/**
 * A report cell. Types: 0 plain, 1 chart, 2 diagonal header, 3, 4 and 6 image.
 */
public interface ICell
    {
    int getType();

    /**
     * The row and the column of the cell's top-left corner in its grid, from 1.
     */
    int getRow();

    int getCol();

    /**
     * The property's text by number, or null when it is unset and has no default.
     */
    String getPropValue(int prop);

    /**
     * The computed text of the cell.
     */
    String getView();

    /**
     * The picture bytes of an image cell, or the ChartDef of a chart cell.
     */
    Object getImage();

    /**
     * Width in pixels over the spanned columns, set by ExtGrid.adjustCells.
     */
    int getWidth();

    /**
     * Height in pixels over the spanned rows, set together with the width by ExtGrid.adjustCells.
     */
    int getHeight();

    /**
     * The number of rows and columns covered from getRow and getCol; 1 for a single cell.
     */
    int getRowSpan();

    int getColSpan();

    /**
     * The border pieces of one side (0 top, 1 right, 2 bottom, 3 left), or null.
     */
    List getBorder(int side);

    /**
     * The cell's own border pieces, one list or null per side.
     */
    List[] getSelfBorders();
    }
