/*
 * Puts the caller's IUserFactory ahead of the configured lookup: each request for a named or
 * default data source goes to the user factory first, and only a null answer passes it on to the
 * LookupDataSourceFactory.
 */
package bios.report.engine.output.datasource;

import bios.report.engine.adapter.DataSourceFactory;
import bios.report.engine.adapter.ReportDataSource;
import bios.report.engine.api.IUserFactory;
import bios.report.engine.output.a.LookupDataSourceFactory;

/**
 * Asks the caller's factory for a data source first and falls back on the configured ones.
 */
public class UserDataSourceFactory implements DataSourceFactory {

    private IUserFactory userFactory;
    private LookupDataSourceFactory lookupFactory;

    public UserDataSourceFactory(IUserFactory userFactory, LookupDataSourceFactory lookupFactory) {
        this.userFactory = userFactory;
        this.lookupFactory = lookupFactory;
    }

    public ReportDataSource getDataSource(String name) {
        ReportDataSource source = userFactory.getDataSource(name);
        return source != null ? source : lookupFactory.getDataSource(name);
    }

    public ReportDataSource getDefaultDataSource() {
        // A null name asks the user factory for its default source, as IUserFactory.getDataSource
        // documents.
        ReportDataSource source = userFactory.getDataSource(null);
        return source != null ? source : lookupFactory.getDefaultDataSource();
    }
}
