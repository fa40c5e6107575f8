package bios.report.engine.output.cache;

/**
 * Keeps the cache hosts the configuration names.
 */
public interface CacheManager {

    /**
     * One host's settings; in FallbackCacheManager, adding a host again replaces its settings.
     */
    void addHost(String host, int maxErrorRetries, int timeToLive, int armTime, boolean singleton,
            String connectString, int connectTimeout, int connectMaxRetries, String[] appKey);

    void shutdown();
}
