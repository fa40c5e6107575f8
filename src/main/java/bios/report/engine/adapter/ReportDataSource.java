package bios.report.engine.adapter;

import java.sql.Connection;

/**
 * A data source a report reads from.
 */
public interface ReportDataSource
    {
    Connection getConnection();

    String getDbCharset();

    String getDbType();

    /**
     * The type and the value the configuration holds for the key, or null.
     */
    String[] getXmlInfo(String key);

    /**
     * The address a web-service source is reached at; DataSourceConfig gives its URL for it.
     */
    String getWsdlUri();
    }
