/*
 * Tests TableGrid's cell bookkeeping: a spanning cell fills every slot of its block, a block that
 * overlaps an occupied slot is refused, and rows beyond the given height array are drawn with zero
 * height.
 */
package bios.report.engine.output.print.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import bios.report.engine.output.print.layout.grid.ColumnSpec;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TableGridTest {

    /**
     * Holds the height passed to the latest draw call, or -1 until one happens.
     */
    private int drawnHeight = -1;

    private CellRenderer cell(int colSpan, int rowSpan) {
        return new CellRenderer(colSpan, rowSpan) {
            public void draw(Graphics2D g2d, int x, int y, int width, int height) {
                drawnHeight = height;
            }
        };
    }

    private static ColumnSpec[] columns(int count) {
        ColumnSpec[] lines = new ColumnSpec[count];
        for (int i = 0; i < count; i++) {
            lines[i] = new ColumnSpec();
            lines[i].setWidth(10);
        }
        return lines;
    }

    @Test
    public void cellSpanningRowsAndColumnsHoldsItsWholeBlock() {
        TableGrid table = new TableGrid(columns(3));
        CellRenderer block = cell(2, 2);
        table.addCell(block, 0, 0);
        assertSame(block, table.getCell(0, 1));
        assertSame(block, table.getCell(1, 0));
        assertSame(block, table.getCell(1, 1));
        // The 2-by-2 block leaves the third slot of its line empty.
        assertFalse(table.hasCell(0, 2));
        // a block over a cell in its first row is refused
        table.addCell(cell(1, 1), 2, 1);
        try {
            table.addCell(cell(2, 2), 2, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rowsAddedPastTheSizesAreDrawnWithNoHeight() {
        TableGrid table = new TableGrid(columns(2), new int[] {20});
        // This cell spans two rows although only one height was given, which makes the second row
        // exist with no size.
        table.addCell(cell(1, 2), 0, 0);
        table.addCell(cell(1, 1), 1, 1);
        assertEquals(2, table.getRowCount());
        table.drawGrid(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).createGraphics(), 0, 0);
        // The last draw call reports height 0 for the cell on the unsized second row.
        assertEquals(0, drawnHeight);
    }
}
