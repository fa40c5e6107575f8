/*
 * Paints one printed sheet from state set through the setters: the images, the page header, then
 * each added TableGrid in its slot of a pagesAcross by pagesDown grid inside the margins. render
 * fills the sheet white and then calls paint, which printing calls directly. Each table draws
 * through a scaled copy of the graphics, so the zoom stays out of the caller's context.
 */
package bios.report.engine.output.print.layout;

import bios.report.core.model.core.PageHeader;
import bios.report.engine.EngineGate;
import bios.report.engine.output.ImageUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * One sheet as it prints: its tables laid out pages across by pages down, in the order asked,
 * inside the margins, each aligned in its place and scaled by the zoom, over the background image
 * or watermark, with the page header in the top margin. The header's ${page} and ${pages} read as
 * the sheet's number and the sheet count.
 */
public class PreviewRenderer {
  private int alignment = SwingConstants.LEFT;

  //页边距，毫米
  private float leftMargin;

  private float rightMargin;

  private float topMargin;

  private float bottomMargin;

  private int pagesAcross = 1;

  private int pagesDown = 1;

  private boolean horizontalOrder = true;

  private String paperName;

  private PageHeader pageHeader;

  private byte[] backgroundImage;

  private byte[] watermarkImage;

  /**
   * Raw list of TableGrid in the order addTable received them; that order decides each table's
   * slot.
   */
  private List tables = new ArrayList();

  private int pageNumber;

  private int pageCount;

  private double zoom = 1;

  /**
   * 输出到屏幕：先画白色的纸
   */
  public void render(Graphics2D g, int x, int y, int width, int height) {
    // The colour is saved and restored so the white fill leaves the caller's Graphics2D as it was.
    Color color = g.getColor();
    g.setColor(Color.WHITE);
    g.fillRect(x, y, width, height);
    g.setColor(color);
    paint(g, x, y, width, height);
  }

  /**
   * 输出到打印机
   */
  public void paint(Graphics2D g, int x, int y, int width, int height) {
    // The watermark goes down first so the background image paints over it; both sit at the
    // sheet's corner at their own pixel size, unscaled and ignoring the margins.
    drawImage(g, watermarkImage, x, y);
    drawImage(g, backgroundImage, x, y);
    // Margins convert at 96 dpi, so a 10 mm margin comes to about 38 px.
    int left = x + ImageUtils.toPixels(leftMargin, 96);
    int top = y + ImageUtils.toPixels(topMargin, 96);
    int areaWidth = width - ImageUtils.toPixels(leftMargin, 96) - ImageUtils.toPixels(rightMargin, 96);
    int areaHeight = height - ImageUtils.toPixels(topMargin, 96) - ImageUtils.toPixels(bottomMargin, 96);

    // The header draws only when there is one and its text is not empty.
    if (pageHeader != null && pageHeader.getText().length() > 0) {
      Map vars = new HashMap();
      vars.put("page", Integer.valueOf(pageNumber));
      vars.put("pages", Integer.valueOf(pageCount));
      String text = EngineGate.replaceParamValues(pageHeader.getText(), vars);
      g.setColor(Color.BLACK);
      // Centred over the whole sheet width rather than the printable area, with its baseline its
      // descent plus 2 px above the top margin line, so the text sits inside the top margin.
      g.drawString(text, x + (width - g.getFontMetrics().stringWidth(text)) / 2,
          top - g.getFontMetrics().getDescent() - 2);
    }

    // Example: a 700 px wide area with two pages across gives slots of 350 px.
    int slotWidth = areaWidth / Math.max(pagesAcross, 1);
    int slotHeight = areaHeight / Math.max(pagesDown, 1);
    for (int i = 0; i < tables.size(); i++) {
      // With horizontalOrder and 2 across, tables 0 to 3 land at (col,row) (0,0), (1,0), (0,1),
      // (1,1); otherwise, with 2 down, at (0,0), (0,1), (1,0), (1,1).
      int col = horizontalOrder ? i % pagesAcross : i / pagesDown;
      int row = horizontalOrder ? i / pagesAcross : i % pagesDown;
      // A fresh copy per table keeps the scale from compounding across tables; it is disposed
      // after drawing.
      Graphics2D g2 = (Graphics2D) g.create();
      g2.setColor(Color.BLACK);
      // The y origin passed next is divided by zoom so that, once this scale applies, the table's
      // top lands on its slot's top in unscaled pixels.
      g2.scale(zoom, zoom);
      ((TableGrid) tables.get(i)).drawAligned(g2, left + col * slotWidth,
          (int) Math.round((top + row * slotHeight) / zoom), slotWidth, alignment, null, zoom);
      g2.dispose();
    }
  }

  /**
   * Decodes the bytes through ImageIcon on every paint; null data skips the image.
   */
  private static void drawImage(Graphics2D g, byte[] data, int x, int y) {
    if (data != null) {
      Image image = new ImageIcon(data).getImage();
      g.drawImage(image, x, y, null);
    }
  }

  public void addTable(TableGrid table) {
    tables.add(table);
  }

  public void setAlignment(int alignment) {
    this.alignment = alignment;
  }

  public void setLeftMargin(float leftMargin) {
    this.leftMargin = leftMargin;
  }

  public void setRightMargin(float rightMargin) {
    this.rightMargin = rightMargin;
  }

  public void setTopMargin(float topMargin) {
    this.topMargin = topMargin;
  }

  public void setBottomMargin(float bottomMargin) {
    this.bottomMargin = bottomMargin;
  }

  public void setPagesAcross(int pagesAcross) {
    this.pagesAcross = pagesAcross;
  }

  public void setPagesDown(int pagesDown) {
    this.pagesDown = pagesDown;
  }

  public void setHorizontalOrder(boolean horizontalOrder) {
    this.horizontalOrder = horizontalOrder;
  }

  public void setPaperName(String paperName) {
    this.paperName = paperName;
  }

  public void setPageHeader(PageHeader pageHeader) {
    this.pageHeader = pageHeader;
  }

  public void setBackgroundImage(byte[] backgroundImage) {
    this.backgroundImage = backgroundImage;
  }

  public void setWatermarkImage(byte[] watermarkImage) {
    this.watermarkImage = watermarkImage;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;
  }

  public void setZoom(double zoom) {
    this.zoom = zoom;
  }
}
