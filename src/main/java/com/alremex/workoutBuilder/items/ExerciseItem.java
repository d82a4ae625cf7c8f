/*
 * Fills one standalone exercise row from a bridged item map: a title, "duration", "rest" and
 * "target" buttons, a divider between duration and target, a side label, an exercise image and a
 * selection state image. The constructor finds views once, sizes the duration column for the
 * system font scale, and creates the image views. bind refreshes every view, since holders are
 * reused. Each tappable part sends a map of position, action type and item copy through the
 * ItemClickFactory. setSelectable controls the hit area, and bind refreshes the state image only
 * while that area is visible.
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
import com.alremex.Utils;
import com.alremex.widgets.ImageViewUtils;
import com.alremex.workoutBuilder.ItemClickFactory;

public class ExerciseItem extends GroupItemViewHolder {

  private final Typeface font;
  private final View xDivider;
  private final View imageContainer;
  private final View selectedContainer;
  private final ReactImageView exerciseImage;
  private final ReactImageView stateImage;
  private final TextView title;
  private final TextView duration;
  private final TextView target;
  private final TextView rest;
  private final TextView side;
  private final View hitContainer;
  private final int defaultBackground;

  public ExerciseItem(View itemView, ImageViewUtils imageViewUtils) {
    super(itemView, imageViewUtils);
    font = Typeface.createFromAsset(
        itemView.getContext().getAssets(), "fonts/BrandonText-Regular.otf");

    selectedContainer = itemView.findViewById(R.id.stateContainer);
    stateImage = imageViewUtils.imageView((ViewGroup) selectedContainer);
    imageContainer = itemView.findViewById(R.id.imageContainer);
    hitContainer = itemView.findViewById(R.id.hitContainer);
    defaultBackground = Color.parseColor("#aeaeae");
    imageContainer.setBackgroundColor(defaultBackground);
    exerciseImage = imageViewUtils.imageView((ViewGroup) imageContainer);
    title = itemView.findViewById(R.id.title);
    title.setTypeface(font);

    duration = itemView.findViewById(R.id.duration);
    duration.setTypeface(font);
    // The width comes from the system font scale rather than the view's context. A scale above
    // 1.0, such as 1.15, gives 62dp, and otherwise 46dp is used; either value is converted to
    // pixels with the system display metrics.
    float rate = Resources.getSystem().getConfiguration().fontScale;
    ViewGroup.LayoutParams lp = duration.getLayoutParams();
    int width = rate > 1.0 ? 62 : 46;
    lp.width = Utils.dpToPixel(width, Resources.getSystem().getDisplayMetrics());
    duration.setLayoutParams(lp);


    target = itemView.findViewById(R.id.target);
    target.setTypeface(font);

    rest = itemView.findViewById(R.id.rest);
    // The icon is drawn to the left of the text, and updateRestButton adds a leading space to
    // separate the two.
    rest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inline_rest, 0, 0, 0);

    side = itemView.findViewById(R.id.side);
    xDivider = itemView.findViewById(R.id.xDivider);
    rest.setTypeface(font);
  }

  public void bind(ReadableMap item, ItemClickFactory clickFactory, boolean show, Resources r) {
    title.setText(ReadableMapUtils.getString(item, "title", ""));

    // The position is captured once, so every listener built in this bind reports the same value.
    final int position = position();
    // A missing decorator map becomes an empty one, which updateButton shows as a visible, enabled
    // button with empty text.
    ReadableMap duration = ReadableMapUtils.getMap(item, "duration", Arguments.createMap());
    updateButton(item, clickFactory, position, duration, this.duration);

    ReadableMap rest = ReadableMapUtils.getMap(item, "rest", Arguments.createMap());
    updateRestButton(item, clickFactory, position, rest, this.rest);

    ReadableMap target = ReadableMapUtils.getMap(item, "target", Arguments.createMap());
    updateButton(item, clickFactory, position, target, this.target);

    // The divider uses the raw maps, so it follows the "hidden" flags and not the views' current
    // state.
    updateXDivider(duration, target);
    updateSide(item);

    boolean isRest = ReadableMapUtils.getString(item, "type", "").equals("rest");
    // Rest items get a transparent background, and all other types reset to the default so a
    // reused holder doesn't keep the wrong color.
    imageContainer.setBackgroundColor(isRest ? Color.TRANSPARENT : defaultBackground);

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

  private void updateXDivider(ReadableMap duration, ReadableMap target) {
    // If either side is hidden, the divider becomes INVISIBLE; it keeps its space, so the row
    // layout doesn't shift.
    boolean hidden = ReadableMapUtils.getBool(duration, "hidden", false)
        || ReadableMapUtils.getBool(target, "hidden", false);

    xDivider.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * updateButton handles visibility, enabled state and the listener first. The text is then
   * rewritten with a leading space, so "30s" shows as " 30s". A hidden button keeps the empty text
   * that updateButton set.
   */
  private void updateRestButton(ReadableMap item, ItemClickFactory clickFactory, int position, ReadableMap decorator, TextView view) {
    updateButton(item, clickFactory, position, decorator, view);
    if (!ReadableMapUtils.getBool(decorator, "hidden", false)) {
      view.setText(" " + ReadableMapUtils.getString(decorator, "text", ""));
    }
  }


  /**
   * A hidden button is INVISIBLE and disabled; a disabled one stays visible with its text. Only
   * enabled buttons get a fresh listener carrying the decorator's "type" as actionType.
   */
  private void updateButton(ReadableMap item, ItemClickFactory clickFactory, int position, ReadableMap decorator, TextView view) {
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
   * Builds {"position", "actionType", "item"}, with the item merged into a new map for each
   * listener.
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
   * "right" becomes "Right"; a string whose trimmed length is 0 or 1 is fully upper-cased instead.
   */
  private String capitalize(String selectedSide) {
    return selectedSide.trim().length() > 1
      ? selectedSide.substring(0, 1).toUpperCase() + selectedSide.substring(1)
      : selectedSide.toUpperCase();
  }
}
