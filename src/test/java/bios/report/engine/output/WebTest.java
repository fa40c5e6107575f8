package bios.report.engine.output;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bios.report.engine.adapter.ReportDataSource;
import bios.report.engine.output.a.LookupDataSourceFactory;

import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web application as web.xml joins it, in an embedded Jetty on this machine's loopback.
 */
public class WebTest {
    private static Server server;
    private static String base;
    /**
     * A stub whose object-returning methods all give null, shared so tests can assertSame against
     * what the lookup hands back.
     */
    static Connection connection = proxy(Connection.class, Collections.emptyMap());

    /** The JNDI context of these tests: it holds one DataSource, under java:comp/env/default. */
    public static class Factory implements InitialContextFactory {
        public Context getInitialContext(Hashtable env) {
            // getConnection answers with the shared stub whatever its arguments, since its answer
            // is not a map.
            DataSource source = proxy(DataSource.class, Collections.singletonMap("getConnection", connection));
            // lookup answers by name: only java:comp/env/default gives the DataSource, any other
            // name gives null.
            return proxy(Context.class, Collections.singletonMap("lookup", Collections.singletonMap("java:comp/env/default", source)));
        }
    }

    /** An interface whose methods answer from the map (a map answer is looked up by the first argument). */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, final Map answers) {
        return (T) Proxy.newProxyInstance(WebTest.class.getClassLoader(), new Class[] {type}, (p, m, args) -> {
            Object answer = answers.get(m.getName());
            // A map answer with arguments is indexed by the first argument, so
            // getParameter("region") reads the region entry; a method missing from the map returns
            // null, which for a primitive return type makes the proxy throw NullPointerException.
            return answer instanceof Map && args != null ? ((Map) answer).get(args[0]) : answer;
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        // Set before the server starts so that any InitialContext the webapp creates uses Factory.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // Serves src/main/webapp at the root, a path relative to the project directory.
        final WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // Managed bean (true): its doStart runs while the webapp starts, giving the JSP
        // initializer the webapp's servlet context so index.jsp can compile.
        webapp.addBean(new AbstractLifeCycle() {
            protected void doStart() throws Exception {
                new JettyJasperInitializer().onStartup(null, webapp.getServletContext());
            }
        }, true);
        server.setHandler(webapp);
        server.start();
        // The port is read only after start, once the connector is open.
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static byte[] get(String path) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(base + path).openConnection();
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // read returns -1 at the end of the stream, which ends the copy.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void pagePrintsTheLinkAndTheServletAnswersItWithPdf() throws Exception {
        String page = new String(get("/index.jsp"), "UTF-8");
        String link = "/report?report=reports%2Fsample.xml&region=North&enabled=true";
        assertTrue(page, page.contains("href=\"" + link + "\""));
        PdfReader pdf = new PdfReader(get(link));
        // Two PDF pages, matching the two pages the sample computes for North.
        assertEquals(2, pdf.getNumberOfPages());
    }

    @Test
    public void filterReDecodesParameters() throws Exception {
        CharacterEncodingFilter filter = new CharacterEncodingFilter();
        filter.init(proxy(FilterConfig.class, Collections.singletonMap("getInitParameter",
                Collections.singletonMap("encoding", "ISO-8859-1"))));
        // UTF-8 bytes that the container decoded as ISO-8859-1
        String latin = new String("Süd".getBytes("UTF-8"), "ISO-8859-1");
        Map answers = new HashMap();
        answers.put("getParameter", Collections.singletonMap("region", latin));
        answers.put("getParameterValues", Collections.singletonMap("region", new String[] {latin, "x"}));
        final ServletRequest[] seen = new ServletRequest[1];
        // No response is needed; the chain lambda captures the request the filter passes on.
        filter.doFilter(proxy(HttpServletRequest.class, answers), null, (request, response) -> seen[0] = request);
        // Both single and multi-value reads come back as Süd; the plain x is unchanged.
        assertEquals("Süd", seen[0].getParameter("region"));
        assertArrayEquals(new String[] {"Süd", "x"}, seen[0].getParameterValues("region"));
    }

    @Test
    public void requestParamsLeaveOutReservedNamesAndPreferTheAttribute() {
        Map answers = new HashMap();
        // The empty name is among the parameter names but is left out of the result.
        answers.put("getParameterNames", Collections.enumeration(java.util.Arrays.asList("region", "")));
        answers.put("getParameter", Collections.singletonMap("region", "North"));
        assertEquals(Collections.singletonMap("region", "North"),
                ReportConfig.getRequestParams(proxy(HttpServletRequest.class, answers)));
        Map attribute = new HashMap();
        attribute.put("year", "2026");
        attribute.put("", "reserved");
        // Once getAttribute("") answers a map, the expected result has year alone, with that map's
        // own empty key dropped as well.
        answers.put("getAttribute", Collections.singletonMap("", attribute));
        assertEquals(Collections.singletonMap("year", "2026"),
                ReportConfig.getRequestParams(proxy(HttpServletRequest.class, answers)));
    }

    @Test
    public void dataSourcesAreLookedUpOverJndiWithTheirXmlInfo() {
        DataSourceConfig config = new DataSourceConfig();
        config.setName("default");
        // Names, values and types are parallel arrays, matched by position.
        config.setParamNames(new String[] {"city", "zip"});
        config.setParamValues(new String[] {"Paris", "75001"});
        config.setParamTypes(new String[] {"string", "int"});
        LookupDataSourceFactory factory = new LookupDataSourceFactory(new DataSourceConfig[] {config});
        ReportDataSource source = factory.getDefaultDataSource();
        // The name default reaches the Factory's JNDI entry, and the stub connection comes back
        // unchanged.
        assertSame(connection, factory.getDataSource("default").getConnection());
        assertSame(connection, source.getConnection());
        // For zip the info is its type then its value; a name not configured gives null.
        assertArrayEquals(new String[] {"int", "75001"}, source.getXmlInfo("zip"));
        assertEquals(null, source.getXmlInfo("street"));
    }
}
