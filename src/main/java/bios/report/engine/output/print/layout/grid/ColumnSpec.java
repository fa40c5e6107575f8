package bios.report.engine.output.print.layout.grid;

/**
 * A column of a TableGrid: its width.
 */
public class ColumnSpec {
  /**
   * 0 until set, and stored as given with no check.
   */
  private int width;

  public int getWidth() {
    return width;
  }

  public void setWidth(int width) {
    this.width = width;
  }
}
