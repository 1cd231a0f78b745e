// Stand-in for the platform's DistributeSessionlessCache: the distributed cache, in memory: hashes (field to value) by key.
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DistributeSessionlessCache {
    private final Map<String, Map<String, String>> hashes = new LinkedHashMap<>();

    /** The fields and values of one hash (empty when the key holds nothing). */
    public Map<String, String> getAll(String type) {
        return new LinkedHashMap<>(hashes.getOrDefault(type, Map.of()));
    }

    public void put(String type, String key, String value) {
        hashes.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(key, value);
    }

    public void remove(String type, String key) {
        Map<String, String> hash = hashes.get(type);
        if (hash != null) {
            hash.remove(key);
            if (hash.isEmpty()) {
                hashes.remove(type);
            }
        }
    }

    /** The keys that begin with the prefix. */
    public Set<String> keys(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : hashes.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    public String get(String type, String key) {
        return hashes.getOrDefault(type, Map.of()).get(key);
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public Map<String, String> get(String type, String[] keys) {
        Map<String, String> found = new LinkedHashMap<>();
        for (String key : keys) {
            found.put(key, get(type, key));
        }
        return found;
    }
}
