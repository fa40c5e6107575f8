/*
 * Holds the drawing format of one grid cell as plain mutable state: a background colour and, for
 * each of the four sides, a presence flag plus width, colour and style. Nothing here draws or
 * checks values; renderers read the getters, and each setter stores its argument as given, whether
 * any int or a null colour.
 */
package bios.report.engine.output.print.layout;

import java.awt.Color;

/**
 * The format of a TableGrid cell: its background and, for each side, whether it has a border and
 * the border's width, colour and style (1 solid, 2 to 4 dashed).
 */
public class CellStyle {
  /**
   * Null until set; the class supplies no default colour.
   */
  private Color background;

  /**
   * The four values of a side are independent: clearing the flag leaves width, colour and style as
   * they were, and a new instance starts with flags false, widths and styles 0 and colours null.
   */
  private boolean topBorder;
  private int topBorderWidth;
  private Color topBorderColor;
  private int topBorderStyle;

  private boolean rightBorder;
  private int rightBorderWidth;
  private Color rightBorderColor;
  private int rightBorderStyle;

  private boolean bottomBorder;
  private int bottomBorderWidth;
  private Color bottomBorderColor;
  private int bottomBorderStyle;

  private boolean leftBorder;
  private int leftBorderWidth;
  private Color leftBorderColor;
  private int leftBorderStyle;

  public Color getBackground() {
    return background;
  }

  public void setBackground(Color background) {
    this.background = background;
  }

  /**
   * The reader is named isTopBorderExist while the writer is setTopBorder, so JavaBeans
   * introspection does not pair them into one property; the same holds for the other three sides.
   */
  public boolean isTopBorderExist() {
    return topBorder;
  }

  public void setTopBorder(boolean value) {
    topBorder = value;
  }

  public int getTopBorderWidth() {
    return topBorderWidth;
  }

  public void setTopBorderWidth(int value) {
    topBorderWidth = value;
  }

  public Color getTopBorderColor() {
    return topBorderColor;
  }

  public void setTopBorderColor(Color value) {
    topBorderColor = value;
  }

  /**
   * Returns the stored int as is; 0, the starting value, is none of the styles the class comment
   * lists.
   */
  public int getTopBorderStyle() {
    return topBorderStyle;
  }

  public void setTopBorderStyle(int value) {
    topBorderStyle = value;
  }

  public boolean isRightBorderExist() {
    return rightBorder;
  }

  public void setRightBorder(boolean value) {
    rightBorder = value;
  }

  public int getRightBorderWidth() {
    return rightBorderWidth;
  }

  public void setRightBorderWidth(int value) {
    rightBorderWidth = value;
  }

  public Color getRightBorderColor() {
    return rightBorderColor;
  }

  public void setRightBorderColor(Color value) {
    rightBorderColor = value;
  }

  public int getRightBorderStyle() {
    return rightBorderStyle;
  }

  public void setRightBorderStyle(int value) {
    rightBorderStyle = value;
  }

  public boolean isBottomBorderExist() {
    return bottomBorder;
  }

  public void setBottomBorder(boolean value) {
    bottomBorder = value;
  }

  public int getBottomBorderWidth() {
    return bottomBorderWidth;
  }

  public void setBottomBorderWidth(int value) {
    bottomBorderWidth = value;
  }

  public Color getBottomBorderColor() {
    return bottomBorderColor;
  }

  public void setBottomBorderColor(Color value) {
    bottomBorderColor = value;
  }

  public int getBottomBorderStyle() {
    return bottomBorderStyle;
  }

  public void setBottomBorderStyle(int value) {
    bottomBorderStyle = value;
  }

  public boolean isLeftBorderExist() {
    return leftBorder;
  }

  public void setLeftBorder(boolean value) {
    leftBorder = value;
  }

  public int getLeftBorderWidth() {
    return leftBorderWidth;
  }

  public void setLeftBorderWidth(int value) {
    leftBorderWidth = value;
  }

  public Color getLeftBorderColor() {
    return leftBorderColor;
  }

  public void setLeftBorderColor(Color value) {
    leftBorderColor = value;
  }

  public int getLeftBorderStyle() {
    return leftBorderStyle;
  }

  public void setLeftBorderStyle(int value) {
    leftBorderStyle = value;
  }
}
