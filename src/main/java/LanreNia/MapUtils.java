package LanreNia;

import java.util.Hashtable;

/**
 * Access to the tables that the handler keeps its connections in.
 */
class MapUtils {

    static <K, V> void put(Hashtable<K, V> table, K key, V value) {
        table.put(key, value);
    }

    static <K, V> V get(Hashtable<K, V> table, K key) {
        return table.get(key);
    }
}
