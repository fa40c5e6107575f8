package bios.report.engine.api;

import bios.report.engine.adapter.ReportDataSource;

/**
 * A caller's factory, named by class in the configuration; when it supports it, it gives the data
 * sources before the configured ones are looked up.
 */
public interface IUserFactory
    {
    /**
     * Whether this factory gives data sources at all; when false its getDataSource is not meant to
     * be asked.
     */
    boolean supportsGetDataSource();

    /**
     * The caller's data source of that name (null for the default one), or null to use the
     * configured one.
     */
    ReportDataSource getDataSource(String name);
    }
