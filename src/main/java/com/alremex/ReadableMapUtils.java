/*
 * Reads optional values from React maps, giving the caller's default when a key is missing or
 * null.
 */
package com.alremex;

import com.facebook.react.bridge.ReadableMap;

public class ReadableMapUtils {

    /**
     * A key counts as present only when it exists and is not JS null, so {size: null} and {} both
     * give the default in every getter below.
     */
    private static boolean has(ReadableMap map, String key) {
        return map.hasKey(key) && !map.isNull(key);
    }

    /**
     * Example: getInt({size: null}, "size", 10) returns 10, while getInt({size: 3}, "size", 10)
     * returns 3.
     */
    public static int getInt(ReadableMap map, String key, int defaultValue) {
        return has(map, key) ? map.getInt(key) : defaultValue;
    }

    public static String getString(ReadableMap map, String key, String defaultValue) {
        return has(map, key) ? map.getString(key) : defaultValue;
    }

    public static boolean getBool(ReadableMap map, String key, boolean defaultValue) {
        return has(map, key) ? map.getBoolean(key) : defaultValue;
    }

    public static ReadableMap getMap(ReadableMap map, String key, ReadableMap defaultValue) {
        return has(map, key) ? map.getMap(key) : defaultValue;
    }
}
