/*
 * Fills a group row for a superset or circuit: a label, an "ungroup" action, a rounds button
 * driven by the item's "duration" map, a colored divider, and a selection state image. It then
 * rebuilds the nested rows, choosing a layout and matching holder for each entry of "exercises"
 * through WorkoutBuilderAdapter.getItemType. Each child is made unselectable, bound, and added to
 * exerciseContainer. Child holders are local to the build and report the group's position; only
 * their views and listeners are kept.
 */
package com.alremex.workoutBuilder.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.views.image.ReactImageView;
import com.alremex.R;
import com.alremex.ReadableMapUtils;
import com.alremex.widgets.ImageViewUtils;
import com.alremex.workoutBuilder.ItemClickFactory;
import com.alremex.workoutBuilder.WorkoutBuilderAdapter;

public class SupersetItem extends WorkoutItemViewHolder {

  private final Typeface font;
  private final TextView ungroup;
  private final TextView rounds;
  private final TextView setText;
  private final ViewGroup exerciseContainer;
  private final LayoutInflater layoutInflater;
  private final View superSetDivider;
  private View hitContainer;
  private ReactImageView stateImage;

  public SupersetItem(View itemView, ImageViewUtils imageViewUtils, Context context) {
    super(itemView, imageViewUtils);
    font = Typeface.createFromAsset(
        itemView.getContext().getAssets(), "fonts/BrandonText-Regular.otf");

    // The state image sits in the group's own container, apart from the children's state images.
    stateImage = imageViewUtils.imageView(itemView.findViewById(R.id.supersetStateContainer));

    exerciseContainer = itemView.findViewById(R.id.exerciseContainer);
    layoutInflater = LayoutInflater.from(context);
    ungroup = itemView.findViewById(R.id.ungroup);
    ungroup.setTypeface(font);
    rounds = itemView.findViewById(R.id.rounds);
    rounds.setTypeface(font);
    superSetDivider = itemView.findViewById(R.id.superSetDivider);
    hitContainer = itemView.findViewById(R.id.hitContainer);
    setText = itemView.findViewById(R.id.text);
    setText .setTypeface(font);
  }

  public void bind(ReadableMap item, ItemClickFactory clickFactory, boolean selectable, Resources r) {
    // Unlike the child rows, the group's state image is refreshed on every bind, whatever the hit
    // area's visibility.
    imageViewUtils.updateProperties(stateImage, item.getMap("stateSource"));

    // The group's position is captured for its own events and handed to the children's holders.
    int position = getAdapterPosition();
    hitContainer.setOnClickListener(clickFactory.buildWith(buildEvent(item, "select", position)));
    ReadableArray exercises = item.getArray("exercises");

    ungroup.setOnClickListener(clickFactory.buildWith(buildEvent(item, "ungroup", position)));
    ReadableMap duration = ReadableMapUtils.getMap(item, "duration", Arguments.createMap());
    updateButton(item, clickFactory, r, position, duration, this.rounds);
    // Removing the old children first keeps a reused holder from piling new rows on top of old
    // ones; every bind inflates all children again.
    exerciseContainer.removeAllViews();
    // Items without "dividerColor" fall back to this color. Color.parseColor throws
    // IllegalArgumentException for text it can't parse.
    String dividerColor = ReadableMapUtils.getString(item, "dividerColor", "#f5a623");
    superSetDivider.setBackgroundColor(Color.parseColor(dividerColor));
    String supersetType = ReadableMapUtils.getString(item, "supersetType", "");
    // Only the exact value "circuit" gives "Circuit of "; any other value, including the ""
    // default, gives "Superset of ".
    if ("circuit".equals(supersetType)) {
      setText.setText("Circuit of ");
    } else {
      setText.setText("Superset of ");
    }

    for (int i = 0; i < exercises.size(); i++) {
      exerciseContainer.addView(buildSuperSetItem(clickFactory, r, exercises.getMap(i)));
    }
  }

  /**
   * setSelectable(false) has to come before bind, so the child's hit area is GONE when bind checks
   * it and its state image is left alone.
   */
  private View buildSuperSetItem(ItemClickFactory clickFactory, Resources r, ReadableMap item) {
    int itemType = WorkoutBuilderAdapter.getItemType(item);
    View view = getView(itemType);
    GroupItemViewHolder holder = getHolder(view, itemType);
    holder.setSelectable(false);
    holder.groupPosition = getAdapterPosition();
    holder.bind(item, clickFactory, false, r);
    return view;
  }

  private View inflateLayout(int layoutId) {
    // The container is passed so the child gets matching layout params, but attachToRoot is false
    // because the caller adds the view itself.
    return layoutInflater.inflate(layoutId, exerciseContainer, false);
  }

  /**
   * This must use the same type cases as getHolder: the holder looks up view ids that exist only
   * in its own layout.
   */
  private View getView(int type) {
    switch (type) {
      case WorkoutBuilderAdapter.REST:
        return inflateLayout(R.layout.workout_builder_rest);
      case WorkoutBuilderAdapter.CIRCUIT_EXERCISE:
        return inflateLayout(R.layout.workout_builder_circuit_exercise);
      default:
        return inflateLayout(R.layout.workout_builder_exercise);
    }
  }

  /**
   * REST maps to RestItem, CIRCUIT_EXERCISE to CircuitExerciseItem, and every other value,
   * including unknown ones, to ExerciseItem.
   */
  private GroupItemViewHolder getHolder(View view, int type) {
    switch (type) {
      case WorkoutBuilderAdapter.REST:
        return new RestItem(view, imageViewUtils);
      case WorkoutBuilderAdapter.CIRCUIT_EXERCISE:
        return new CircuitExerciseItem(view, imageViewUtils);
      default:
        return new ExerciseItem(view, imageViewUtils);
    }
  }

  /**
   * Drives the rounds text. When hidden, the text is cleared and the view keeps its space; when
   * disabled, the text stays but clicks are off.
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
   * The payload is {"position", "actionType", "item"}, with the whole group item, exercises
   * included, merged into a new map.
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
}
