package bios.report.engine.adapter;

import bios.report.engine.ReportDocument;

/**
 * Where the engine gets report files and the images they name.
 */
public interface ReportGetter
    {
    /**
     * When this gives null, ReportServlet replies that there is no such report.
     */
    ReportDocument getReport(String activityId, String topic, String fileName);

    byte[] getImage(String name);
    }
