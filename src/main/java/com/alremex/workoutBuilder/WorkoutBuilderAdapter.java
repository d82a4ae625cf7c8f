/*
 * Feeds workout rows, held as React maps, into a RecyclerView. setData diffs the incoming array
 * against the current list and sends only the minimal updates. getItemViewType sorts each map into
 * one of four view types, and onCreateViewHolder inflates the matching layout and holder.
 * onBindViewHolder hands the holder its map, a click factory and the resources. onItemMove
 * reorders the list in place during drags.
 */
package com.alremex.workoutBuilder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.image.ReactImageManager;
import com.alremex.R;
import com.alremex.widgets.ConvertUtils;
import com.alremex.widgets.ImageViewUtils;
import com.alremex.widgets.RNRecyclerView;
import com.alremex.workoutBuilder.items.CircuitExerciseItem;
import com.alremex.workoutBuilder.items.ExerciseItem;
import com.alremex.workoutBuilder.items.RestItem;
import com.alremex.workoutBuilder.items.SupersetItem;
import com.alremex.workoutBuilder.items.WorkoutItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkoutBuilderAdapter extends RecyclerView.Adapter<WorkoutItemViewHolder> {
    /**
     * View type ids, returned by getItemType and matched in onCreateViewHolder; any unknown type
     * falls back to the exercise layout.
     */
    public static final int EXERCISE = 0;
    public static final int SUPERSET = 1;
    public static final int REST = 2;
    public static final int CIRCUIT_EXERCISE = 3;
    private ThemedReactContext context;
    private RNRecyclerView recyclerView;
    private final ImageViewUtils imageViewUtils;
    private final ReactImageManager imageManager;
    /**
     * The adapter owns this list: setData replaces its contents but keeps the same list object,
     * and onItemMove swaps entries inside it.
     */
    private List<ReadableMap> data = new ArrayList<>();
    private static final String TAG = "WorkoutBuilderAdapter";

    WorkoutBuilderAdapter(ThemedReactContext context, RNRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.imageManager = new ReactImageManager();
        this.imageViewUtils = new ImageViewUtils(context, imageManager);
    }

    public static boolean isRest(ReadableMap item) {
        String type = item.getString("type");
        return "rest".equals(type);
    }

    /**
     * The order of the checks decides overlaps: type "superset" wins over any workoutType, and an
     * interval workout is shown as a plain exercise even if its type is "rest". A map with type
     * "rest" and no workoutType gives REST.
     */
    public static int getItemType(ReadableMap item) {
        if (isSuperSet(item)) {
            return SUPERSET;
        } else if (isIntervalWorkout(item)) {
            return EXERCISE;
        } else if (isRest(item)) {
            return REST;
        } else if (isCircuitWorkout(item)) {
            return CIRCUIT_EXERCISE;
        } else {
            return EXERCISE;
        }
    }

    public static boolean isSuperSet(ReadableMap item) {
        String type = item.getString("type");
        return "superset".equals(type);
    }

    public static boolean isCircuitWorkout(ReadableMap item) {
        // hasKey is checked before getString, so a map without workoutType counts as not circuit.
        return item.hasKey("workoutType") &&  "workoutCircuit".equals(item.getString("workoutType"));
    }

    public static boolean isIntervalWorkout(ReadableMap item) {
        return item.hasKey("workoutType") &&  "workoutInterval".equals(item.getString("workoutType"));
    }

    @Override
    public WorkoutItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WorkoutItemViewHolder holder;

        switch (viewType) {
            case SUPERSET:
                View supersetView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.workout_builder_superset, parent, false);
                holder = new SupersetItem(supersetView, imageViewUtils, context);
                break;
            case REST:
                View restView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.workout_builder_rest, parent, false);
                holder = new RestItem(restView, imageViewUtils);
                break;
            case CIRCUIT_EXERCISE:
                View circuitView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.workout_builder_circuit_exercise, parent, false);
                holder = new CircuitExerciseItem(circuitView, imageViewUtils);
                break;
            case EXERCISE:
            default:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.workout_builder_exercise, parent, false);
                holder = new ExerciseItem(v, imageViewUtils);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(WorkoutItemViewHolder holder, int position) {
        // A new ItemClickFactory is built on every bind, and it only wraps the list view.
        holder.bind(data.get(position), new ItemClickFactory(this.recyclerView), showDivider(position), this.context.getResources());
    }

    /**
     * Called for each step of a drag; a swap keeps the list size the same, and notifyItemMoved
     * keeps the on-screen order in step with data.
     */
    public void onItemMove(int initialPosition, int finalPosition) {
        Collections.swap(this.data, initialPosition, finalPosition);
        notifyItemMoved(initialPosition, finalPosition);
    }

    /**
     * Always returns false, so every bind receives false for the divider.
     */
    public boolean showDivider(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(this.data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ReadableArray list) {
        List<ReadableMap> newList = ConvertUtils.readableArrayToList(list);
        WorkoutBuilderDiffCallback workoutBuilderDiffCallback = new WorkoutBuilderDiffCallback(data, newList);
        // calculateDiff runs while data still holds the old rows; the callback keeps this same
        // list object, so clearing data first would compare against an empty old list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(workoutBuilderDiffCallback);
        data.clear();
        data.addAll(newList);
        // Updates go out only after data holds the new rows, so any positions the RecyclerView
        // reads while they are applied match the new list.
        diffResult.dispatchUpdatesTo(this);
    }
}
