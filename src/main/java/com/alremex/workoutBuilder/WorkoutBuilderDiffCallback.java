/*
 * Tells DiffUtil how two snapshots of workout rows relate. Rows match by their listTrackingId
 * string, and matched rows count as unchanged only if their visible fields are equal. Supersets
 * compare their exercises array, state image uri and divider color; all other rows compare their
 * exercise map and state image uri. The position-based overrides look up the two maps and pass
 * them to the map-based overloads.
 */
package com.alremex.workoutBuilder;

import androidx.recyclerview.widget.DiffUtil;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.alremex.ReadableMapUtils;

import java.util.List;

public class WorkoutBuilderDiffCallback extends DiffUtil.Callback {

    /**
     * These are the references the caller passed, not copies; the adapter passes its live data
     * list as oldList, so neither list may change while calculateDiff runs.
     */
    private final List<ReadableMap> oldList;
    private final List<ReadableMap> newList;

    public WorkoutBuilderDiffCallback(List<ReadableMap> oldList, List<ReadableMap> newList) {

        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    /**
     * Called by the DiffUtil to decide whether two object represent the same Item.
     * <p>
     * For example, if your items have unique ids, this method should check their id equality.
     *
     * @param oldItemPosition The position of the item in the old list
     * @param newItemPosition The position of the item in the new list
     * @return True if the two items represent the same object or False if they are different.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
    }

    /**
     * Called by the DiffUtil when it wants to check whether two items have the same data.
     * DiffUtil uses this information to detect if the contents of an item has changed.
     * <p>
     * DiffUtil uses this method to check equality instead of {@link Object#equals(Object)}
     * so that you can change its behavior depending on your UI.
     * For example, if you are using DiffUtil with a
     * {@link androidx.recyclerview.widget.RecyclerView.Adapter RecyclerView.Adapter}, you should
     * return whether the items' visual representations are the same.
     * <p>
     * This method is called only if {@link #areItemsTheSame(int, int)} returns
     * {@code true} for these items.
     *
     * @param oldItemPosition The position of the item in the old list
     * @param newItemPosition The position of the item in the new list which replaces the
     *                        oldItem
     * @return True if the contents of the items are the same or false if they are different.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return this.areContentsTheSame(this.oldList.get(oldItemPosition), this.newList.get(newItemPosition));
    }

    /**
     * Because rows match by listTrackingId, a row whose position changes but whose id stays the
     * same counts as a move, not as a removal plus an insertion.
     */
    public boolean areItemsTheSame(ReadableMap oldItem, ReadableMap newItem) {
        String oldId = oldItem.getString("listTrackingId"),
                newId = newItem.getString("listTrackingId");
        return oldId.equals(newId);
    }

    public boolean areContentsTheSame(ReadableMap oldItem, ReadableMap newItem) {
        // The superset branch runs only when both rows are supersets; if just one of them is, the
        // else branch reads "exercise" from both.
        if (this.isSuperset(oldItem) && this.isSuperset(newItem)) {

            ReadableArray oldSuperSetExercise = this.getSuperSetExercise(oldItem),
                    newSuperSetExercise = this.getSuperSetExercise(newItem);

            // toArrayList and toHashMap turn the React structures into plain Java collections, so
            // equals compares their nested values.
            return oldSuperSetExercise.toArrayList().equals(newSuperSetExercise.toArrayList())
                    && this.getStateUri(oldItem).equals(this.getStateUri(newItem))
                    && this.dividerColor(oldItem).equals(this.dividerColor(newItem));
        } else {
            ReadableMap oldExercise = oldItem.getMap("exercise"),
                    newExercise = newItem.getMap("exercise");

            return oldExercise.toHashMap().equals(newExercise.toHashMap())
                    && this.getStateUri(oldItem).equals(this.getStateUri(newItem));
        }
    }

    private String dividerColor(ReadableMap item) {
        // A missing dividerColor reads as the same default for every row, so two rows that both
        // lack it compare equal on this field.
        return ReadableMapUtils.getString(item, "dividerColor", "");
    }

    private boolean isSuperset(ReadableMap item) {
        return item.getString("type").equals("superset");
    }

    private String getStateUri(ReadableMap item) {
        // Reads stateSource.src[0].uri; only the first source entry affects the comparison.
        return item.getMap("stateSource").getArray("src").getMap(0).getString("uri");
    }

    private ReadableArray getSuperSetExercise(ReadableMap item) {
        return item.getArray("exercises");
    }
}
