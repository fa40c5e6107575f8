package bios.report.core.model.core;

/**
 * A grid column: its width in pixels.
 */
public class Column
    {
    private int colWidth;

    /**
     * Kept as given, so a zero or negative width is not refused here.
     */
    public Column(int colWidth)
        {
        this.colWidth = colWidth;
        }

    public int getColWidth()
        {
        return colWidth;
        }
    }
