package bios.report.engine.output.print.layout;

import java.awt.Graphics2D;

/**
 * A cell of a TableGrid: the columns and rows it spans, its format and how it draws its content.
 */
public abstract class CellRenderer {
  private int colSpan;

  private int rowSpan;

  /**
   * Every cell owns its own format from the start, so getFormat never returns null and changes
   * made through it touch this cell only.
   */
  private CellStyle format = new CellStyle();

  /**
   * Spans count grid columns and rows; a plain cell is 1 by 1.
   */
  public CellRenderer(int colSpan, int rowSpan) {
    this.colSpan = colSpan;
    this.rowSpan = rowSpan;
  }

  /**
   * 在指定区域内输出单元的内容
   */
  public abstract void draw(Graphics2D g2d, int x, int y, int width, int height);

  public CellStyle getFormat() {
    return format;
  }

  public int getColSpan() {
    return colSpan;
  }

  public void setColSpan(int colSpan) {
    this.colSpan = colSpan;
  }

  public int getRowSpan() {
    return rowSpan;
  }

  public void setRowSpan(int rowSpan) {
    this.rowSpan = rowSpan;
  }
}
