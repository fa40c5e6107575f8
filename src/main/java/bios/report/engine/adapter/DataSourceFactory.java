package bios.report.engine.adapter;

/**
 * Gives the data sources a report names.
 */
public interface DataSourceFactory
    {
    /**
     * Each implementation decides which source a name maps to.
     */
    ReportDataSource getDataSource(String name);

    /**
     * UserDataSourceFactory gets this default by asking the caller's factory with a null name.
     */
    ReportDataSource getDefaultDataSource();
    }
