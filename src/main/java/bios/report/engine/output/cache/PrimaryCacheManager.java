package bios.report.engine.output.cache;

/**
 * The cache manager the configuration asks for when messages are encrypted; it keeps the hosts
 * as the fallback one does.
 */
public class PrimaryCacheManager extends FallbackCacheManager {
}
