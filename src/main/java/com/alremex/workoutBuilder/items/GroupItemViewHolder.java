/*
 * Base for rows that can also appear nested inside a superset; setSelectable lets the parent hide
 * their selection hit area.
 */
package com.alremex.workoutBuilder.items;

import android.view.View;

import com.alremex.widgets.ImageViewUtils;

public abstract class GroupItemViewHolder extends WorkoutItemViewHolder {

  GroupItemViewHolder(View itemView, ImageViewUtils imageViewUtils) {
    super(itemView, imageViewUtils);
  }

  abstract void setSelectable(boolean selectabl);
}
