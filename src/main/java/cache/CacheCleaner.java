package cache;

import net.HttpClient;

/**
 * Drops the cached server answers, so that new app settings are fetched fresh.
 */
public class CacheCleaner {

    /**
     * Does nothing when no request queue exists yet; otherwise empties that queue's cache.
     */
    public static void clear() {
        if (HttpClient.getQueue() != null) {
            HttpClient.getQueue().getCache().clear();
        }
    }
}
