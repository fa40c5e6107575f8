package bios.report.core.log;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

/**
 * Writes the report log to a file, rotating through count files of at most a megabyte each.
 */
public class RptFileHandler extends FileHandler
    {
    public RptFileHandler(String path, int count) throws IOException
        {
        // Each file holds at most 1 MiB, and a count below 1 is raised to 1. Append mode keeps
        // earlier entries across restarts.
        super(fileOnly(path), 1024 * 1024, Math.max(count, 1), true);
        // FileHandler would otherwise write XML records; SimpleFormatter gives plain text lines.
        setFormatter(new SimpleFormatter());
        }

    // A folder is no log file: refused before the lock file is made beside it
    private static String fileOnly(String path) throws IOException
        {
        if (path == null || new File(path).isDirectory())
            throw new IOException("Not a log file: " + path);
        return path;
        }
    }
