/*
 * Holds one video's metadata, as read by the media transformer module, and turns it into the
 * bridge map returned to JavaScript.
 */
package com.alremex.mediaTransformer

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class VideoInfo(
  val duration: Int,
  val width: Int,
  val height: Int,
  val rotation: Int,
  val bitrate: Int,
) {
  fun toMap(): WritableMap {
    val resultMap = Arguments.createMap()
    resultMap.putInt("duration", duration)
    // Rotation is exposed to JavaScript under the key orientation, and width and height are nested
    // under size.
    resultMap.putInt("orientation", rotation)
    resultMap.putInt("bitrate", bitrate)

    val sizeMap = Arguments.createMap()
    sizeMap.putInt("width", width)
    sizeMap.putInt("height", height)

    resultMap.putMap("size", sizeMap)

    return resultMap
  }
}
