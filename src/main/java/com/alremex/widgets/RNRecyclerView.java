/*
 * The RecyclerView behind a React view; its events reach JavaScript through the event dispatcher
 * of the UI manager that owns the view's tag.
 */
package com.alremex.widgets;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;

public class RNRecyclerView extends RecyclerView {

    public RNRecyclerView(ThemedReactContext reactContext) {
        super(reactContext);
    }

    public EventDispatcher getEventDispatcher() {
        return UIManagerHelper.getEventDispatcherForReactTag((ReactContext) getContext(), getId());
    }
}
