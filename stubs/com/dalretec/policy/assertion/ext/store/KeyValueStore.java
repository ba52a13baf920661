/* Stand-in for the policy gateway SDK type of this name (the host SDK cannot be had here): the members this plug-in uses. */
package com.dalretec.policy.assertion.ext.store;

import java.util.Map;

public interface KeyValueStore {
    byte[] get(String key);

    /** Saves a new key or updates an existing one. */
    void saveOrUpdate(String key, byte[] value);

    void delete(String key);

    Map<String, byte[]> findAllWithKeyPrefix(String keyPrefix);
}
