/*
 * Shared base for the workout builder's RecyclerView rows. It holds the ImageViewUtils that
 * subclasses use to create and refresh their React image views. Every subclass must implement
 * bind, which fills a reused row from a bridged item map.
 */
package com.alremex.workoutBuilder.items;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReadableMap;
import com.alremex.widgets.ImageViewUtils;
import com.alremex.workoutBuilder.ItemClickFactory;

public abstract class WorkoutItemViewHolder extends RecyclerView.ViewHolder {

  protected final ImageViewUtils imageViewUtils;

  WorkoutItemViewHolder(View itemView, ImageViewUtils imageViewUtils) {
    super(itemView);
    this.imageViewUtils = imageViewUtils;
  }

  public abstract void bind(ReadableMap item, ItemClickFactory clickFactory, boolean selectable, Resources r);
}
