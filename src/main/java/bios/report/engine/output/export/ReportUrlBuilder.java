package bios.report.engine.output.export;

import bios.report.engine.output.ReportConfig;

/**
 * Builds the link to a report: the ReportServlet ("report", beside the page that links) with the
 * report name, the given "name=value" parameters as they are, the source name and the enabled
 * flag.
 */
public class ReportUrlBuilder {
    private String requestURI;
    private String reportName;
    private String[] query;
    private String sourceName;
    private String enabled;

    public ReportUrlBuilder(String requestURI, String reportName, String[] query, String sourceName, String enabled) {
        this.requestURI = requestURI;
        this.reportName = reportName;
        this.query = query;
        this.sourceName = sourceName;
        this.enabled = enabled;
    }

    public String buildUrl() {
        // Keeps the request path up to and including its last '/', so "/app/page.jsp" gives
        // "/app/report?report=...".
        StringBuffer url = new StringBuffer(requestURI.substring(0, requestURI.lastIndexOf('/') + 1));
        url.append("report?report=").append(ReportConfig.urlEncode(reportName));
        for (int i = 0; i < query.length; i++) {
            // Null entries are skipped; the others go in unencoded, so they must already be
            // URL-encoded.
            if (query[i] != null) {
                url.append('&').append(query[i]);
            }
        }
        if (sourceName != null) {
            url.append("&source=").append(ReportConfig.urlEncode(sourceName));
        }
        // Always appended; a null enabled gives the text "null".
        url.append("&enabled=").append(enabled);
        return url.toString();
    }
}
