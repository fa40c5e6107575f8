package bios.report.core.log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The report engine's log. Levels: 0 errors, 1 warnings, 2 information, 3 debug messages.
 */
public class ReportLog
    {
    private static final Logger LOGGER = Logger.getLogger("bios.report");
    /**
     * Indexed by the level number 0 to 3 that setLevel takes, so 3 lets debug (FINE) messages
     * through.
     */
    private static final Level[] LEVELS = {Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE};
    private static Handler handler;

    public static void setLevel(int level)
        {
        // Out-of-range levels are clamped: -1 keeps errors only and 7 acts as 3, debug.
        LOGGER.setLevel(LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))]);
        }

    /**
     * Sends the log to this handler, in place of the one set before.
     */
    public static synchronized void setHandler(Handler newHandler)
        {
        // The previous handler is detached and closed first, so records are not written twice and
        // its file is let go.
        if (handler != null)
            {
            LOGGER.removeHandler(handler);
            handler.close();
            }
        handler = newHandler;
        // The handler takes every record, so only the logger's level decides what is written.
        handler.setLevel(Level.ALL);
        LOGGER.addHandler(handler);
        }

    /**
     * Logs a debug message; with console set it is printed to the console as well.
     */
    public static void debug(String message, boolean console)
        {
        log(Level.FINE, message, console);
        }

    public static void warning(String message, boolean console)
        {
        log(Level.WARNING, message, console);
        }

    private static void log(Level level, String message, boolean console)
        {
        // Checked before anything is written, so the console copy obeys the same level as the log.
        if (!LOGGER.isLoggable(level))
            return;
        LOGGER.log(level, message);
        if (console)
            System.out.println(level + ": " + message);
        }
    }
