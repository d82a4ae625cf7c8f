/*
 * Base for rows that can also appear nested inside a superset; setSelectable lets the parent hide
 * their selection hit area.
 */
package com.alremex.workoutBuilder.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alremex.widgets.ImageViewUtils;

public abstract class GroupItemViewHolder extends WorkoutItemViewHolder {

  GroupItemViewHolder(View itemView, ImageViewUtils imageViewUtils) {
    super(itemView, imageViewUtils);
  }

  /** Nested rows are never attached to the adapter, so they report their group's position. */
  int groupPosition = RecyclerView.NO_POSITION;

  int position() {
    return groupPosition == RecyclerView.NO_POSITION ? getAdapterPosition() : groupPosition;
  }

  abstract void setSelectable(boolean selectable);
}
