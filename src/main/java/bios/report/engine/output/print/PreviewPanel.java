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
  private PreviewRenderer rr;
  private int pageWidthPx;
  private int pageHeightPx;
  private double scale = 1;

  public PreviewPanel(ReportDocument r, int nPage, PageFormat pf, float[] df,
                      final double k)
    {
    rr = PageLayoutBuilder.buildDocument(r, nPage, k, true);
    rr.setTopMargin(df[0]);
    rr.setBottomMargin(df[1]);
    rr.setLeftMargin(df[2]);
    rr.setRightMargin(df[3]);
    pageWidthPx = (int)Math.round(pf.getWidth() * 96d / 72d);
    pageHeightPx = (int)Math.round(pf.getHeight() * 96d / 72d);
    setBackground(java.awt.Color.white);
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
    g2.scale(scale, scale);
    rr.render(g2, 0, 0, pageWidthPx, pageHeightPx);
    }

  public double getScale()
    {
    return scale;
    }

  public void setScale(double zoom)
    {
    scale = zoom;
    }
  }
