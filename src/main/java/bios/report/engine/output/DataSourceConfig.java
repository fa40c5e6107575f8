package bios.report.engine.output;

/**
 * One data source of the configuration. It is looked up over JNDI under the environment's prefix
 * and its name; one named "default" is the default source. Custom parameters (names, values and
 * types) are what getXmlInfo answers with.
 */
public class DataSourceConfig {
	/**
	 * Put before the name to form the lookup key, e.g. the name "main" gives "java:comp/env/main".
	 */
	private static final String JNDI_PREFIX = "java:comp/env/";

	private String type;
	private String name;
	private String id;
	private String schema;
	private String driver;
	private String url;
	private String user;
	private boolean passFlag;
	private boolean sqlFlag;
	/**
	 * The three param arrays run in parallel, one entry per custom parameter; nothing here checks
	 * that their lengths match.
	 */
	private String[] paramNames;
	private String[] paramValues;
	private String[] paramTypes;

	/**
	 * Without a type, getDbType gives null, which marks a plain JNDI source.
	 */
	public DataSourceConfig() {
	}

	public DataSourceConfig(String type) {
		this.type = type;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public void setSchema(String schema) { this.schema = schema; }

	public void setDriver(String driver) { this.driver = driver; }

	public void setUrl(String url) { this.url = url; }

	public void setUser(String user) { this.user = user; }

	public void setPassFlag(boolean passFlag) { this.passFlag = passFlag; }

	public void setSqlFlag(boolean sqlFlag) { this.sqlFlag = sqlFlag; }

	public void setParamNames(String[] names) { paramNames = names; }
	public void setParamValues(String[] values) { paramValues = values; }
	public void setParamTypes(String[] types) { paramTypes = types; }

	/**
	 * These are the arrays as set, not copies.
	 */
	public String[] getXmlKeys() { return paramNames; }
	public String[] getXmlValues() { return paramValues; }
	public String[] getXmlTypes() { return paramTypes; }

	public String getJndiPrefix() { return JNDI_PREFIX; }
	public String getJndiSuffix() { return name; }

	/** The kind of source given at construction, null for a plain JNDI one. */
	public String getDbType() { return type; }

	/** The configuration holds no character set: the database's own is used. */
	public String getDbCharset() { return null; }

	/** The service address of a web-service source: its URL. */
	public String getWsdlUri() { return url; }

	/**
	 * Case is ignored, so "Default" also marks the default source; a null name never does.
	 */
	public boolean isDefault() { return "default".equalsIgnoreCase(name); }
}
