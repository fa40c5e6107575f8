/*
 * Loads the report engine's configuration once per web application and exposes it through a single
 * shared instance. A servlet calls create; the private constructor stores the servlet context,
 * settles the configuration file name and context root, then calls loadResources. loadResources
 * parses that XML file with parseConfig and also feeds two optional resources to other components.
 * parseConfig fills the public static settings and builds the log handler, user factory, event
 * handler, data source factory, cache manager and host pattern map. getInstance throws until
 * create has succeeded; afterwards callers read the getters and use the helpers for request
 * parameters, HTML escaping, URL encoding and URI-to-host pattern lookup.
 */
package bios.report.engine.output;

import bios.report.core.log.ReportLog;
import bios.report.core.log.RptFileHandler;
import bios.report.core.model.chart.ChartDef;
import bios.report.core.model.utils.XMLHelper;
import bios.report.engine.EngineGate;
import bios.report.engine.ReportEngine;
import bios.report.engine.adapter.DataSourceFactory;
import bios.report.engine.api.IEventHandler;
import bios.report.engine.api.IUserFactory;
import bios.report.engine.api.UserContext;
import bios.report.engine.output.a.LookupDataSourceFactory;
import bios.report.engine.output.datasource.UserDataSourceFactory;
import bios.report.engine.output.cache.CacheManager;
import bios.report.engine.output.cache.FallbackCacheManager;
import bios.report.engine.output.cache.PrimaryCacheManager;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


public class ReportConfig
    {
    /**
     * Each decode(unmask(...)) initializer runs when the class loads, so these defaults exist
     * before create is called and are replaced only where parseConfig finds the matching element.
     */
    public static String rootPath = decode(unmask(""));
    public static String basePath = decode(unmask(""));
    public static String webPath = decode(unmask(""));
    /**
     * Stays null unless the configuration has the matching element.
     */
    public static String serverUrl;
    public static String tempDir = decode(unmask(""));
    public static String outputDir = decode(unmask(""));
    public static boolean cacheEnabled = false;
    public static String cacheHost = decode(unmask(""));
    public static boolean cacheCompressed = true;
    public static boolean debugMode = true;
    public static boolean logEnabled = true;
    public static boolean verbose = true;
    public static boolean traceEnabled = true;
    public static String encoding = decode(unmask(""));
    public static boolean legacyLayout = false;
    public static String libraryPath = decode(unmask(""));
    public static String templatePath = decode(unmask(""));
    /**
     * parseConfig maps four recognised level names to 0 through 3; any other text leaves the
     * current value, which starts at 3.
     */
    public static int logLevel = 3;
    /**
     * Resolved through ServletContext.getRealPath when the log handler is built; only non-blank
     * configured text replaces it.
     */
    private static String logFilePath = decode(unmask(""));
    /**
     * Passed to RptFileHandler with the log path; text that does not parse as an int keeps the
     * previous count.
     */
    private static int logFileCount = 1;
    public static String themeName = "";
    public static String themeDir = "";
    public static boolean themeEnabled = true;
    public static boolean themeCache = true;
    public static boolean themeDebug = true;
    public static boolean themeCompress = true;
    /**
     * configFile and contextRoot may be set before create runs; the constructor only fills them in
     * while they are still null.
     */
    public static String configFile;
    public static String contextRoot;

    /**
     * Static and set by the constructor, so getServletContext returns null until create has run.
     */
    private static ServletContext servletContext;
    private Context jndiContext;
    private CacheManager cacheManager;
    /**
     * Maps a cache host name to its array of trimmed URI patterns; rebuilt by parseConfig and read
     * by findKeyByPattern.
     */
    private HashMap patternMap;
    private static ReportConfig instance;
    private IUserFactory userFactory;
    private IEventHandler eventHandler;
    private DataSourceFactory dataSourceFactory;
    /**
     * Not assigned anywhere in this class, so it keeps the default false unless other code sets
     * it.
     */
    public static boolean strictMode;
    /**
     * Lookup table of element names, attribute names, expected values and message texts, always
     * addressed by fixed index; every index used in this class must stay within its length, and
     * reordering entries changes which element or message each use refers to.
     */
    private static String[] strings = {decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask(""))};

    /**
     * Only the first call builds the instance; later calls, even with a different servlet, are
     * ignored. If the constructor throws, instance stays null and a later call tries again.
     */
    protected static void create(HttpServlet servlet)
        {
        if (instance == null)
            {
            instance = new ReportConfig(servlet);
            }
        }

    /**
     * Fails fast with a RuntimeException carrying strings[82] when create has not yet succeeded.
     */
    public static ReportConfig getInstance()
        {
        if (instance == null)
            {
            throw new RuntimeException(strings[82]);
            }
        return instance;
        }

    public static ServletContext getServletContext()
        {
        return servletContext;
        }

    /**
     * Order matters: the servlet context must be stored before loadResources, which reads
     * resources through it, and before parseConfig resolves the log file path with getRealPath.
     */
    private ReportConfig(HttpServlet servlet)
        {
        ReportEngine.spark(0);
        servletContext = servlet.getServletContext();
        UserContext.setServletContext(servletContext);
        ServletConfig config = servlet.getServletConfig();

        // Precedence for the file name: a value preset in the static field, then the servlet init
        // parameter, then the fallback strings[78].
        if (configFile == null)
            {
            configFile = config.getInitParameter(strings[79]);
            }
        if (configFile == null)
            {
            configFile = strings[78];
            }
        // Same precedence for the context root, ending with an empty string when neither a preset
        // value nor an init parameter exists.
        if (contextRoot == null)
            {
            contextRoot = config.getInitParameter(strings[81]);
            }
        if (contextRoot == null)
            {
            contextRoot = "";
            }
        if (contextRoot.length() > 0 && !contextRoot.startsWith(""))
            {
            contextRoot = "" + contextRoot;
            }

        loadResources();
        try
            {
            // A failure here becomes a RuntimeException from the constructor, so create leaves
            // instance unset even though the static settings have already been changed by
            // parseConfig.
            jndiContext = new InitialContext();
            }
        catch (Exception exception)
            {
            throw new RuntimeException(strings[80]);
            }
        }

    /**
     * Each resource is looked up first in the servlet context and then on the class path. Only the
     * main configuration file is mandatory; the other two resources are used when found and
     * skipped silently otherwise.
     */
    protected void loadResources()
        {
        InputStream ins = servletContext.getResourceAsStream(configFile);
        if (ins == null)
            {
            ins = getClass().getClassLoader().getResourceAsStream(configFile);
            }
        // A configuration file missing from both places aborts construction with a message that
        // includes the file name.
        if (ins == null)
            {
            throw new RuntimeException(strings[88] + configFile + "");
            }
        try
            {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            // The configuration never needs external entities or DTDs to be fetched
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setExpandEntityReferences(false);
            // The stream is closed after a successful parse; on any failure the catch block closes
            // it, ignoring close errors, and rethrows with the original message appended.
            parseConfig(builderFactory.newDocumentBuilder().parse(ins));
            ins.close();
            }
        catch (Exception exception)
            {
            try
                {
                if (ins != null)
                    ins.close();
                }
            catch (Exception _ex)
                {
                }
            throw new RuntimeException(strings[90] + exception.getMessage() + "");
            }

        // Optional engine configuration; the servlet-context name and the class-path name come
        // from different table entries, strings[89] and strings[92].
        ins = servletContext.getResourceAsStream(strings[89]);
        if (ins == null)
            {
            ins = getClass().getClassLoader().getResourceAsStream(strings[92]);
            }
        if (ins != null)
            {
            EngineGate.loadConfigFile(ins, null);
            try
                {
                ins.close();
                }
            catch (Exception _ex)
                {
                }
            }

        // Optional chart colour definitions, again with separate names for the servlet context
        // (strings[91]) and the class path (strings[87]).
        ins = servletContext.getResourceAsStream(strings[91]);
        if (ins == null)
            {
            ins = getClass().getClassLoader().getResourceAsStream(strings[87]);
            }
        if (ins != null)
            {
            ChartDef.loadChartColors(ins);
            try
                {
                ins.close();
                }
            catch (Exception _ex)
                {
                }
            }
        }

    /**
     * Reads named direct children of the root element; the code treats a null lookup result as an
     * absent element, and an absent element leaves the current static value or default in place.
     */
    private void parseConfig(Document doc)
        {
        Element root = doc.getDocumentElement();
        Element tElem = XMLHelper.getChildByName(root, strings[59]);
        Element logNode;
        if (tElem != null)
            {
            logNode = XMLHelper.getChildByName(tElem, strings[6]);
            if (logNode != null)
                {
                // Matching ignores case; for example text that equals strings[19] in any letter
                // case sets level 1, while unknown text keeps the previous level.
                String sLogLevel = XMLHelper.getNodeText(logNode);
                if (strings[13].equalsIgnoreCase(sLogLevel))
                    logLevel = 0;
                else if (strings[19].equalsIgnoreCase(sLogLevel))
                    logLevel = 1;
                else if (strings[10].equalsIgnoreCase(sLogLevel))
                    logLevel = 2;
                else if (strings[30].equalsIgnoreCase(sLogLevel))
                    logLevel = 3;
                }
            // Whichever branch runs, logNode ends up as the file-count element, so the count is
            // read whether or not the file-path element exists.
            logNode = XMLHelper.getChildByName(tElem, strings[27]);
            if (logNode != null)
                {
                String sLogFilePath = XMLHelper.getNodeText(logNode);
                if (sLogFilePath.trim().length() > 0)
                    logFilePath = sLogFilePath;

                logNode = XMLHelper.getChildByName(tElem, strings[33]);
                }
            else
                {
                logNode = XMLHelper.getChildByName(tElem, strings[33]);
                }
            if (logNode != null)
                try
                    {
                    logFileCount = Integer.parseInt(XMLHelper.getNodeText(logNode));
                    }
                catch (Exception _ex){}
            }

        // The level is applied and a file handler installed even when the log section is missing,
        // using the defaults; if the handler cannot be built the error is printed to standard
        // output and parsing continues.
        ReportLog.setLevel(logLevel);
        try
            {
            ReportLog.setHandler(new RptFileHandler(servletContext.getRealPath(logFilePath), logFileCount));
            }
        catch (Exception e)
            {
            System.out.println(strings[70] + e.getMessage() + "");
            }

        tElem = XMLHelper.getChildByName(root, strings[75]);
        if (tElem != null)
            {
            serverUrl = XMLHelper.getNodeText(tElem);
            }

        tElem = XMLHelper.getChildByName(root, strings[7]);
        if (tElem != null)
            {
            // Read before webPath because webPath falls back to rootPath when its own element is
            // absent.
            rootPath = XMLHelper.getNodeText(tElem);
            if (!rootPath.startsWith(""))
                {
                rootPath = "" + rootPath;
                }
            if (!rootPath.endsWith(""))
                {
                rootPath = rootPath + "";
                }
            }

        tElem = XMLHelper.getChildByName(root, strings[5]);
        if (tElem == null)
            {
            webPath = rootPath;
            }
        else
            {
            webPath = XMLHelper.getNodeText(tElem);
            if (!webPath.startsWith(""))
                {
                webPath = "" + webPath;
                }
            if (!webPath.endsWith(""))
                {
                webPath = webPath + "";
                }
            }

        tElem = XMLHelper.getChildByName(root, strings[44]);
        if (tElem != null)
            {
            // This value is the character set urlEncode uses later.
            encoding = XMLHelper.getNodeText(tElem);
            }

        // The class is loaded by name and created with its no-argument constructor; an object that
        // is not an IUserFactory is dropped without a message, and load or construction errors are
        // logged as warnings, leaving userFactory null. The local variable instance hides the
        // static field of the same name.
        tElem = XMLHelper.getChildByName(root, strings[51]);
        if (tElem != null)
            {
            String className = XMLHelper.getNodeText(tElem);
            try
                {
                Object instance = Class.forName(className).newInstance();
                if(instance instanceof IUserFactory) userFactory = (IUserFactory)instance;
                }
            catch(Exception ex)
                {
                ReportLog.warning(ex.toString(), true);
                }
            }
        // Same loading rules as the user factory, for an IEventHandler.
        tElem = XMLHelper.getChildByName(root, strings[42]);
        if (tElem != null)
            {
            String className = XMLHelper.getNodeText(tElem);
            try
                {
                Object instance = Class.forName(className).newInstance();
                if(instance instanceof IEventHandler) eventHandler = (IEventHandler)instance;
                }
            catch(Exception ex)
                {
                ReportLog.warning(ex.toString(), true);
                }
            }

        // sources stays null when the data-source section is missing or holds no entries; the
        // lookup factory below is then built with null.
        DataSourceConfig[] sources = null;
        tElem = XMLHelper.getChildByName(root, strings[4]);
        if (tElem == null)
            {
            ReportLog.debug(strings[62], true);
            }
        else
            {
            // getElementsByTagName searches all descendants, not only direct children, so nested
            // entries of this name are collected too.
            NodeList dsList = tElem.getElementsByTagName(strings[17]);
            if (dsList != null && dsList.getLength() > 0)
                {
                ArrayList configs = new ArrayList();
                for (int i = 0; i < dsList.getLength(); i++)
                    {
                    Element ds = (Element)dsList.item(i);
                    DataSourceConfig config = null;
                    // The type attribute picks one of three builds: two named kinds compared
                    // ignoring case, and a general kind for any other value.
                    if(strings[43].equalsIgnoreCase(ds.getAttribute(strings[46]))){
                        String name = XMLHelper.getNodeText(XMLHelper.getChildByName(ds, strings[60]));
                        config = new DataSourceConfig(strings[40]);
                        config.setName(name);
                        NodeList customParams = ds.getElementsByTagName(strings[8]);
                        if(customParams != null && customParams.getLength() > 0)
                            {
                            // Three parallel arrays of equal length: index k holds the name, value
                            // and type attributes of the k-th parameter element.
                            String[] names = new String[customParams.getLength()];
                            String[] values = new String[names.length];
                            String[] types = new String[names.length];
                            config.setParamNames(names);
                            config.setParamValues(values);
                            config.setParamTypes(types);
                            for(int k = 0; k < names.length; k++)
                                {
                                Element node = (Element)customParams.item(k);
                                names[k] = node.getAttribute(strings[41]);
                                values[k] = node.getAttribute(strings[43]);
                                types[k] = node.getAttribute(strings[71]);
                                }
                            }
                        }
                    else if(strings[61].equalsIgnoreCase(ds.getAttribute(strings[46]))) {
                        // This kind carries only a name and a schema, both read from child element
                        // text.
                        config = new DataSourceConfig(strings[16]);
                        String jndi = XMLHelper.getNodeText(XMLHelper.getChildByName(ds, strings[60]));
                        String schema = XMLHelper.getNodeText(XMLHelper.getChildByName(ds, strings[52]));
                        config.setName(jndi);
                        config.setSchema(schema);
                    }
                    else {
                        // General kind: the id comes from the strings[32] child, and the name
                        // comes from the strings[60] child or falls back to the id.
                        config = new DataSourceConfig();
                        Element tmp;
                        String jndi = null;
                        tmp = XMLHelper.getChildByName(ds, strings[60]);
                        Element schema = XMLHelper.getChildByName(ds, strings[32]);
                        Element driver = XMLHelper.getChildByName(ds, strings[23]);
                        Element url = XMLHelper.getChildByName(ds, strings[2]);
                        Element user = XMLHelper.getChildByName(ds, strings[69]);
                        Element pass = XMLHelper.getChildByName(ds, strings[38]);
                        Element sql = XMLHelper.getChildByName(ds, strings[65]);
                        jndi = XMLHelper.getNodeText(schema);
                        config.setId(jndi);
                        // Without an explicit name the data source is named after its id
                        if (tmp == null)
                            {
                            config.setName(config.getId());
                            }
                        else
                            {
                            jndi = XMLHelper.getNodeText(tmp);
                            config.setName(jndi);
                            }
                        config.setDriver(XMLHelper.getNodeText(driver));
                        config.setUrl(XMLHelper.getNodeText(url));
                        config.setUser(XMLHelper.getNodeText(user));
                        // Both flags are true only when the child text equals strings[49] ignoring
                        // case; any other text, or a missing child, gives false.
                        config.setPassFlag(strings[49].equalsIgnoreCase(XMLHelper.getNodeText(pass)));
                        config.setSqlFlag(strings[49].equalsIgnoreCase(XMLHelper.getNodeText(sql)));
                        }
                    if(config != null) configs.add(config);
                    }
                // Every branch above assigns config, so each entry is added; the array is built
                // only when at least one entry exists.
                if(configs.size() > 0)
                    {
                    sources = new DataSourceConfig[configs.size()];
                    configs.toArray(sources);
                    }
                }
            else
                {
                ReportLog.debug(strings[62], true);
                }
            }
        // The lookup factory is always built; it is wrapped by UserDataSourceFactory only when the
        // user factory loaded earlier reports that it supplies data sources, which is why the user
        // factory must be read first.
        LookupDataSourceFactory lookupFactory = new LookupDataSourceFactory(sources);
        dataSourceFactory = lookupFactory;
        if(userFactory != null && userFactory.supportsGetDataSource())
            {
            dataSourceFactory = new UserDataSourceFactory(userFactory, lookupFactory);
            }


        tElem = XMLHelper.getChildByName(root, strings[20]);
        if (tElem != null)
            {
            basePath = XMLHelper.getNodeText(tElem);
            if (!basePath.startsWith(""))
                {
                basePath = "" + basePath;
                }
            if (!basePath.endsWith(""))
                {
                basePath = basePath + "";
                }
            }

        // Two recognised values set legacyLayout true or false; any other text leaves it
        // unchanged.
        tElem = XMLHelper.getChildByName(root, strings[24]);
        if (tElem != null)
            {
            String sTmp = XMLHelper.getNodeText(tElem);
            if (strings[25].equalsIgnoreCase(sTmp))
                {
                legacyLayout = true;
                }
            else if (strings[74].equalsIgnoreCase(sTmp))
                {
                legacyLayout = false;
                }
            }

        // Cache-section defaults, used for the default host and as per-host fallbacks; they apply
        // even when the cache section is missing.
        int c_maxErrorRetries = 150;
        int c_timeToLive = 1800;
        int c_armTime = 600;
        boolean c_singleton = false;
        String c_connectString = null;
        int c_connectTimeout = 100000;
        int c_connectMaxRetries = 8;
        String c_appKey[] = null;
        boolean c_encryptingMessages = true;
        tElem = XMLHelper.getChildByName(root, strings[72]);
        if (tElem != null)
            {
            // The flag changes only when the attribute is present, and is then true only when it
            // equals strings[49] ignoring case.
            if (tElem.hasAttribute(strings[76]))
                {
                c_encryptingMessages = strings[49].equalsIgnoreCase(tElem.getAttribute(strings[76]));
                }
            Element tmp = null;
            tmp = XMLHelper.getChildByName(tElem, strings[21]);
            if (tmp != null)
                {
                String sTmp = XMLHelper.getNodeText(tmp);
                try
                    {
                    c_maxErrorRetries = Integer.parseInt(sTmp);
                    }
                catch (Exception _ex)
                    {
                    }
                }
            tmp = XMLHelper.getChildByName(tElem, strings[68]);
            if (tmp != null)
                {
                String sTmp = XMLHelper.getNodeText(tmp);
                try
                    {
                    c_timeToLive = Integer.parseInt(sTmp);
                    }
                catch (Exception _ex)
                    {
                    }
                }
            tmp = XMLHelper.getChildByName(tElem, strings[55]);
            if (tmp != null)
                {
                String sTmp = XMLHelper.getNodeText(tmp);
                try
                    {
                    c_armTime = Integer.parseInt(sTmp);
                    }
                catch (Exception _ex)
                    {
                    }
                }

            tmp = XMLHelper.getChildByName(tElem, strings[47]);
            if (tmp != null)
                {
                if (strings[77].equalsIgnoreCase(XMLHelper.getNodeText(tmp)))
                    {
                    c_singleton = true;
                    }
                }

            // With a connection element, its three children set the connect string, timeout and
            // retry count; either way tmp finally holds the app-key child of the cache section
            // itself, not of the connection element.
            tmp = XMLHelper.getChildByName(tElem, strings[11]);
            if (tmp == null)
                {
                tmp = XMLHelper.getChildByName(tElem, strings[34]);
                }
            else
                {
                Element connNode = tmp;
                tmp = XMLHelper.getChildByName(connNode, strings[56]);
                if (tmp != null)
                    {
                    String sTmp = XMLHelper.getNodeText(tmp);
                    c_connectString = sTmp;
                    }
                tmp = XMLHelper.getChildByName(connNode, strings[21]);
                if (tmp != null)
                    {
                    String sTmp = XMLHelper.getNodeText(tmp);
                    try
                        {
                        c_connectTimeout = Integer.parseInt(sTmp);
                        }
                    catch (Exception _ex)
                        {
                        }
                    }
                tmp = XMLHelper.getChildByName(connNode, strings[15]);
                if (tmp != null)
                    {
                    String sTmp = XMLHelper.getNodeText(tmp);
                    try
                        {
                        c_connectMaxRetries = Integer.parseInt(sTmp);
                        }
                    catch (Exception _ex)
                        {
                        }
                    }

                tmp = XMLHelper.getChildByName(tElem, strings[34]);
                }
            if (tmp != null)
                {
                String sTmp = XMLHelper.getNodeText(tmp);
                c_appKey = sTmp.split("");
                }
            }
        // Any earlier cache manager on this instance is shut down before being replaced; on the
        // constructor's single call the field is still null.
        if (cacheManager != null)
            {
            cacheManager.shutdown();
            }

        // The primary manager is tried only when the encrypting flag is set; if its construction
        // throws anything, including an Error, a warning is logged and the fallback manager is
        // used instead.
        if (c_encryptingMessages)
            try
                {
                cacheManager = new PrimaryCacheManager();
                }
            catch (Throwable t)
                {
                ReportLog.warning(strings[9] + t.getMessage() + "", true);
                cacheManager = new FallbackCacheManager();
                }
        else
            cacheManager = new FallbackCacheManager();

        // Recreated on each parse, so patterns from an earlier parse never carry over.
        patternMap = new HashMap();

        try
            {
            // The default host is registered under strings[29] with the section-wide values before
            // any configured host.
            cacheManager.addHost(strings[29], c_maxErrorRetries, c_timeToLive, c_armTime, c_singleton, c_connectString, c_connectTimeout, c_connectMaxRetries, c_appKey);
            if (tElem != null)
                {
                String host;
                String sTmp;
                String[] matcher;
                // Each host's three numbers fall back independently: a missing attribute reads as
                // an empty string, which Integer.parseInt rejects. For example, a host giving only
                // a time-to-live of 60 gets 150 retries, 60 and an arm time of 600 when the
                // section overrides nothing.
                NodeList hostList = tElem.getElementsByTagName(strings[12]);
                if (hostList != null && hostList.getLength() > 0)
                    {
                    for (int i = 0; i < hostList.getLength(); i++)
                        {
                        Element elem = (Element)hostList.item(i);
                        host = elem.getAttribute(strings[41]);
                        int maxErrorRetries;
                        try
                            {
                            maxErrorRetries = Integer.parseInt(elem.getAttribute(strings[21]));
                            }
                        catch (Exception _ex)
                            {
                            maxErrorRetries = c_maxErrorRetries;
                            }
                        int timeToLive;
                        try
                            {
                            timeToLive = Integer.parseInt(elem.getAttribute(strings[68]));
                            }
                        catch (Exception _ex)
                            {
                            timeToLive = c_timeToLive;
                            }
                        int armTime;
                        try
                            {
                            armTime = Integer.parseInt(elem.getAttribute(strings[55]));
                            }
                        catch (Exception _ex)
                            {
                            armTime = c_armTime;
                            }

                        cacheManager.addHost(host, maxErrorRetries, timeToLive, armTime, c_singleton, c_connectString, c_connectTimeout, c_connectMaxRetries, c_appKey);

                        // Non-blank element text becomes the host's pattern list, each piece
                        // trimmed and cleaned with the same strings[0] replacement that
                        // findKeyByPattern applies to URIs; a repeated host name replaces the
                        // earlier list.
                        sTmp = XMLHelper.getNodeText(elem);
                        if (sTmp != null)
                            {
                            if (sTmp.trim().length() > 0)
                                {
                                matcher = sTmp.trim().split("");
                                for (int j = 0; j < matcher.length; j++)
                                    {
                                    matcher[j] = matcher[j].trim().replaceAll(strings[0], "");
                                    }
                                patternMap.put(host, matcher);
                                }
                            }
                        }
                    }
                }
            }
        catch (RuntimeException e)
            {
            // A runtime failure while registering hosts is logged and rethrown, so construction
            // fails and create leaves instance unset.
            ReportLog.warning(strings[18] + e.getMessage() + strings[28], true);
            throw e;
            }

        // Boolean children here are true only when their text equals strings[49] ignoring case;
        // any other text sets false rather than keeping the default, unlike legacyLayout above.
        tElem = XMLHelper.getChildByName(root, strings[22]);
        if (tElem != null)
            {
            Element tmp = null;
            tmp = XMLHelper.getChildByName(tElem, strings[66]);
            if (tmp != null)
                tempDir = XMLHelper.getNodeText(tmp);

            tmp = XMLHelper.getChildByName(tElem, strings[31]);
            if (tmp != null)
                outputDir = XMLHelper.getNodeText(tmp);

            tmp = XMLHelper.getChildByName(tElem, strings[54]);
            if (tmp != null)
                cacheEnabled = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(tmp));

            tmp = XMLHelper.getChildByName(tElem, strings[14]);
            if (tmp != null)
                {
                Element t2 = XMLHelper.getChildByName(tmp, strings[26]);
                if (t2 != null)
                    cacheHost = XMLHelper.getNodeText(t2);

                t2 = XMLHelper.getChildByName(tmp, strings[67]);
                if (t2 != null)
                    cacheCompressed = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));

                t2 = XMLHelper.getChildByName(tmp, strings[3]);
                if (t2 != null)
                    debugMode = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));

                t2 = XMLHelper.getChildByName(tmp, strings[53]);
                if (t2 != null)
                    logEnabled = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));

                t2 = XMLHelper.getChildByName(tmp, strings[73]);
                if (t2 != null)
                    verbose = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));
                t2 = XMLHelper.getChildByName(tmp, strings[35]);
                if (t2 != null)
                    traceEnabled = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));
                }
            tmp = XMLHelper.getChildByName(tElem, strings[45]);
            if (tmp != null)
                {
                Element t2 = XMLHelper.getChildByName(tmp, strings[50]);
                if (t2 != null)
                    themeName = XMLHelper.getNodeText(t2);

                t2 = XMLHelper.getChildByName(tmp, strings[64]);
                if (t2 != null)
                    themeDir = XMLHelper.getNodeText(t2);

                t2 = XMLHelper.getChildByName(tmp, strings[58]);
                if (t2 != null)
                    themeEnabled = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));

                t2 = XMLHelper.getChildByName(tmp, strings[37]);
                if (t2 != null)
                    themeCache = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));

                t2 = XMLHelper.getChildByName(tmp, strings[48]);
                if (t2 != null)
                    themeDebug = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));

                t2 = XMLHelper.getChildByName(tmp, strings[39]);
                if (t2 != null)
                    themeCompress = strings[49].equalsIgnoreCase(XMLHelper.getNodeText(t2));
                }
            }
        // Last section read, so the early returns skip nothing else; an empty library or template
        // text keeps the existing path.
        Element tmp = XMLHelper.getChildByName(root, strings[36]);
        if (tmp == null)
            return;
        Element libNode = XMLHelper.getChildByName(tmp, strings[63]);
        if (libNode != null)
            {
            String tmpLibPath = XMLHelper.getNodeText(libNode);
            if (tmpLibPath.length() > 0)
                libraryPath = tmpLibPath;
            }

        // The template path is read from the same section whether or not the library element was
        // present.
        Element templateNode = XMLHelper.getChildByName(tmp, strings[57]);
        if (templateNode == null)
            return;

        String tmpTemplatePath = XMLHelper.getNodeText(templateNode);
        if (tmpTemplatePath.length() <= 0)
            {
            return;
            }
        templatePath = tmpTemplatePath;
        }


    /**
     * Returns the manager chosen by parseConfig, never null once construction has succeeded.
     */
    public CacheManager getCacheManager()
        {
        return cacheManager;
        }

        public Context getJndiContext()
        {
            return jndiContext;
        }

        /**
         * Null when no user factory class was configured or it could not be loaded as an
         * IUserFactory.
         */
        public IUserFactory getUserFactory()
        {
            return userFactory;
        }

        /**
         * Null under the same conditions as the user factory, for the event handler class.
         */
        public IEventHandler getEventHandler()
        {
            return eventHandler;
        }

        /**
         * Either the lookup factory alone or the user-backed wrapper around it, depending on the
         * user factory.
         */
        public DataSourceFactory getDataSourceFactory()
        {
            return dataSourceFactory;
        }

        /**
         * Cleans the URI the same way as the stored patterns, then tests each host's patterns
         * case-insensitively and returns the first matching host name. HashMap iteration order is
         * unspecified, so when two hosts match, which one is returned is not defined. Returns null
         * when nothing matches or no patterns exist.
         */
        public String findKeyByPattern(String uri) {
        if (patternMap.size() > 0)
            {
            uri = uri.replaceAll(strings[0], "");
            Iterator keys = patternMap.entrySet().iterator();
            while (keys.hasNext())
                {
                Map.Entry entry = (Map.Entry)keys.next();
                String patterns[] = (String[])entry.getValue();
                for (int i = 0; i < patterns.length; i++)
                    {
                    if (matchPattern(uri, 0, patterns[i], 0, true))
                        {
                        return (String)entry.getKey();
                        }
                    }
                }
            }
        return null;
        }

 /**
  * A map stored as request attribute strings[1] takes priority over the request's own parameters.
  * From the request, getParameter yields only the first value of a repeated name; from the
  * attribute map, values are copied as they are, of whatever type.
  */
 public static Map getRequestParams(HttpServletRequest req) {
    Map map = new HashMap(10);
    Map params = (Map)req.getAttribute(strings[1]);
    if(params == null) {
        for(Enumeration enumeration = req.getParameterNames(); enumeration.hasMoreElements(); ) {
            String name = (String)enumeration.nextElement();
            if(isRequestParam(name))
                    {
                    map.put(name, req.getParameter(name));
                    }
            }

        }
        else {
            for(Iterator it = params.keySet().iterator(); it.hasNext(); ) {
            String name = (String)it.next();
                if(isRequestParam(name))
                    {
                    map.put(name, params.get(name));
                    }
                }
        }
    return map;
    }

 /**
  * Excludes eight reserved names by exact, case-sensitive comparison; every other name counts as a
  * report parameter.
  */
 private static boolean isRequestParam(String paramName) {
    return  !strings[100].equals(paramName) &&
        !strings[97].equals(paramName) &&
        !strings[99].equals(paramName) &&
        !strings[98].equals(paramName) &&
        !strings[94].equals(paramName) &&
        !strings[96].equals(paramName) &&
        !strings[95].equals(paramName) &&
        !strings[93].equals(paramName);
    }

    // Wildcard match: '*' and '?' never match across a '/'
    private boolean matchPattern(String uri, int i, String pattern, int j, boolean ignoreCase)
        {
        if (uri == null || pattern == null)
            {
            return false;
            }
        int uriLength = uri.length();
        int patternLength = pattern.length();
        while (j < patternLength)
            {
            char c = pattern.charAt(j++);
            if (c == '*')
                {
                // Once the URI is used up, a star can match only if everything left in the pattern
                // is also a star.
                if (i == uriLength)
                    {
                    while (j < patternLength)
                        {
                        if (pattern.charAt(j++) != '*')
                            {
                            return false;
                            }
                        }
                    return true;
                    }
                // Tries the rest of the pattern with the star covering zero characters, then one
                // more each pass, stopping at the end of the URI or at a slash.
                do
                    {
                    if (matchPattern(uri, i, pattern, j, ignoreCase))
                        {
                        return true;
                        }
                    if (i == uriLength || uri.charAt(i) == '/')
                        {
                        return false;
                        }
                    }
                while (i++ < uriLength);
                return false;
                }
            // A question mark consumes exactly one character that is not a slash.
            if (c == '?')
                {
                if (i == uriLength)
                    {
                    return false;
                    }
                if (uri.charAt(i) == '/')
                    {
                    return false;
                    }
                } else
                if (ignoreCase)
                    {
                    // Comparison upper-cases both characters; findKeyByPattern always passes true.
                    if (i == uriLength || (char)Character.toUpperCase(c) != (char)Character.toUpperCase(uri.charAt(i)))
                        {
                        return false;
                        }
                    } else
                if (i == uriLength || c != uri.charAt(i))
                    {
                    return false;
                    }
            i++;
            }
        // A match needs the URI to be fully consumed as well as the pattern.
        return i == uriLength;
        }

    /**
     * Null in gives null out; otherwise four regular-expression replacements run in sequence, each
     * working on the output of the one before, with replacement texts from the table.
     */
    public static String escapeHtml(String s)
    {
        if (s != null)
        {
            s = s.replaceAll("", strings[83]);
            s = s.replaceAll("", strings[85]);
            s = s.replaceAll("", strings[86]);
            return s.replaceAll("", strings[84]);
        }
        else
            return null;
            }

     /**
      * Uses the static encoding, from the configuration or its default; URLEncoder turns spaces
      * into '+'. An unsupported encoding returns the input unchanged, and null returns null.
      */
     public static String urlEncode(String source)
        {
        if (source != null)
            {
            try
                {
                return URLEncoder.encode(source, encoding);
                }
            catch (UnsupportedEncodingException e)
                {
                return source;
                }
            }
        else
            return source;
        }

    // First step of decoding a string constant: a single character is masked on its own
    private static char[] unmask(String string)
        {
        // Only a one-character input gets this extra xor with 0x31; decode then xors it again with
        // its own key.
        char[] ca = string.toCharArray();
        if (ca.length == 1)
            {
            ca[0] ^= 0x31;
            }
        return ca;
        }

    // Second step of decoding a string constant: xor with a repeating five-value key
    private static String decode(char[] ca)
        {
        // Position i is xored with the key chosen by i % 5; for example index 7 gives 7 % 5 = 2
        // and uses 105. The array is changed in place, and intern makes equal results share one
        // String object.
        int i = 0;
        while (i < ca.length)
            {
            int key;
            switch (i % 5)
                {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 49;
                    break;
                }
            ca[i] ^= key;
            i++;
            }
        return new String(ca).intern();
        }
}
