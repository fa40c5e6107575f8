/*
 * Presents several report documents as one print job for java.awt.print. The constructor builds
 * each document's page format from its size in millimetres, takes margins, scale and page count
 * from PrintApp, and sums the counts. Page requests arrive by global zero-based index, and
 * locatePage maps each to a document and a one-based page within it. The shared
 * ReportPrintable.abortRequested flag can cut both setup and lookup short.
 */
package bios.report.engine.output.print;

import bios.report.engine.ReportDocument;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;

public class MultiDocumentPageable implements Pageable
{
  private ReportDocument[] documents;
  private PageFormat[] pageFormats;
  private float[][] pageMargins;
  private double[] pageScales;
  private int[] pageCounts;
  private int totalPages;
  
  /**
   * Message for the exception locatePage throws when no document holds the requested index.
   */
  private static String errorText;
  static
  {
    // XOR-decodes the stored message with a repeating five-value key
    char[] S = "".toCharArray();
    for (int i = 0; i < S.length; ++i)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 56;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 51;
          break;
        default:
          key = 13;
          break;
      }
      S[i] = ((char)(S[i] ^ key));
    }
    errorText = new String(S).intern();
  }
  
  public MultiDocumentPageable(ReportDocument[] documents)
  {
    this.documents = documents;
    pageFormats = new PageFormat[this.documents.length];
    pageMargins = new float[this.documents.length][];
    pageScales = new double[this.documents.length];
    pageCounts = new int[this.documents.length];
    for (int i = 0; i < this.documents.length; ++i)
    {
      PageFormat pageFormat = new PageFormat();
      // Millimetres times 72 over 25.4 gives points, so a 210 mm width becomes about 595.3 points.
      Paper paper = new Paper();
      //mm to points (1/72 inch)
      paper.setSize(this.documents[i].getPage().getWidth() * 72.0D / 25.399999999D, this.documents[i].getPage().getHeight() * 72.0D / 25.399999999D);
      if (ReportPrintable.abortRequested) break;
      if ("".equals(this.documents[i].getPage().getPropValue(6)))
      {
        // When this page property selects landscape, width and height are swapped before the
        // orientation is set.
        paper.setSize(paper.getHeight(), paper.getWidth());
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
      }
      pageFormat.setPaper(paper);
      pageFormats[i] = pageFormat;
      pageMargins[i] = PrintApp.getMargins(this.documents[i]);
      pageScales[i] = PrintApp.getPrintScale(this.documents[i], pageMargins[i]);
      pageCounts[i] = PrintApp.getPrintPageCount(this.documents[i]);
      totalPages += pageCounts[i];
    }
  }
  
  public int getNumberOfPages()
  {
    return totalPages;
  }
  
  public PageFormat getPageFormat(int pageIndex)
    throws IndexOutOfBoundsException
  {
    return pageFormats[locatePage(pageIndex)[0]];
  }
  
  public Printable getPrintable(int pageIndex)
    throws IndexOutOfBoundsException
  {
    int[] index = locatePage(pageIndex);
    return new ReportPrintable(documents[index[0]], index[1], pageMargins[index[0]], pageScales[index[0]]);
  }
  
  private int[] locatePage(int pageIndex)
  {
    int pageCount = 0;
    for (int j = 0; j < pageCounts.length; ++j)
    {
      pageCount += pageCounts[j];
      if (ReportPrintable.abortRequested) break;
      if (pageIndex < pageCount) {
        // Running totals find the document: with counts {3, 2}, index 4 passes 3, stops at 5 in
        // document 1, and yields page 4 + 1 - (5 - 2) = 2.
        return new int[] { j, pageIndex + 1 - (pageCount - pageCounts[j]) };
      }
    }
    // Reached when the index is at or past totalPages, or when an abort stopped the scan.
    throw new RuntimeException(errorText);
  }
}
