package bios.report.engine.api;

import javax.servlet.ServletContext;

/**
 * What the caller's classes can reach of the web application.
 */
public class UserContext
    {
    /**
     * Static, so one context is shared by every caller in the class loader; null until set.
     */
    private static ServletContext servletContext;

    public static void setServletContext(ServletContext context)
        {
        servletContext = context;
        }

    public static ServletContext getServletContext()
        {
        return servletContext;
        }
    }
