/*
 * Hands out LookupDataSource instances by configured name, creating each on its first request and
 * caching it in the slot that matches its config index. The default source is the first config
 * marked default and is cached in its own field. Creation happens only while
 * ResourceReportGetter.flag is 0.
 */
package bios.report.engine.output.a;

import bios.report.engine.adapter.DataSourceFactory;
import bios.report.engine.adapter.ReportDataSource;
import bios.report.engine.output.DataSourceConfig;

public class LookupDataSourceFactory implements DataSourceFactory {

  private DataSourceConfig[] configs;

  private LookupDataSource[] dataSources;

  private LookupDataSource defaultDataSource;

  public LookupDataSourceFactory(DataSourceConfig[] configs) {
    this.configs = configs;
    // dataSources runs parallel to configs, with one cache slot per config.
    if (configs != null) dataSources = new LookupDataSource[configs.length];
  }

  public ReportDataSource getDataSource(String name) {
    int flag = ResourceReportGetter.flag;
    if (configs == null) return null;
    for (int t = 0; t < configs.length; t++) {
      // The name must be non-null, and the first matching config wins, so later configs with the
      // same name are never reached.
      if (name.equals(configs[t].getName())) {
        if (flag == 0) {
          if (dataSources[t] == null) dataSources[t] = new LookupDataSource(configs[t]);
        }
        return dataSources[t];
      }
    }
    return null;
  }

  public ReportDataSource getDefaultDataSource() {
    int flag = ResourceReportGetter.flag;
    if (configs == null) return null;
    for (int t = 0; t < configs.length; t++) {
      if (configs[t].isDefault()) {
        if (flag == 0) {
          // The default instance is separate from the by-name cache, so the same config can yield
          // two different objects.
          if (defaultDataSource == null) defaultDataSource = new LookupDataSource(configs[t]);
        }
        return defaultDataSource;
      }
    }
    return null;
  }
}
