/*
 * Fills one exercise row inside a circuit from a bridged item map: a title, an optional "target"
 * button, an optional side label, an exercise image and a selection state image. The constructor
 * finds the views once and creates both image views inside their containers, and bind refreshes
 * all of them for each item, since holders are reused. Every tappable part sends a map of adapter
 * position, action type and item copy through the ItemClickFactory. bind reads the hit area's
 * visibility, so setSelectable must run before bind for the state image to be updated.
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

public class CircuitExerciseItem extends GroupItemViewHolder {

  private final Typeface font;
  private final View imageContainer;
  private final View selectedContainer;
  private final ReactImageView exerciseImage;
  private final ReactImageView stateImage;
  private final TextView title;
  private final TextView target;
  private final TextView side;
  private final View hitContainer;
  private final int defaultBackground;

  public CircuitExerciseItem(View itemView, ImageViewUtils imageViewUtils) {
    super(itemView, imageViewUtils);
    font = Typeface.createFromAsset(
        itemView.getContext().getAssets(), "fonts/BrandonText-Regular.otf");

    selectedContainer = itemView.findViewById(R.id.stateContainer);
    stateImage = imageViewUtils.imageView((ViewGroup) selectedContainer);
    imageContainer = itemView.findViewById(R.id.imageContainer);
    hitContainer = itemView.findViewById(R.id.hitContainer);
    // bind restores this color for non-rest items, undoing a transparent background left by an
    // earlier rest item on a reused holder.
    defaultBackground = Color.parseColor("#aeaeae");
    imageContainer.setBackgroundColor(defaultBackground);
    exerciseImage = imageViewUtils.imageView((ViewGroup) imageContainer);
    title = itemView.findViewById(R.id.title);
    title.setTypeface(font);

    target = itemView.findViewById(R.id.target);
    target.setTypeface(font);

    side = itemView.findViewById(R.id.side);
  }

  public void bind(ReadableMap item, ItemClickFactory clickFactory, boolean selectable, Resources r) {
    title.setText(ReadableMapUtils.getString(item, "title", ""));

    // The position is read once and baked into every listener built below, so the listeners keep
    // reporting the position as of this bind.
    final int position = position();
    // A missing "target" falls back to an empty map, which updateButton treats as visible, empty
    // text and enabled, with actionType "".
    ReadableMap target = ReadableMapUtils.getMap(item, "target", Arguments.createMap());
    updateButton(item, clickFactory, r, position, target, this.target);
    updateSide(item);

    boolean isRest = ReadableMapUtils.getString(item, "type", "").equals("rest");
    imageContainer.setBackgroundColor(isRest ? Color.TRANSPARENT : defaultBackground);

    // The state image is refreshed only while the hit area is shown, that is after
    // setSelectable(true).
    if (hitContainer.getVisibility() != View.GONE) {
      imageViewUtils.updateProperties(stateImage, item.getMap("stateSource"));
    }
    hitContainer.setOnClickListener(clickFactory.buildWith(buildEvent(item, "select", position)));

    imageViewUtils.updateProperties(exerciseImage, item.getMap("imageSource"));
    exerciseImage.setOnClickListener(clickFactory.buildWith(buildEvent(item, "openExercise", position)));
  }

  private void updateSide(ReadableMap item) {
    String sideString = ReadableMapUtils.getString(item, "side", null);
    if (sideString == null) {
      side.setText("");
      side.setVisibility(View.GONE);
    } else {
      side.setText(capitalize(sideString));
      side.setVisibility(View.VISIBLE);
    }
  }


  /**
   * hidden clears the text and uses INVISIBLE, so the button keeps its layout space; disabled
   * keeps the text but turns clicks off. For example, {"text":"10 reps","disabled":true} shows "10
   * reps" and gets no new listener.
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
   * The payload is {"position", "actionType", "item"}, where item is a copy of the bound map
   * merged into a new map.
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
    hitContainer.setVisibility(selectable ? View.VISIBLE : View.GONE);
  }

  /**
   * For example, "left" becomes "Left". When the trimmed text has one character or none, the whole
   * string is upper-cased, so "l" becomes "L".
   */
  private String capitalize(String selectedSide) {
    return selectedSide.trim().length() > 1
        ? selectedSide.substring(0, 1).toUpperCase() + selectedSide.substring(1)
        : selectedSide.toUpperCase();
  }
}
