/*
 * Exposes a draggable workout list to React under the name TRWorkoutBuilder. createViewInstance
 * builds an RNRecyclerView with the adapter, a vertical linear layout and an ItemTouchHelper that
 * reorders rows on long press; when a drag ends, a single onMovedItem event reports the start and
 * end positions. The data prop goes to the adapter's diffing setData. contentPadding goes to a
 * padding decorator kept at index 0, and initialIndex scrolls the list once it is set.
 */
package com.alremex.workoutBuilder;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.alremex.ReadableMapUtils;
import com.alremex.Utils;
import com.alremex.widgets.RNRecyclerView;
import com.alremex.workoutBuilder.event.MoveItemEvent;

import java.util.Map;

import javax.annotation.Nonnull;

public class WorkoutBuilderManager extends SimpleViewManager<RecyclerView> {
    public static final String REACT_CLASS = "TRWorkoutBuilder";
    private static final String TAG = "WorkoutBuilderManager";

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nonnull
    @Override
    protected RecyclerView createViewInstance(@Nonnull ThemedReactContext reactContext) {

        RNRecyclerView recyclerView = new RNRecyclerView(reactContext);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        WorkoutBuilderAdapter adapter = new WorkoutBuilderAdapter(reactContext, recyclerView);

        ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
            // Drag state shared across callbacks: initialIndex is where the current drag started,
            // finalIndex is the latest target, and -1 means no drag is in progress.
            int initialIndex = -1;
            int finalIndex = -1;

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // A drag that returns to where it began, for example 2 to 4 and back to 2, sends
                // no event; resetting both fields to -1 prepares for the next drag.
                if (initialIndex != finalIndex) {
                    MoveItemEvent event = new MoveItemEvent(recyclerView.getId(), initialIndex, finalIndex);
                    ((RNRecyclerView) recyclerView).getEventDispatcher().dispatchEvent(event);
                }
                initialIndex = -1;
                finalIndex = -1;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only up and down drag directions are allowed, with no swipe directions, which
                // matches isItemViewSwipeEnabled returning false.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // These locals shadow the fields. Only the first onMove of a drag records the
                // start, while every call updates the end; moves 1→2 then 2→3 leave initialIndex 1
                // and finalIndex 3.
                int initialIndex = source.getAdapterPosition();
                int finalIndex = target.getAdapterPosition();

                if (this.initialIndex == -1) {
                    this.initialIndex = initialIndex;
                }

                this.finalIndex = finalIndex;

                // The adapter list is reordered at once so rows follow the finger; React learns
                // only the net move, in clearView.
                adapter.onItemMove(initialIndex, finalIndex);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }
        };

        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(reactContext));

        touchHelper.attachToRecyclerView(recyclerView);

        return recyclerView;
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps native event names to the React props that receive them: onMovedItem comes from
        // drags, onItemClick from row taps.
        return MapBuilder.of(
                "onMovedItem", MapBuilder.of("registrationName", "onMovedItem"),
                "onItemClick", MapBuilder.of("registrationName", "onItemClick")
        );
    }

    @ReactProp(name = "data")
    public void setData(RecyclerView recyclerView, ReadableArray data) {
        WorkoutBuilderAdapter adapter = (WorkoutBuilderAdapter) recyclerView.getAdapter();
        adapter.setData(data);
    }

    @ReactProp(name = "contentPadding")
    public void setContentPadding(RecyclerView recyclerView, ReadableMap padding) {
        // A decorator is added only when index 0 does not already hold one, and it is always
        // inserted at index 0. The view's own pixel padding and clipToPadding(false) are set only
        // in this branch, so content scrolls into the padded area.
        if (recyclerView.getItemDecorationCount() == 0 || !(recyclerView.getItemDecorationAt(0) instanceof ContentPaddingDecorator)) {
            recyclerView.addItemDecoration(new ContentPaddingDecorator(padding), 0);
            recyclerView.setClipToPadding(false);

            DisplayMetrics metrics = recyclerView.getContext().getResources().getDisplayMetrics();
            int bottom = Utils.dpToPixel(ReadableMapUtils.getInt(padding, "bottom", 0), metrics);
            int top = Utils.dpToPixel(ReadableMapUtils.getInt(padding, "top", 0), metrics);
            int left = Utils.dpToPixel(ReadableMapUtils.getInt(padding, "left", 0), metrics);
            int right = Utils.dpToPixel(ReadableMapUtils.getInt(padding, "right", 0), metrics);
            recyclerView.setPadding(left, top, right, bottom);
        }

        // Reads the decorator back from index 0, where the branch above puts it; updating it
        // changes the per-item offsets on the next layout.
        ContentPaddingDecorator contentPaddingDecorator = (ContentPaddingDecorator) recyclerView.getItemDecorationAt(0);
        contentPaddingDecorator.setPadding(padding);
    }

    @ReactProp(name = "initialIndex")
    public void setInitialIndex(RecyclerView recyclerView, int initialIndex) {
        // -1 means no starting position; any other value jumps there with scrollToPosition,
        // without animation.
        if (initialIndex == -1) {
            return;
        }
        recyclerView.scrollToPosition(initialIndex);
    }

    @Override
    public void receiveCommand(RecyclerView recyclerView, int commandId, ReadableArray args) {
        // No commands are handled here; every command goes to the superclass.
        super.receiveCommand(recyclerView, commandId, args);
    }
}
