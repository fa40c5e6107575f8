/*
 * Shows one report page in a Swing panel at a chosen scale. The constructor builds a
 * PreviewRenderer for the page, passes it the margins ordered top, bottom, left, right, and
 * converts the page format size from points to 96-dpi pixels. paint scales the graphics and
 * renders the whole page, while getPreferredSize reports the scaled size.
 */
package bios.report.engine.output.print;

import bios.report.engine.ReportDocument;
import bios.report.engine.output.print.layout.PreviewRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

import javax.swing.JPanel;

public class PreviewPanel extends JPanel
  {
  private PreviewRenderer renderer;
  private int pageWidthPx;
  private int pageHeightPx;
  private double scale = 1;

  public PreviewPanel(ReportDocument report, int page, PageFormat pageFormat, float[] margins,
                      double zoom)
    {
    renderer = PageLayoutBuilder.buildDocument(report, page, zoom, true);
    renderer.setTopMargin(margins[0]);
    renderer.setBottomMargin(margins[1]);
    renderer.setLeftMargin(margins[2]);
    renderer.setRightMargin(margins[3]);
    // The pixel size is points × 96 / 72. For example, a 595.3 pt page width becomes 794 px.
    pageWidthPx = (int)Math.round(pageFormat.getWidth() * 96d / 72d);
    pageHeightPx = (int)Math.round(pageFormat.getHeight() * 96d / 72d);
    setBackground(Color.white);
    }

  public Dimension getPreferredSize()
    {
    double width = pageWidthPx * scale;
    double height = pageHeightPx * scale;

    return new Dimension((int)Math.round(width), (int)Math.round(height));
    }

  public void paint(Graphics g)
    {
    super.paint(g);

    Graphics2D g2 = (Graphics2D)g;
    // The renderer always draws the unscaled page size; scaling happens through the graphics
    // transform.
    g2.scale(scale, scale);
    renderer.render(g2, 0, 0, pageWidthPx, pageHeightPx);
    }

  public double getScale()
    {
    return scale;
    }

  /**
   * Only stores the factor, which is read by the next getPreferredSize and paint calls.
   */
  public void setScale(double zoom)
    {
    scale = zoom;
    }
  }
