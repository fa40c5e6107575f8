package bios.report.core.model.core;

/**
 * A grid row: its height in pixels.
 */
public class Row
    {
    private int rowHeight;

    public Row(int rowHeight)
        {
        this.rowHeight = rowHeight;
        }

    public int getRowHeight()
        {
        return rowHeight;
        }
    }
