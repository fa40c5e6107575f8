package bios.report.engine.output.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache manager used when no other can be had: it keeps each host's settings until shut down.
 */
public class FallbackCacheManager implements CacheManager {

    /**
     * Linked, so hosts keep the order they were added in; a repeated host replaces its settings
     * but keeps its place.
     */
    private final Map hosts = new LinkedHashMap();

    public void addHost(String host, int maxErrorRetries, int timeToLive, int armTime, boolean singleton,
            String connectString, int connectTimeout, int connectMaxRetries, String[] appKey) {
        // Settings are stored in argument order, and appKey is kept as the same array.
        hosts.put(host, new Object[] {Integer.valueOf(maxErrorRetries), Integer.valueOf(timeToLive),
                Integer.valueOf(armTime), Boolean.valueOf(singleton), connectString,
                Integer.valueOf(connectTimeout), Integer.valueOf(connectMaxRetries), appKey});
    }

    public void shutdown() {
        hosts.clear();
    }
}
