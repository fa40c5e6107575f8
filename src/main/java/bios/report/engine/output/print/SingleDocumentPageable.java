/*
 * Wraps one report document as a Pageable, storing the margins, scale and page count the caller
 * supplies and turning each zero-based page index into the one-based page number ReportPrintable
 * takes.
 */
package bios.report.engine.output.print;

import bios.report.engine.ReportDocument;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class SingleDocumentPageable implements Pageable
{
  private ReportDocument document;
  private PageFormat pageFormat;
  private float[] pageMargins;
  private double pageScale;
  private int pageCount;
  
  public SingleDocumentPageable(ReportDocument document, PageFormat pageFormat, float[] pageMargins, double pageScale, int pageCount)
  {
    this.document = document;
    this.pageFormat = pageFormat;
    this.pageMargins = pageMargins;
    this.pageScale = pageScale;
    this.pageCount = pageCount;
  }
  
  public int getNumberOfPages()
  {
    return pageCount;
  }
  
  public PageFormat getPageFormat(int pageIndex)
    throws IndexOutOfBoundsException
  {
    // Every page shares one format, so pageIndex is not consulted.
    return pageFormat;
  }
  
  public Printable getPrintable(int pageIndex)
    throws IndexOutOfBoundsException
  {
    return new ReportPrintable(document, pageIndex + 1, pageMargins, pageScale);
  }
}
