/*
 * Fills a rest row from a bridged item map: a title, an optional "duration" button, an image, and
 * a selection state image in a hit area. The constructor finds the views and creates both image
 * views once, and bind refreshes them for each item because holders are reused. Every tappable
 * part sends a map of adapter position, action type and item copy through the ItemClickFactory.
 * setSelectable shows or hides the hit area, and bind refreshes the state image only while the
 * area is visible.
 */
package com.alremex.workoutBuilder.items;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.views.image.ReactImageView;
import com.alremex.R;
import com.alremex.ReadableMapUtils;
import com.alremex.widgets.ImageViewUtils;
import com.alremex.workoutBuilder.ItemClickFactory;

public class RestItem extends GroupItemViewHolder {

  private final Typeface font;
  private final View imageContainer;
  private final View selectedContainer;
  private final ReactImageView exerciseImage;
  private final ReactImageView stateImage;
  private final TextView title;
  private final TextView duration;
  private final TextView side;
  private final View hitContainer;
  private final int defaultBackground;

  public RestItem(View itemView, ImageViewUtils imageViewUtils) {
    super(itemView, imageViewUtils);
    font = Typeface.createFromAsset(
        itemView.getContext().getAssets(), "fonts/BrandonText-Regular.otf");

    selectedContainer = itemView.findViewById(R.id.stateContainer);
    stateImage = imageViewUtils.imageView((ViewGroup) selectedContainer);
    imageContainer = itemView.findViewById(R.id.imageContainer);
    hitContainer = itemView.findViewById(R.id.hitContainer);
    // bind uses this color to reset non-rest items; an item whose "type" is "rest" gets a
    // transparent background instead.
    defaultBackground = Color.parseColor("#aeaeae");
    imageContainer.setBackgroundColor(defaultBackground);
    exerciseImage = imageViewUtils.imageView((ViewGroup) imageContainer);
    title = itemView.findViewById(R.id.title);
    title.setTypeface(font);

    duration = itemView.findViewById(R.id.duration);
    duration.setTypeface(font);

    side = itemView.findViewById(R.id.side);
  }

  public void bind(ReadableMap item, ItemClickFactory clickFactory, boolean selectable, Resources r) {
    title.setText(ReadableMapUtils.getString(item, "title", ""));

    // The position is read once and shared by every listener built in this bind.
    final int position = position();
    // A missing "duration" becomes an empty map, giving a visible, enabled button with empty text
    // and actionType "".
    ReadableMap duration = ReadableMapUtils.getMap(item, "duration", Arguments.createMap());
    updateButton(item, clickFactory, r, position, duration, this.duration);

    boolean isRest = ReadableMapUtils.getString(item, "type", "").equals("rest");
    imageContainer.setBackgroundColor(isRest ? Color.TRANSPARENT : defaultBackground);

    // This is skipped when the holder was made unselectable, as SupersetItem does for its nested
    // children.
    if (hitContainer.getVisibility() != View.GONE) {
      imageViewUtils.updateProperties(stateImage, item.getMap("stateSource"));
    }
    hitContainer.setOnClickListener(clickFactory.buildWith(buildEvent(item, "select", position)));

    imageViewUtils.updateProperties(exerciseImage, item.getMap("imageSource"));
    exerciseImage.setOnClickListener(clickFactory.buildWith(buildEvent(item, "openExercise", position)));
  }

  /**
   * hidden means INVISIBLE with cleared text and no clicks; disabled keeps the text visible but
   * turns clicks off. A new listener is attached only when the button is neither hidden nor
   * disabled.
   */
  private void updateButton(ReadableMap item, ItemClickFactory clickFactory, Resources r, int position, ReadableMap decorator, TextView view) {
    boolean hidden = ReadableMapUtils.getBool(decorator, "hidden", false);
    view.setText(hidden ? "" : ReadableMapUtils.getString(decorator, "text", ""));
    boolean disabled = ReadableMapUtils.getBool(decorator, "disabled", false);
    boolean enabled = !hidden && !disabled;
    view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

    if (enabled) {
      view.setOnClickListener(clickFactory.buildWith(buildEvent(item,
          ReadableMapUtils.getString(decorator, "type", ""), position)));
    }

    view.setEnabled(enabled);
  }

  /**
   * The payload holds the position, the action type and a fresh copy of the item under "item".
   */
  private WritableMap buildEvent(ReadableMap item, String type, int position) {
    WritableMap map = Arguments
        .createMap();
    map.putInt("position", position);
    map.putString("actionType", type);
    WritableMap data = Arguments
        .createMap();
    data.merge(item);
    map.putMap("item", data);
    return map;
  }

  @Override
  void setSelectable(boolean selectable) {
    // GONE removes the hit area from layout entirely, and bind checks for exactly that state.
    hitContainer.setVisibility(selectable ? View.VISIBLE : View.GONE);
  }

  private String capitalize(String selectedSide) {
    return selectedSide.trim().length() > 1
        ? selectedSide.substring(0, 1).toUpperCase() + selectedSide.substring(1)
        : selectedSide.toUpperCase();
  }
}
