/*
 * Gives JavaScript two promise-based calls built on Media3 and the platform metadata retriever.
 * One call reads a video's duration, size, rotation and bitrate. The other re-encodes the video to
 * H.264 and AAC at a chosen size and a capped bitrate. compressFile first reads the source
 * metadata through getVideoData, uses it as the default for any missing option, and then hands the
 * values to compressVideo. compressVideo drives a Transformer and reports back through a callback.
 * The output is written to a uniquely named MP4 in the app cache directory, and its path resolves
 * the promise.
 */
package com.alremex.mediaTransformer

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.Effects
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

import java.io.File
import java.util.Locale
import java.util.UUID

class MediaTransformerModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "MediaTransformerModule"
  }

  @ReactMethod
  fun getVideoInfo(path: String, promise: Promise) {
    try {
      val reactContext = reactApplicationContext
      // Any failure while reading metadata, including an empty path, rejects the promise with the
      // thrown exception.
      promise.resolve(getVideoData(path, reactContext).toMap())
    } catch (e: Exception) {
      promise.reject(e)
    }
  }

  @ReactMethod
  fun compressFile(path: String, options: ReadableMap, promise: Promise) {
    try {
      val reactContext = reactApplicationContext
      val metadata = getVideoData(path, reactContext)

      val maximumBitrate = options.optInt("maximumBitrate", metadata.bitrate)
      // Missing width or height options fall back to the source dimensions as displayed, swapped
      // for a rotation of 90 or 270, so an empty options map keeps the original size and bitrate.
      val rotated = metadata.rotation % 180 != 0
      val height = options.optInt("height", if (rotated) metadata.width else metadata.height)
      val width = options.optInt("width", if (rotated) metadata.height else metadata.width)
      // The bitrate never exceeds the source. With a source of 4,000,000 and a maximumBitrate of
      // 2,000,000 the target is 2,000,000; with a maximumBitrate of 8,000,000 it stays at
      // 4,000,000.
      val bitrate = if (metadata.bitrate < maximumBitrate) metadata.bitrate else maximumBitrate

      val uuid = UUID.randomUUID()
      // A random UUID name keeps concurrent compressions from writing to the same cache file.
      val outputFile = File(reactContext.cacheDir, "$uuid.mp4")
      val outputFilePath = outputFile.path

      compressVideo(
        reactContext,
        path,
        outputFilePath,
        width,
        height,
        bitrate,
      ) { success, outputPath, errorMessage ->
        if (success) {
          // This callback runs from the Transformer listener after compressFile has already
          // returned, so the promise is settled only here.
          promise.resolve(outputPath)
        } else {
          promise.reject(this.name, "Compression failed: $errorMessage")
        }
      }
    } catch (e: Exception) {
      // Only errors thrown synchronously arrive here, such as unreadable metadata or a failed
      // start; export errors come through the callback instead.
      promise.reject(e)
    }
  }

  private fun compressVideo(
    context: Context,
    inputFilePath: String,
    outputFilePath: String,
    targetWidth: Int,
    targetHeight: Int,
    targetBitrate: Int,
    onComplete: (Boolean, String?, String?) -> Unit,
  ) {
    val mediaItem = MediaItem.fromUri(inputFilePath)
    val videoEffect: Presentation =
      Presentation.createForWidthAndHeight(targetWidth, targetHeight, 0)
    val editedMediaItem: EditedMediaItem =
      EditedMediaItem.Builder(mediaItem)
        .setEffects(Effects(emptyList(), listOf(videoEffect)))
        .build()

    val transformer =
      Transformer.Builder(context)
        .setVideoMimeType(MimeTypes.VIDEO_H264)
        .setAudioMimeType(MimeTypes.AUDIO_AAC)
        .setEncoderFactory(
          DefaultEncoderFactory.Builder(context)
            .setRequestedVideoEncoderSettings(VideoEncoderSettings.Builder().setBitrate(targetBitrate).build())
            .build()
        )
        .addListener(
          object : Transformer.Listener {
            override fun onCompleted(composition: Composition, exportResult: ExportResult) {
              onComplete(true, outputFilePath, null)
            }

            override fun onError(
              composition: Composition,
              exportResult: ExportResult,
              exportException: ExportException,
            ) {
              onComplete(false, null, exportException.message)
            }
          }
        )
        .build()

    // The export runs asynchronously, so this call returns at once and completion is reported only
    // through the listener above.
    transformer.start(editedMediaItem, outputFilePath)
  }

  private fun getVideoData(filePath: String, context: Context): VideoInfo {
    // This check throws IllegalArgumentException so that an empty path never reaches the
    // retriever.
    require(filePath.isNotEmpty()) { "Path cannot be empty" }

    val retriever = MediaMetadataRetriever()
    try {
      // Strings with a scheme prefix go through the Uri overload with a context, which content
      // URIs need, while plain paths use the file-path overload.
      if (shouldUseUri(filePath)) {
        retriever.setDataSource(context, Uri.parse(filePath))
      } else {
        retriever.setDataSource(filePath)
      }

      val duration = retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_DURATION
      )
      val videoBitrate = retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_BITRATE
      )
      val width = retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
      )
      val height = retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
      )
      val rotation = retriever.extractMetadata(
        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION
      )
      return VideoInfo(
        (duration?.toInt() ?: 0) / 1000,
        width?.toInt() ?: 0,
        height?.toInt() ?: 0,
        rotation?.toInt() ?: 0,
        videoBitrate?.toInt() ?: 0
      )
    } finally {
      // The retriever is released in finally so that it is freed even when setDataSource or
      // parsing throws.
      retriever.release()
    }
  }

  private fun shouldUseUri(path: String?): Boolean {
    if (path == null) return false
    val prefixes = arrayOf("content://", "file://", "http://", "https://")

    for (prefix in prefixes) {
      if (path.lowercase(Locale.getDefault()).startsWith(prefix)) {
        return true
      }
    }
    return false
  }

  /**
   * hasKey is checked first so that a missing option yields the default instead of reading an
   * absent key.
   */
  private fun ReadableMap.optInt(key: String, defaultValue: Int = 0): Int =
    if (hasKey(key)) getInt(key) else defaultValue
}
