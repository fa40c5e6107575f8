package bios.report.engine.output.print;

import bios.report.core.model.core.IPage;
import bios.report.engine.ReportDocument;
import bios.report.engine.output.ImageUtils;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Вспомогательный класс для печати на принтер.
 */
public class PrintApp
  {
  public PrintApp()
    {
    }

  /**
   * Возвращает число страниц, содержадее печатаемый документ
   * (с учетом страниц-блоков).
   *
   * @param document ReportDocument - объект отчета
   * @return int - число страниц в объекте отчет
   */
  public static int getPrintPageCount(ReportDocument document)
    {
    int sheets = document.getPageCount(0);
    IPage page = document.getPage(0);
    int pagesX = Integer.parseInt(page.getPropValue(13));
    int pagesY = Integer.parseInt(page.getPropValue(14));
    int pagesPerSheet = pagesX * pagesY;
    int sheetCount = sheets / pagesPerSheet;

    if (sheets % pagesPerSheet > 0)
      sheetCount++;

    return sheetCount;
    }

  /**
   * Возвращает документ для печати
   *
   * @param document ReportDocument - объект отчета
   * @param pf PageFormat - формат печати
   * @param margin float[] - параметры печати
   * @param scale double - масштаб отчета
   * @param pageCount int - количество страниц
   * @return Pageable
   */
  public static Pageable getPrintBook(ReportDocument document,
                                      PageFormat pf, float[] margin,
                                      double scale, int pageCount)
    {
    return new SingleDocumentPageable(document, pf, margin, scale, pageCount);
    }

  /**
   * Возвращает документ, состоящий из нескольких отчетов для печати
   *
   * @param docs ReportDocument[] - массив печатаемых документов
   * @return Pageable
   */
  public static Pageable getMultiPrintBook(ReportDocument[] docs)
    {
    return new MultiDocumentPageable(docs);
    }

  /**
   * Возвращает параметры печати отчета
   *
   * @param document ReportDocument - объект отчета
   * @return float[] - параметры печати
   */
  public static float[] getMargins(ReportDocument document)
    {
    float[] margins = new float[4];

    margins[0] = Float.
        parseFloat(document.getPage().
                   getPropValue(9));
    margins[1] = Float.
        parseFloat(document.getPage().
                   getPropValue(10));
    margins[2] = Float.
        parseFloat(document.getPage().
                   getPropValue(7));
    margins[3] = Float.
        parseFloat(document.getPage().
                   getPropValue(8));

    return margins;
    }

  /**
   * Возвращает коэффициент масштабирования отчета при печати
   *
   * @param document ReportDocument - объект отчета
   * @param margin float[] - параметры печати
   * @return double - коэффициент масштабирования
   */
  public static double getPrintScale(ReportDocument document,
                                           float[] margin)
  {
    double k = 1;

    String mode = document.getPage().getPropValue(16);
    if ("".equals(mode)) //$NON-NLS-1$
    {
    k = (double)ImageUtils.toPixels(document.getPage().getWidth() -
          margin[2] - margin[3], 96) / document.getGrid().getWidth();
      if (k < 1) return k;
    }
    else if ("".equals(mode)) //$NON-NLS-1$
    {
      k = (double)ImageUtils.toPixels(document.getPage().getHeight() -
        margin[0] - margin[1], 96) / document.getGrid().getHeight();
      if (k < 1) return k;
    }
    return 1;
  }

  /**
   * Печатает отчет на принтер
   *
   * @param document ReportDocument - объект отчета
   * @param printer String - название принтера
   * @throws PrinterException
   */
  public static void printReport(ReportDocument document, String printer) throws
      PrinterException
    {
    PageFormat pPageFormat = new PageFormat();
    Paper paperCustom = new Paper();
    double paperWidth = document.getPage().getWidth() * 72.0 / 25.399999999;
    double paperHeight = document.getPage().getHeight() * 72.0 / 25.399999999;
    paperCustom.setSize(paperWidth, paperHeight);
    String orient = document.getPage().getPropValue(6);
    if ("".equals(orient)) //$NON-NLS-1$
      {
      paperCustom.setSize(paperCustom.getHeight(), paperCustom.getWidth());
      pPageFormat.setOrientation(PageFormat.LANDSCAPE);
      }

    pPageFormat.setPaper(paperCustom);

    float[] margins = getMargins(document);
    double printScale = getPrintScale(document, margins);

    PrinterJob job = PrinterJob.getPrinterJob();

    PrintService[] list = PrinterJob.lookupPrintServices();

    if (list.length == 0)
      throw new RuntimeException(stringTable[0]);

    if (printer != null)
      {
      boolean found = false;

      for (int i = 0; i < list.length; ++i)
        {
        if (printer.equals(list[i].getName()))
          {
          job.setPrintService(list[i]);
          found = true;
          break;
          }
        }

      if (!found)
        throw new RuntimeException(stringTable[1] + printer + stringTable[2]);
      }

    job.setPageable(getPrintBook(document, pPageFormat, margins, printScale,
                                 getPrintPageCount(document)));
    job.print();
    }

  public static void printReports(ReportDocument[] docs, String printer) throws
      PrinterException
    {
    PrinterJob job = PrinterJob.getPrinterJob();

    PrintService[] list = PrinterJob.lookupPrintServices();

    if (list.length == 0)
      throw new RuntimeException(stringTable[0]);

    if (printer != null)
      {
      boolean found = false;

      for (int i = 0; i < list.length; ++i)
        {
        if (printer.equals(list[i].getName()))
          {
          job.setPrintService(list[i]);
          found = true;
          break;
          }
        }

      if (!found)
        throw new RuntimeException(stringTable[1] + printer + stringTable[2]);
      }

    job.setPageable(getMultiPrintBook(docs));
    job.print();
    }

  private static String[] stringTable = 
  {
   decode(""), decode(""), decode(""),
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
        case 0: key = 73; break;
        case 1: key = 91; break;
        case 2: key = 103; break;
        case 3: key = 19; break;
        default: key = 71; break;
        }
      chars[i] = (char)(chars[i] ^ key);
      }
    return new String(chars).intern();
    }
  }
