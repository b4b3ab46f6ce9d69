package o;

import java.util.LinkedHashMap;

/**
 * Names to names (a plugin's fragment short names to class names), kept in the order they were
 * put.
 */
public class StringMap<K, V> extends LinkedHashMap<K, V> {
}
