/*
 * Sends an "onItemClick" event for the view with the given tag. The event's payload is the item
 * map given to the constructor.
 */
package com.alremex.workoutBuilder.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class OnClickEvent extends Event<OnClickEvent> {

  public static final String EVENT_NAME = "onItemClick";

  private final ReadableMap item;

  public OnClickEvent(int viewTag, ReadableMap item) {
    super(viewTag);
    this.item = item;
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
   * The item is merged into a new writable map at dispatch time, so the emitter receives that copy
   * rather than the stored ReadableMap.
   */
  private WritableMap serializeEventData() {
    WritableMap map = Arguments
        .createMap();
    map.merge(item);
    return map;
  }
}
