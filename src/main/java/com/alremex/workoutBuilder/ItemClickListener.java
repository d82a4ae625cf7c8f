/*
 * Forwards a row tap to React as an OnClickEvent, tagged with the list view's id and the row's
 * data map and sent through the view's event dispatcher.
 */
package com.alremex.workoutBuilder;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.alremex.widgets.RNRecyclerView;
import com.alremex.workoutBuilder.event.OnClickEvent;

public class ItemClickListener implements View.OnClickListener {

    private RNRecyclerView recyclerView;
    /**
     * Captured when the row is bound, so a click reports the map the row was bound with.
     */
    private ReadableMap item;

    public ItemClickListener(RNRecyclerView recyclerView, ReadableMap item) {
        this.recyclerView = recyclerView;
        this.item  = item;
    }

    @Override
    public void onClick(View view) {
        this.recyclerView.getEventDispatcher().dispatchEvent(new OnClickEvent(this.recyclerView.getId(), this.item));
    }
}
