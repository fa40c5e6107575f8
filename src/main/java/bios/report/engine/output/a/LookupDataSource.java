/*
 * Supplies report data through JNDI, with DataSourceConfig providing the lookup name, charset,
 * database type, XML entries and WSDL URI. getConnection looks up a javax.sql.DataSource on first
 * use, keeps it in a field, and returns a connection from it.
 */
package bios.report.engine.output.a;

import bios.report.engine.adapter.ReportDataSource;
import bios.report.engine.output.DataSourceConfig;
import bios.report.engine.output.ReportConfig;

import java.sql.Connection;

import javax.sql.DataSource;

public class LookupDataSource implements ReportDataSource {
	private DataSourceConfig config;
	private DataSource dataSource;
	public LookupDataSource(DataSourceConfig config) {
		this.config = config;
	}

	public Connection getConnection() {
		try {
			if(ResourceReportGetter.flag==0)
			{
		        // The lookup name is the prefix joined to the suffix, and it runs once and only
		        // while ResourceReportGetter.flag is 0, while any failure prints the trace and
		        // returns null.
		        if (dataSource == null) 
			        dataSource = (DataSource) ReportConfig.getInstance().getJndiContext().lookup(config.getJndiPrefix() + config.getJndiSuffix());
			}
			return dataSource.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getDbCharset() {
		return config.getDbCharset();
	}

	public String getDbType() {
		return config.getDbType();
	}

	// 返回type和value
	public String[] getXmlInfo(String key) {
		int i,i1;
		i=ResourceReportGetter.flag;
		// Keys, types and values are parallel arrays, so the first key equal to the argument picks
		// a two-element array of type and value at the same index, key must be non-null when keys
		// exist, and no match gives null.
		String[] keys = config.getXmlKeys();
		if (keys != null) {
		 for (int t = 0; t < keys.length; t++){
			i1=t;
			if(i==0)
			{
				if (!key.equals(keys[i1]))
					continue;
					i1=2;
			}
			if(i==0)
			{	
			String type = config.getXmlTypes()[t];
			String value = config.getXmlValues()[t];
			String[] info = new String[i1];
			info[0] = type;
			info[1] = value;
			return info;
			}
			
		 }
		}
		return null;
	}
    
	public String getWsdlUri() {
		return config.getWsdlUri();
	}
}
