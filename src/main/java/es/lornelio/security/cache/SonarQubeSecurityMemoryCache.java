/*
 * In-memory cache backed by two ConcurrentHashMaps, one for arbitrary objects and one for string
 * lists; the two stores are cleared, sized and searched separately. Adding a string list under an
 * existing key combines it with the list already stored there rather than replacing it.
 */
package es.lornelio.security.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class SonarQubeSecurityMemoryCache implements SonarQubeSecurityCache {

    private static final Logger LOG = Loggers.get(SonarQubeSecurityMemoryCache.class);

    /**
     * containsProperty, size and clear act only on this map and never on stringListCache.
     */
    private final ConcurrentHashMap<String, Object> cache;

    private final ConcurrentHashMap<String, List<String>> stringListCache;

    public SonarQubeSecurityMemoryCache() {
        this.cache = new ConcurrentHashMap<>();
        this.stringListCache = new ConcurrentHashMap<>();
    }

    @Override
    public void add(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so a null argument is logged and ignored
        // rather than stored.
        if(Objects.nonNull(key) && Objects.nonNull(value)) {
            this.cache.put(key,value);
            LOG.debug("Object added to cache with key {}", key);
        } else {
            LOG.debug("All arguments are required");
        }
    }

    @Override
    public void remove(String key) {
        LOG.debug("Removing cache object {}", key);
        this.cache.remove(key);
        LOG.debug("Cache object {} removed successfully", key);
    }

    @Override
    public Object get(String key) {
        return this.cache.get(key);
    }

    @Override
    public void clear() {
        this.cache.clear();
    }

    @Override
    public long size() {
        return this.cache.size();
    }

    @Override
    public boolean containsProperty(String propertyKey) {
        return this.cache.containsKey(propertyKey);
    }

    @Override
    public List<String> getStringList(String key){
        // A missing key returns a fresh empty list that is not stored, so adding to it does not
        // change the cache; a present key returns the stored list itself.
        return this.stringListCache.getOrDefault(key, new ArrayList<>());
    }

    @Override
    public void addStringListToCache(String key, List<String> stringList) {
        // On an existing key, the old entries are appended to the new list and the new list is
        // stored; for example, cached ["a"] plus ["b"] gives ["b","a"], and duplicates stay, so
        // ["a"] plus ["a"] gives ["a","a"].
        this.stringListCache.merge(key, stringList, (cachedList, newList) -> {
            // Skips the copy when the same list object is added again, because addAll of a list
            // into itself would double it.
            if(cachedList != newList){
                newList.addAll(cachedList);
            }
            return newList;
        });
        LOG.debug("String list added to cache with key {}", key);
    }

    @Override
    public void removeStringListFromCache(String key) {
        LOG.debug("Removing String list cache {}", key);
        this.stringListCache.remove(key);
        LOG.debug("String list cache {} removed successfully", key);
    }

    @Override
    public void clearStringListCache() {
        this.stringListCache.clear();
    }

    @Override
    public boolean stringListCacheContainsProperty(String propertyKey) {
        return this.stringListCache.containsKey(propertyKey);
    }
}
