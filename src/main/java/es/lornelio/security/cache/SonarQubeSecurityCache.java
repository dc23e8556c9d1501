/*
 * Contract for a key-value cache with two separate stores: one holds any object and the other
 * holds string lists, each with its own add, remove, lookup and clear methods.
 */
package es.lornelio.security.cache;

import java.util.List;

public interface SonarQubeSecurityCache {

    void add(String key, Object object);

    void remove(String key);

    Object get(String key);

    void clear();

    long size();

    boolean containsProperty(String propertyKey);

    List<String> getStringList(String key);

    void addStringListToCache(String key, List<String> stringList);

    void removeStringListFromCache(String key);

    void clearStringListCache();

    boolean stringListCacheContainsProperty(String propertyKey);
}
