package LanreNia;

import java.util.Hashtable;

/**
 * Access to the raw tables that the handler keeps its connections in.
 */
class MapUtils {

    @SuppressWarnings("unchecked")
    static void put(Hashtable table, Object key, Object value) {
        table.put(key, value);
    }

    static Object get(Hashtable table, Object key) {
        return table.get(key);
    }
}
