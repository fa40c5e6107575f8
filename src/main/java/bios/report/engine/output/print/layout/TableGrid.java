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

/**
 * The table.
 */
public class TableGrid {
  //每一列的线，决定列宽
  private ColumnSpec[] lines;

  //每一行的高度
  private int[] sizes;

  private CellRenderer[][] cells;

  //每个位置对应的单元原点
  private Point[][] origins;

  //对齐时使用的表格宽度
  private int gapX;

  private int gapY;

  private Image background;

  private ArrayList overlays = new ArrayList();

  public TableGrid() {
    this(new ColumnSpec[0]);
  }

  public TableGrid(ColumnSpec[] param) {
    if (param == null) {
      throw new IllegalArgumentException(messages[3]);
    }

    lines = param;
    cells = new CellRenderer[1][param.length];
    origins = new Point[1][param.length];
  }

  public TableGrid(ColumnSpec[] param, int[] sz) {
    this(param);
    sizes = sz;
  }

  /**
   * 在指定位置添加单元，并把该单元跨越的位置映射到该单元的原点。行号超出当前行数时表格会扩展。
   *
   * @param cell2 需要添加的单元
   * @param param 行号
   * @param param2 列号，其有效范围是0～getLineCount() - 1
   * @throws IllegalArgumentException 单元为空、行列为负或者目标位置已被占用时
   */
  public void addCell(CellRenderer cell2, int param, int param2) {
    if (cell2 == null) {
      throw new IllegalArgumentException(messages[0]);
    }

    if (param < 0) {
      throw new IllegalArgumentException(messages[4]);
    }

    if (param2 < 0) {
      throw new IllegalArgumentException(messages[2]);
    }

    int length = lines.length;
    int rows = cells.length;

    if (param < rows && param2 < length
        && origins[param][param2] != null) {
      throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(param).append("").append(param2).toString());
    } else if (param < rows && param2 < length) {
      //check validity cell location.

      if (cell2.getRowSpan() > 1 && cell2.getColSpan() > 1) {
        for (int i = 0, len = cell2.getRowSpan(); i < len; i++) {
          int temp = param + i;

          if (temp < rows) {
            for (int j = 0, length5 = cell2.getColSpan(); j < length5;
                 j++) {
              int temp2 = j + param2;

              if (temp2 < length
                  && origins[temp][param2 + j] != null) {
                throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(temp).append("").append(temp2).toString());
              }
            }
          }
        }

      } else if (cell2.getRowSpan() > 1) {
        for (int i = 1, len = cell2.getRowSpan(); i < len; i++) {
          int temp = param + i;

          if (temp < rows
              && origins[temp][param2] != null) {
            throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(temp).append("").append(param2).toString());
          }
        }
      } else if (cell2.getColSpan() > 1) {
        for (int i = 1, len = cell2.getColSpan(); i < len; i++) {
          int temp = param2 + i;

          if (temp < length
              && origins[param][param2 + i] != null) {
            throw new IllegalArgumentException(new StringBuffer().append(messages[1]).append(param).append("").append(temp).toString());
          }
        }
      }
    }

    int temp = param + (cell2.getRowSpan() > 0 ? cell2.getRowSpan() - 1 : 0);

    //expand the rows when the cell reaches beyond the last row.
    if (temp >= cells.length) {
      CellRenderer[][] temp2 = new CellRenderer[temp + 1][length];

      System.arraycopy(cells, 0, temp2, 0, cells.length);

      Point[][] temp3 = new Point[temp + 1][length];
      System.arraycopy(origins, 0, temp3, 0, origins.length);

      this.cells = temp2;
      this.origins = temp3;
    }

    cells[param][param2] = cell2;
    origins[param][param2] = new Point(param, param2);

    if (cell2.getRowSpan() > 1 && cell2.getColSpan() > 1) {
      //对于行列都跨的原点
      for (int i = 0, len = cell2.getRowSpan(); i < len; i++) {
        int temp2 = param + i;

        for (int j = 0, length5 = cell2.getColSpan(); j < length5; j++) {
          int temp3 = j + param2;

          if (temp3 < length) {
            origins[temp2][param2 + j] = new Point(param, param2);
          }
        }
      }

    } else {
      if (cell2.getRowSpan() > 1) {
        for (int i = 1, len = cell2.getRowSpan(); i < len; i++) {
          origins[param + i][param2] = new Point(param, param2);
        }
      }

      if (cell2.getColSpan() > 1) {
        for (int i = 1, temp2 = cell2.getColSpan(); i < temp2; i++) {
          int temp3 = param2 + i;

          if (temp3 < length) {
            origins[param][param2 + i] = new Point(param, param2);
          }
        }
      }
    }
  }

  /**
   * 在最后一行添加单元
   */
  public void addCellInLastRow(CellRenderer cell2, int param) {
    addCell(cell2, cells.length - 1, param);
  }

  /**
   * 取得指定位置的单元，被跨越的位置返回其原点上的单元。
   * @return 指定位置的单元，无单元或者越界时返回null
   */
  public CellRenderer getCell(int x, int y) {
    return resolveCell(x, y, true);
  }

  /**
   *  取得表格单元。param为真时通过原点映射解析被跨越的位置，否则只返回该位置上直接存放的单元。
   *  越界时返回null。
   */
  public CellRenderer resolveCell(int x, int y, boolean param) {
    int length = lines.length;

    if (x >= cells.length || y >= length) {
      return null;
    }

    if (param) {
      Point temp = origins[x][y];

      if (temp != null) {
        return cells[temp.x][temp.y];
      }

      return null;
    } else {
      return cells[x][y];
    }

  }

  /**
   * 检查指定位置是否被单元占用（包括被跨越的位置）。
   */
  public boolean hasCell(int param, int param2) {

    return hasCellAt(param, param2, true);
  }

  /**
   * 检查指定位置上是否有单元。param3为真时包括被跨越的位置，否则只检查该位置上直接存放的单元。
   * 越界时返回false。
   */
  public boolean hasCellAt(int param, int param2, boolean param3) {
    int length = lines.length;

    if (param >= cells.length || param2 >= length) {
      return false;
    }

    if (param3) {
      return origins[param][param2] != null;
    } else {
      return cells[param][param2] != null;
    }
  }

  /**
   * 取得指定列的线，越界时返回null
   */
  public ColumnSpec getLine(int param) {
    if (param < lines.length) {
      return lines[param];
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
   * 取得gapX
   */
  public int getGapX() {
    return gapX;
  }

  /**
   * Setter for property GapX.
   */
  public void setGapX(int param) {
    gapX = param;
  }

  /**
   * 取得gapY
   */
  public int getGapY() {
    return gapY;
  }

  /**
   * Setter for property GapY.
   */
  public void setGapY(int param) {
    gapY = param;
  }

  /**
   * 对齐输出元素到指定的输出目标
   */
  protected void drawAligned(Graphics2D graphics, int param2, int param3,
      int gapx, int align, byte[] bb, double table_x) {
    int temp3 = gapX;

    //按比例缩放表格宽度
    if (table_x != 1.0) {
      temp3 = (int) Math.round(temp3 * table_x);
    }

    if (bb != null) {
      drawBackground(graphics, bb, param2, param3);
    }

    if (temp3 < gapx) {
      switch (align) {
        case 0:
          param2 += (gapx - temp3) / 2;

          break;

        case 2:
          break;

        case 4:
          param2 += gapx - temp3;

          break;
      }
    }

    //还原为未缩放的横坐标
    if (table_x != 1.0) {
      param2 = (int) Math.round(param2 / table_x);
    }

    drawGrid(graphics, param2, param3);
  }

  /**
   * 输出表格本身到 图形设备
   */
  protected void drawGrid(Graphics2D graphics, int param2, int param3) {
    int temp4 = 0;

    while (temp4 < getRowCount()) {
      //当前列的横坐标
      int temp3 = param2;

      int temp5 = sizes != null && temp4 < sizes.length ? sizes[temp4] : 0;

      int temp6 = 0;

      //foreach line.
      while (temp6 < getLineCount()) {
        ColumnSpec temp7 = getLine(temp6);

        if (temp7 != null) {
          int lineWidth = temp7.getWidth();

          CellRenderer cell = resolveCell(temp4, temp6, false);

          //check the cell wheather is null or not.
          if (cell != null) {
            //get the span count.
            int colcount
                = cell.getColSpan() > 1 ? cell.getColSpan() : 1;
            int rowcount
                = cell.getRowSpan() > 1 ? cell.getRowSpan() : 1;

            int width = lineWidth;
            int height = temp5;

            //处理跨行列的单元
            for (int j = 1; j < colcount; j++) {
              ColumnSpec temp10 = getLine(j + temp6);

              if (temp10 != null) {
                width += temp10.getWidth();
              }
            }

            //处理跨行列的单元
            for (int j = 1; j < rowcount; j++) {
              int temp11 = temp4 + j;

              if (sizes != null && temp11 < sizes.length) {
                height += sizes[temp4 + j];
              }
            }

            Color temp9 = graphics.getColor();
            Stroke temp10 = graphics.getStroke();
            CellStyle style = cell.getFormat();

            int tempBorderWdith = style.getRightBorderWidth() > 0 ? style.getRightBorderWidth() : 0;
            int tempBorderHeight = style.getBottomBorderWidth() > 0 ? style.getBottomBorderWidth() : 0;

            //paint background
            Color c = style.getBackground();

            if (c != null && !Color.white.equals(c)) {
              graphics.setColor(c);
              graphics.fillRect(temp3 + 1, param3 + 1,
                  width - tempBorderWdith, height - tempBorderHeight);
              graphics.setColor(temp9);
            }

            //paint left border line.

            if (style.isLeftBorderExist() && style.getLeftBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getLeftBorderStyle(), style.getLeftBorderWidth()));
              graphics.setColor(style.getLeftBorderColor());
              graphics.drawLine(temp3, param3, temp3, param3 + height);
              graphics.setStroke(temp10);
              graphics.setColor(temp9);
            }

            //paint right border line.

            if (style.isRightBorderExist() && style.getRightBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getRightBorderStyle(), style.getRightBorderWidth()));
              graphics.setColor(style.getRightBorderColor());
              graphics.drawLine(temp3 + width, param3, temp3 + width, param3 + height);
              graphics.setStroke(temp10);
              graphics.setColor(temp9);
            }

            //paint top border line.

            if (style.isTopBorderExist() && style.getTopBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getTopBorderStyle(), style.getTopBorderWidth()));
              graphics.setColor(style.getTopBorderColor());
              graphics.drawLine(temp3, param3, temp3 + width, param3);
              graphics.setStroke(temp10);
              graphics.setColor(temp9);
            }

            //paint bottom border line.

            if (style.isBottomBorderExist() && style.getBottomBorderWidth() > 0) {
              graphics.setStroke(createStroke(style.getBottomBorderStyle(), style.getBottomBorderWidth()));
              graphics.setColor(style.getBottomBorderColor());
              graphics.drawLine(temp3, param3 + height, temp3 + width, param3 + height);
              graphics.setStroke(temp10);
              graphics.setColor(temp9);
            }

            //paint content

            cell.draw(graphics, temp3 + 1, param3 + 1, width - tempBorderWdith, height - tempBorderHeight);

            graphics.setColor(temp9);
          }

          //只按本列的宽度前进，被跨越的列没有单元，会在后续循环中前进
          temp3 += lineWidth;
        }

        temp6++;
      }

      param3 += temp5;
      temp4++;
    }

    //输出叠加的元素后清空
    if (overlays.size() > 0) {
      for (int k = 0; k < overlays.size(); k++) {
        ((ImageBlock) overlays.get(k)).drawAtOrigin(graphics);
      }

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
   * @param bb data.
   * @param param2 x.
   * @param param3 y.
   */
  private void drawBackground(Graphics2D graphics, byte[] bb, int param2, int param3) {
    if (background == null) {
      ImageIcon temp7 = new ImageIcon(bb);

      if (temp7 != null) {
        background = temp7.getImage();
      }
    }

    if (background != null) {
      graphics.drawImage(background, param2, param3, null);
    }
  }

  /**
   * Return overlayed elements.
   *
   * @return elements.
   */
  public List getOverlays() {
    return overlays;
  }

  private static String[] messages;

  //解码异常信息
  static {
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

    messages = result;
  }
}
