/*
 * Lazily creates one shared in-memory cache on the first call and returns that same object after
 * that; synchronized stops concurrent first calls from creating two instances.
 */
package es.lornelio.security.cache;

import java.util.Objects;

public class SonarQubeSecurityCacheManager {

    private static SonarQubeSecurityCache cacheInstance = null;

    private SonarQubeSecurityCacheManager() {
        //Do nothing here
    }

    public static synchronized SonarQubeSecurityCache getCacheInstance() {
        if(Objects.isNull(cacheInstance)) {
            cacheInstance = getMemoryCacheInstance();
        }
        return cacheInstance;
    }

    private static SonarQubeSecurityMemoryCache getMemoryCacheInstance() {
        return new SonarQubeSecurityMemoryCache();
    }
}
