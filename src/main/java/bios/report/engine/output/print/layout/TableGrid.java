/*
 * Lays out a report table on a grid of column specs and row heights, then paints it onto a
 * Graphics2D. addCell stores each cell only at its origin and records, for every position the cell
 * spans, the origin in a parallel origins array, growing rows on demand. Lookups either resolve a
 * position through that map or read only the directly stored cell. drawAligned shifts the grid
 * horizontally by alignment and scale, then hands off to drawGrid, which walks rows and columns,
 * paints each origin cell over its spanned area, and finally paints and clears the overlay list.
 */
package bios.report.engine.output.print.layout;

import bios.report.engine.output.print.layout.block.ImageBlock;
import bios.report.engine.output.print.layout.grid.ColumnSpec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * The table.
 */
public class TableGrid {
  //每一列的线，决定列宽
  private ColumnSpec[] lines;

  //每一行的高度
  private int[] sizes;

  /**
   * Holds each cell only at its origin position; positions it spans stay null here and are covered
   * through origins instead.
   */
  private CellRenderer[][] cells;

  //每个位置对应的单元原点
  private Point[][] origins;

  //对齐时使用的表格宽度
  private int width;

  /**
   * Stored and returned by its accessors but not read by the layout or painting code.
   */
  private int height;

  /**
   * Image decoded from the first background data passed in and reused on every later draw.
   */
  private Image background;

  /**
   * Raw list whose elements drawGrid casts to ImageBlock; it is emptied after each grid paint.
   */
  private ArrayList overlays = new ArrayList();

  public TableGrid() {
    // Zero columns, so any later addCell with a column index is outside the grid.
    this(new ColumnSpec[0]);
  }

  /**
   * The grid starts with one row, which keeps getRowCount() at least 1 and lets addCellInLastRow
   * use row 0 before any row is added.
   */
  public TableGrid(ColumnSpec[] columns) {
    if (columns == null) {
      throw new IllegalArgumentException(messages[3]);
    }

    lines = columns;
    cells = new CellRenderer[1][columns.length];
    origins = new Point[1][columns.length];
  }

  public TableGrid(ColumnSpec[] columns, int[] rowHeights) {
    this(columns);
    // sizes may stay null (or be shorter than the row count); drawGrid then treats the missing
    // rows as height 0.
    sizes = rowHeights;
  }

  /**
   * 在指定位置添加单元，并把该单元跨越的位置映射到该单元的原点。行号超出当前行数时表格会扩展。
   *
   * @param cell 需要添加的单元
   * @param row 行号
   * @param column 列号，其有效范围是0～getLineCount() - 1
   * @throws IllegalArgumentException 单元为空、行列为负或者目标位置已被占用时
   */
  public void addCell(CellRenderer cell, int row, int column) {
    if (cell == null) {
      throw new IllegalArgumentException(messages[0]);
    }

    if (row < 0) {
      throw new IllegalArgumentException(messages[4]);
    }

    if (column < 0) {
      throw new IllegalArgumentException(messages[2]);
    }

    int length = lines.length;
    int rows = cells.length;

    // Overlap checks only run when the origin lies inside the current grid; rows beyond it will be
    // newly created and therefore empty.
    if (row < rows && column < length
        && origins[row][column] != null) {
      throw new IllegalArgumentException(messages[1] + row + "" + column);
    } else if (row < rows && column < length) {
      //check validity cell location.

      if (cell.getRowSpan() > 1 && cell.getColSpan() > 1) {
        // When a cell spans both ways, every covered position, including the origin again, is
        // checked, skipping columns past the last line.
        for (int i = 0, len = cell.getRowSpan(); i < len; i++) {
          int spannedRow = row + i;

          if (spannedRow < rows) {
            for (int j = 0, colSpan = cell.getColSpan(); j < colSpan;
                 j++) {
              int spannedColumn = j + column;

              if (spannedColumn < length
                  && origins[spannedRow][column + j] != null) {
                throw new IllegalArgumentException(messages[1] + spannedRow + "" + spannedColumn);
              }
            }
          }
        }

      } else if (cell.getRowSpan() > 1) {
        // Starts at 1 because the origin itself was checked above.
        for (int i = 1, len = cell.getRowSpan(); i < len; i++) {
          int spannedRow = row + i;

          if (spannedRow < rows
              && origins[spannedRow][column] != null) {
            throw new IllegalArgumentException(messages[1] + spannedRow + "" + column);
          }
        }
      } else if (cell.getColSpan() > 1) {
        for (int i = 1, len = cell.getColSpan(); i < len; i++) {
          int spannedColumn = column + i;

          if (spannedColumn < length
              && origins[row][column + i] != null) {
            throw new IllegalArgumentException(messages[1] + row + "" + spannedColumn);
          }
        }
      }
    }

    // A row span of 0 or less counts as 1. Example: row 2 with row span 3 gives lastRow 4, so a
    // 3-row grid grows to 5 rows.
    int lastRow = row + (cell.getRowSpan() > 0 ? cell.getRowSpan() - 1 : 0);

    //expand the rows when the cell reaches beyond the last row.
    if (lastRow >= cells.length) {
      CellRenderer[][] expandedCells = new CellRenderer[lastRow + 1][length];

      // Existing row arrays are copied by reference, so cells and origins already placed keep
      // their positions; only the new rows are fresh.
      System.arraycopy(cells, 0, expandedCells, 0, cells.length);

      Point[][] expandedOrigins = new Point[lastRow + 1][length];
      System.arraycopy(origins, 0, expandedOrigins, 0, origins.length);

      this.cells = expandedCells;
      this.origins = expandedOrigins;
    }

    cells[row][column] = cell;
    // Point.x holds the row and Point.y the column, matching how resolveCell indexes cells.
    origins[row][column] = new Point(row, column);

    if (cell.getRowSpan() > 1 && cell.getColSpan() > 1) {
      //对于行列都跨的原点
      for (int i = 0, len = cell.getRowSpan(); i < len; i++) {
        int spannedRow = row + i;

        for (int j = 0, colSpan = cell.getColSpan(); j < colSpan; j++) {
          int spannedColumn = j + column;

          // Spans past the last column are clipped rather than rejected; expansion above
          // guarantees that every spanned row exists.
          if (spannedColumn < length) {
            origins[spannedRow][column + j] = new Point(row, column);
          }
        }
      }

    } else {
      // Here at most one of the spans exceeds 1, so the single-row or single-column mappings
      // cannot collide.
      if (cell.getRowSpan() > 1) {
        for (int i = 1, len = cell.getRowSpan(); i < len; i++) {
          origins[row + i][column] = new Point(row, column);
        }
      }

      if (cell.getColSpan() > 1) {
        for (int i = 1, colSpan = cell.getColSpan(); i < colSpan; i++) {
          int spannedColumn = column + i;

          if (spannedColumn < length) {
            origins[row][column + i] = new Point(row, column);
          }
        }
      }
    }
  }

  /**
   * 在最后一行添加单元
   */
  public void addCellInLastRow(CellRenderer cell, int column) {
    // cells.length is always at least 1, so this targets an existing row, which is the last row
    // until a spanning cell grows the grid.
    addCell(cell, cells.length - 1, column);
  }

  /**
   * 取得指定位置的单元，被跨越的位置返回其原点上的单元。
   * @return 指定位置的单元，无单元或者越界时返回null
   */
  public CellRenderer getCell(int row, int column) {
    return resolveCell(row, column, true);
  }

  /**
   *  取得表格单元。throughOrigin为真时通过原点映射解析被跨越的位置，否则只返回该位置上直接存放的单元。
   *  越界时返回null。
   */
  public CellRenderer resolveCell(int row, int column, boolean throughOrigin) {
    int length = lines.length;

    // Only the upper bounds are checked here.
    if (row >= cells.length || column >= length) {
      return null;
    }

    if (throughOrigin) {
      Point origin = origins[row][column];

      if (origin != null) {
        // A spanned position maps back to its origin, so every covered position returns the same
        // cell.
        return cells[origin.x][origin.y];
      }

      return null;
    } else {
      return cells[row][column];
    }

  }

  /**
   * 检查指定位置是否被单元占用（包括被跨越的位置）。
   */
  public boolean hasCell(int row, int column) {

    return hasCellAt(row, column, true);
  }

  /**
   * 检查指定位置上是否有单元。spanned为真时包括被跨越的位置，否则只检查该位置上直接存放的单元。
   * 越界时返回false。
   */
  public boolean hasCellAt(int row, int column, boolean spanned) {
    int length = lines.length;

    if (row >= cells.length || column >= length) {
      return false;
    }

    if (spanned) {
      // True for both an origin and any position covered by a span, because addCell writes origins
      // for all of them.
      return origins[row][column] != null;
    } else {
      return cells[row][column] != null;
    }
  }

  /**
   * 取得指定列的线，越界时返回null
   */
  public ColumnSpec getLine(int column) {
    if (column < lines.length) {
      return lines[column];
    } else {
      return null;
    }
  }

  /**
   * 取得行数
   */
  public int getRowCount() {
    return cells.length;
  }

  /**
   * 取得列数
   */
  public int getLineCount() {
    return lines.length;
  }

  /**
   * 取得width
   */
  public int getWidth() {
    return width;
  }

  /**
   * Setter for property Width.
   */
  public void setWidth(int width) {
    this.width = width;
  }

  /**
   * 取得height
   */
  public int getHeight() {
    return height;
  }

  /**
   * Setter for property Height.
   */
  public void setHeight(int height) {
    this.height = height;
  }

  /**
   * 对齐输出元素到指定的输出目标
   */
  protected void drawAligned(Graphics2D graphics, int x, int y,
      int availableWidth, int align, byte[] backgroundData, double scale) {
    // Alignment works in scaled units. Example: width 300, scale 0.5, availableWidth 500 gives
    // scaledWidth 150, and CENTER adds (500 - 150) / 2 = 175 to x.
    int scaledWidth = width;

    //按比例缩放表格宽度
    if (scale != 1.0) {
      scaledWidth = (int) Math.round(scaledWidth * scale);
    }

    if (backgroundData != null) {
      // The background is drawn at the unaligned, unscaled x and y, before any alignment shift.
      drawBackground(graphics, backgroundData, x, y);
    }

    // When the table is at least as wide as the space, or align is not one of the three handled
    // constants, x is left unchanged.
    if (scaledWidth < availableWidth) {
      switch (align) {
        case SwingConstants.CENTER:
          x += (availableWidth - scaledWidth) / 2;

          break;

        case SwingConstants.LEFT:
          break;

        case SwingConstants.RIGHT:
          x += availableWidth - scaledWidth;

          break;
      }
    }

    //还原为未缩放的横坐标
    if (scale != 1.0) {
      // Divides the aligned position back into unscaled units before drawGrid paints. Example:
      // with x 0 and scale 0.5, the offset 175 becomes 350.
      x = (int) Math.round(x / scale);
    }

    drawGrid(graphics, x, y);
  }

  /**
   * 输出表格本身到 图形设备
   */
  protected void drawGrid(Graphics2D graphics, int x, int y) {
    int row = 0;

    while (row < getRowCount()) {
      //当前列的横坐标
      int cellX = x;

      // Rows beyond the sizes array, or every row when sizes is null, get height 0.
      int rowHeight = sizes != null && row < sizes.length ? sizes[row] : 0;

      int column = 0;

      //foreach line.
      while (column < getLineCount()) {
        ColumnSpec line = getLine(column);

        if (line != null) {
          int lineWidth = line.getWidth();

          // Reads only the directly stored cell, so a spanned position yields null and nothing is
          // painted twice.
          CellRenderer cell = resolveCell(row, column, false);

          //check the cell wheather is null or not.
          if (cell != null) {
            //get the span count.
            int colcount
                = cell.getColSpan() > 1 ? cell.getColSpan() : 1;
            int rowcount
                = cell.getRowSpan() > 1 ? cell.getRowSpan() : 1;

            int cellWidth = lineWidth;
            int cellHeight = rowHeight;

            //处理跨行列的单元
            for (int j = 1; j < colcount; j++) {
              ColumnSpec spannedLine = getLine(j + column);

              if (spannedLine != null) {
                cellWidth += spannedLine.getWidth();
              }
            }

            //处理跨行列的单元
            for (int j = 1; j < rowcount; j++) {
              int spannedRow = row + j;

              // Spanned rows with no entry in sizes add nothing to the height.
              if (sizes != null && spannedRow < sizes.length) {
                cellHeight += sizes[row + j];
              }
            }

            Color oldColor = graphics.getColor();
            Stroke oldStroke = graphics.getStroke();
            CellStyle style = cell.getFormat();

            // Negative border widths count as 0 when shrinking the fill and content area.
            int rightBorderWidth = style.getRightBorderWidth() > 0 ? style.getRightBorderWidth() : 0;
            int bottomBorderWidth = style.getBottomBorderWidth() > 0 ? style.getBottomBorderWidth() : 0;

            //paint background
            Color c = style.getBackground();

            // White is skipped, so white and null backgrounds both leave the existing pixels
            // showing.
            if (c != null && !Color.white.equals(c)) {
              graphics.setColor(c);
              // Offset by one pixel so the fill starts just inside the left and top border lines.
              graphics.fillRect(cellX + 1, y + 1,
                  cellWidth - rightBorderWidth, cellHeight - bottomBorderWidth);
              graphics.setColor(oldColor);
            }

            //paint left border line.

            if (style.isLeftBorderExist() && style.getLeftBorderWidth() > 0) {
              // Each border sets its own stroke and color, then restores the previous ones so the
              // next border and the content start from the caller's state.
              graphics.setStroke(createStroke(style.getLeftBorderStyle(), style.getLeftBorderWidth()));
              graphics.setColor(style.getLeftBorderColor());
              graphics.drawLine(cellX, y, cellX, y + cellHeight);
              graphics.setStroke(oldStroke);
              graphics.setColor(oldColor);
            }

            //paint right border line.

            if (style.isRightBorderExist() && style.getRightBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getRightBorderStyle(), style.getRightBorderWidth()));
              graphics.setColor(style.getRightBorderColor());
              graphics.drawLine(cellX + cellWidth, y, cellX + cellWidth, y + cellHeight);
              graphics.setStroke(oldStroke);
              graphics.setColor(oldColor);
            }

            //paint top border line.

            if (style.isTopBorderExist() && style.getTopBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getTopBorderStyle(), style.getTopBorderWidth()));
              graphics.setColor(style.getTopBorderColor());
              graphics.drawLine(cellX, y, cellX + cellWidth, y);
              graphics.setStroke(oldStroke);
              graphics.setColor(oldColor);
            }

            //paint bottom border line.

            if (style.isBottomBorderExist() && style.getBottomBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getBottomBorderStyle(), style.getBottomBorderWidth()));
              graphics.setColor(style.getBottomBorderColor());
              graphics.drawLine(cellX, y + cellHeight, cellX + cellWidth, y + cellHeight);
              graphics.setStroke(oldStroke);
              graphics.setColor(oldColor);
            }

            //paint content

            cell.draw(graphics, cellX + 1, y + 1, cellWidth - rightBorderWidth, cellHeight - bottomBorderWidth);

            graphics.setColor(oldColor);
          }

          //只按本列的宽度前进，被跨越的列没有单元，会在后续循环中前进
          cellX += lineWidth;
        }

        column++;
      }

      // Rows advance by their own height only; a row-spanning cell paints down over rows that have
      // no stored cell of their own.
      y += rowHeight;
      row++;
    }

    //输出叠加的元素后清空
    if (overlays.size() > 0) {
      for (int k = 0; k < overlays.size(); k++) {
        ((ImageBlock) overlays.get(k)).drawAtOrigin(graphics);
      }

      // Overlays are painted once on top of the whole grid, so callers must add them again before
      // each paint.
      overlays.clear();
    }
  }

  /**
   * Create stroke object with specify style, size.
   * 样式2、3、4为不同的虚线，其余为实线。
   *
   * @param style style.
   * @param size size.
   *
   * @return stroke object.
   */
  private BasicStroke createStroke(int style, int size) {
    // Styles 1 and anything outside 2 to 4 give a plain solid line of the given width; 2, 3 and 4
    // use butt caps with different dash patterns.
    if (style == 1) {
      return new BasicStroke(size);
    } else if (style == 2) {
      return new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 2.0f, new float[]{12.0f, 3.0f}, 1);
    } else if (style == 3) {
      return new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 2.0f, new float[]{2.0f, 2.0f}, 1f);
    } else if (style == 4) {
      return new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 2.0f, new float[]{12.0f, 2f, 3f, 2f,
          3f, 2f}, 1);
    } else {
      return new BasicStroke(size);
    }
  }

  /**
   * Draw background image to specify position.
   *
   * @param graphics g.
   * @param data data.
   * @param x x.
   * @param y y.
   */
  private void drawBackground(Graphics2D graphics, byte[] data, int x, int y) {
    // The image is decoded only once; data passed on later calls is ignored because background is
    // already set.
    if (background == null) {
      ImageIcon icon = new ImageIcon(data);

      if (icon != null) {
        background = icon.getImage();
      }
    }

    if (background != null) {
      graphics.drawImage(background, x, y, null);
    }
  }

  /**
   * Return overlayed elements.
   *
   * @return elements.
   */
  public List getOverlays() {
    // Returns the live list, so items added through it are painted and then cleared by the next
    // drawGrid.
    return overlays;
  }

  /**
   * Five exception texts, used by index in the constructor and addCell.
   */
  private static String[] messages;

  //解码异常信息
  static {
    // Each of the five entries is built the same way: every character is XORed with one of five
    // keys chosen by its index modulo 5, and the result is interned.
    String[] result = new String[5];
    char[] s;
    int i;
    int j;

    s = "".toCharArray();
    i = 0;
    while (i < s.length) {
      switch (i % 5) {
        case 0:
          j = 1;
          break;
        case 1:
          j = 89;
          break;
        case 2:
          j = 96;
          break;
        case 3:
          j = 87;
          break;
        default:
          j = 38;
      }
      s[i] = (char) (s[i] ^ j);
      i++;
    }
    result[0] = new String(s).intern();

    s = "".toCharArray();
    i = 0;
    while (i < s.length) {
      switch (i % 5) {
        case 0:
          j = 1;
          break;
        case 1:
          j = 89;
          break;
        case 2:
          j = 96;
          break;
        case 3:
          j = 87;
          break;
        default:
          j = 38;
      }
      s[i] = (char) (s[i] ^ j);
      i++;
    }
    result[1] = new String(s).intern();

    s = "".toCharArray();
    i = 0;
    while (i < s.length) {
      switch (i % 5) {
        case 0:
          j = 1;
          break;
        case 1:
          j = 89;
          break;
        case 2:
          j = 96;
          break;
        case 3:
          j = 87;
          break;
        default:
          j = 38;
      }
      s[i] = (char) (s[i] ^ j);
      i++;
    }
    result[2] = new String(s).intern();

    s = "".toCharArray();
    i = 0;
    while (i < s.length) {
      switch (i % 5) {
        case 0:
          j = 1;
          break;
        case 1:
          j = 89;
          break;
        case 2:
          j = 96;
          break;
        case 3:
          j = 87;
          break;
        default:
          j = 38;
      }
      s[i] = (char) (s[i] ^ j);
      i++;
    }
    result[3] = new String(s).intern();

    s = "".toCharArray();
    i = 0;
    while (i < s.length) {
      switch (i % 5) {
        case 0:
          j = 1;
          break;
        case 1:
          j = 89;
          break;
        case 2:
          j = 96;
          break;
        case 3:
          j = 87;
          break;
        default:
          j = 38;
      }
      s[i] = (char) (s[i] ^ j);
      i++;
    }
    result[4] = new String(s).intern();

    // Assigned only after all five entries are built, so the array is complete before any
    // constructor can read from it.
    messages = result;
  }
}
