/*
 * Reports a drag reorder from native code to React Native as an "onMovedItem" event on the view
 * with the given tag. At dispatch, the two positions are packed into a fresh map under
 * "fromPosition" and "toPosition" and handed to the emitter.
 */
package com.alremex.workoutBuilder.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class MoveItemEvent extends Event<MoveItemEvent> {

  public static final String EVENT_NAME = "onMovedItem";

  private final int fromPosition, toPosition;

  public MoveItemEvent(int viewTag, int fromPosition, int toPosition) {
    super(viewTag);
    this.fromPosition = fromPosition;
    this.toPosition = toPosition;
  }

  @Override
  public String getEventName() {
    return EVENT_NAME;
  }

  @Override
  public void dispatch(RCTEventEmitter rctEventEmitter) {
    rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
  }

  /**
   * A new map is built on every dispatch, so the event itself only ever holds the two ints.
   */
  private WritableMap serializeEventData() {
    WritableMap map = Arguments
        .createMap();
    map.putInt("fromPosition", fromPosition);
    map.putInt("toPosition", toPosition);
    return map;
  }
}
