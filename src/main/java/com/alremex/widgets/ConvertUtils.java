/*
 * Copies a React array of maps into a Java list, index by index, keeping the order.
 */
package com.alremex.widgets;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtils {

    public static List<ReadableMap> readableArrayToList(ReadableArray array) {
        List<ReadableMap> list = new ArrayList<>();
        // Each element is read with getMap, so the array is expected to hold only maps.
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getMap(i));
        }
        return list;
    }
}
