/*
 * Holds the list view once so that each bound row can get its own click listener carrying that
 * row's data map.
 */
package com.alremex.workoutBuilder;

import com.facebook.react.bridge.ReadableMap;
import com.alremex.widgets.RNRecyclerView;

public class ItemClickFactory {

    private RNRecyclerView recyclerView;

    ItemClickFactory(RNRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public ItemClickListener buildWith(ReadableMap item) {
        return new ItemClickListener(this.recyclerView, item);
    }
}
