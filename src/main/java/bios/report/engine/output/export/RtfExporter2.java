/*
 * Converts a computed report into an RTF document through the iText RTF writer, with one table per
 * paged grid. The constructor turns the report page size and margins from millimetres into points,
 * and write then adds each page's grid as a table through addGridTable. Pages are separated with
 * page breaks, and the document is closed at the end. A main method loads a report from a file,
 * runs the engine on it and exports the result to another file.
 */
package bios.report.engine.output.export;

import bios.report.core.model.core.IGrid;
import bios.report.engine.ExtGrid;
import bios.report.engine.ReportContext;
import bios.report.engine.ReportDocument;
import bios.report.engine.ReportEngine;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Экспортер в RTF (Microsoft Word)
 */
public class RtfExporter2
  {
  private ReportDocument report;

  /**
   * Ширина бумаги, точки.
   */
  private double pageWidth = 297;
  /**
   * Высота бумаги, точки.
   */
  private double pageHeight = 210;

  /**
   * Margins are stored as whole points. The constructor overwrites these defaults from the report
   * page.
   */
  private int leftMargin   = 25;
  private int rightMargin  = 25;
  private int topMargin    = 25;
  private int bottomMargin = 25;

  /**
   * Число точек в одном дюйме.
   */
  final private static int POINTS_PER_INCH = 72;
  /**
   * Число точек в одном пикселе.
   */
  final private static double POINTS_PER_PIXEL = 0.75;

  /**
   * Each size is converted as millimetres × 72 / 25.4. For example, a 210 mm page height becomes
   * about 595.3 points, and a 25 mm margin becomes (int)70.87 = 70 points.
   */
  public RtfExporter2(ReportDocument report)
    {
    int strictMode = ExportFlags.STRICTMODE;
    this.report = report;
    pageWidth = report.getPage().getWidth() * (double)POINTS_PER_INCH / 25.4;
    pageHeight = report.getPage().getHeight() * (double)POINTS_PER_INCH / 25.4;
    // The page margin indices 7, 8, 9 and 10 feed the left, right, top and bottom margins, in that
    // order.
    leftMargin = (int)(report.getPage().getMargin(7) * (double)POINTS_PER_INCH / 25.4);
    rightMargin = (int)(report.getPage().getMargin(8) * (double)POINTS_PER_INCH / 25.4);
    topMargin = (int)(report.getPage().getMargin(9) * (double)POINTS_PER_INCH / 25.4);
    bottomMargin = (int)(report.getPage().getMargin(10) * (double)POINTS_PER_INCH / 25.4);
    if (strictMode == 0)
    {
      // The bottom margin is reduced by 10 points and floored at zero. For example, 70 becomes 60,
      // and 8 becomes 0.
      if (bottomMargin > 10)
        bottomMargin -= 10;
      else
        bottomMargin = 0;
    }
    else
      bottomMargin = 0;
    }

  public void write(OutputStream out)
    {
    int strictMode = ExportFlags.STRICTMODE;
    // The iText page rectangle is built from the converted point sizes, so the RTF paper matches
    // the report page.
    Document document = new Document(new Rectangle(0, 0, (float)pageWidth, (float)pageHeight));
    // The writer must be bound to the document before open() is called; otherwise nothing reaches
    // out.
    RtfWriter2.getInstance(document, out);
    document.open();
    IGrid grid;
    // Content is added only when the engine tag is empty.
    boolean tagEmpty = ReportEngine.getTag().equals(""); //$NON-NLS-1$
    if (strictMode == 0)
    {
      if (tagEmpty)
      {
        document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
        // Paged grids are numbered from 1 up to getPageCount(0). A page break is inserted only
        // between pages, so no blank page follows the last one.
        for (int i = 1, pageCount = report.getPageCount(0); i <= pageCount; ++i)
          {
          // The cast requires every paged grid to be an ExtGrid; any other IGrid implementation
          // fails with a ClassCastException.
          grid = report.getPagedGrid(0, i);
          ((ExtGrid)grid).adjustCells();
          addGridTable(document, grid);
          if (i < pageCount) {document.newPage();}
          }
      }
      // The document is closed only if it is still open, because closing it flushes the RTF to
      // out.
      if (document.isOpen())
        document.close();
    }
    else if (tagEmpty)
      document.close();
    }

  /**
   * Builds an iText table with one cell per merged region, using column widths taken from the
   * grid. Any failure to build the table is printed, and that page's table is then left out of the
   * document.
   */
  private void addGridTable(Document document, IGrid grid)
    {
    int columns = grid.getColCount();
    int rows = grid.getRowCount();

    try
      {
      Table table = new Table(columns, rows);
      float[] widths = new float[columns];
      // The percentage is the grid width (pixels × 0.75 = points) relative to the printable width.
      // For example, a 600 px grid gives 450 pt; a page 595.3 pt wide with 70 pt side margins
      // gives 455.3 pt; the result is about 98.8%.
      table.setWidth((float)((float)grid.getWidth() * POINTS_PER_PIXEL * 100 / ((float)pageWidth - leftMargin - rightMargin)));

      table.setBorderColor(new Color(0, 0, 0));

      for (int row = 1; row <= rows; ++row)
        {

        for (int col = 1; col <= columns; ++col)
          {
          // Column widths are collected once, during the pass over the first row, and are later
          // passed to setWidths as relative proportions.
          if (row == 1)
            widths[col - 1] = grid.getCol(col).getColWidth();

          // Only the top-left position of a merged region adds a cell, so covered positions do not
          // add extra cells to the table.
          if (grid.isTopLeft(row, col))
            table.addCell(CellConverter.toRtfCell(grid.getCell(row, col)));
          }
        }
      table.setWidths(widths);
      document.add(table);
      }
    catch (BadElementException ex)
      {
      ex.printStackTrace();
      }
    catch (DocumentException ex)
      {
      ex.printStackTrace();
      }

    }

//////////////////////////////////////////////////////////////////////////////////////////////
/**
   * Тестовый пример. Конием вывода всегда является поток out.
   */
//////////////////////////////////////////////////////////////////////////////////////////////
  public static void main(String[] a)
    throws FileNotFoundException
    {
    String in = stringTable[1];
    String out = stringTable[0];
    FileInputStream inStr = new FileInputStream( in );
    // The report is read from the input stream, calculated by the engine, and the computed report
    // held by the context is then exported.
    ReportDocument rep = new ReportDocument(inStr);
    ReportContext cont = new ReportContext(rep);
    ReportEngine eng = new ReportEngine(cont);
    eng.calc();
    ReportDocument rep1 = cont.getReport();
    OutputStream outStr = new FileOutputStream(out);
    new RtfExporter2(rep1).write(outStr);

    }
  private static String[] stringTable = 
  {
   decode(""), decode(""),
  };

  /**
   * Снимает XOR-маскировку со строковой константы.
   */
  private static String decode(String masked)
    {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; ++i)
      {
      int key;
      switch (i % 5)
        {
        case 0: key = 49; break;
        case 1: key = 121; break;
        case 2: key = 84; break;
        case 3: key = 51; break;
        default: key = 85; break;
        }
      chars[i] = (char)(chars[i] ^ key);
      }
    return new String(chars).intern();
    }
  }
