/*
 * Exposes audio focus control to React Native as the "AudioManager" module. Two prebuilt focus
 * requests share media-usage, speech-content attributes. setActive takes or drops a may-duck
 * focus, and setTransient takes or drops a transient focus. Both focus listeners ignore changes,
 * so nothing is paused or resumed here.
 */
package com.alremex.audiomanager

import android.media.AudioManager
import androidx.core.content.ContextCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class TZAudioManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Nullable, and both methods return doing nothing when the service is absent.
     */
    private val audioManager: AudioManager? = ContextCompat.getSystemService(reactApplicationContext, AudioManager::class.java)
    private val audioAttributes: AudioAttributesCompat =
        AudioAttributesCompat
            .Builder()
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
            .build()

    /**
     * Asks other players to lower their volume rather than stop.
     */
    private val mayDuckFocusRequest: AudioFocusRequestCompat = AudioFocusRequestCompat
        .Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
        .setAudioAttributes(audioAttributes)
        .setOnAudioFocusChangeListener { _ ->
            // Don't pause nor resume
        }
        .build()

    /**
     * Asks other players to yield focus for a short time, without ducking.
     */
    private val transientFocusRequest: AudioFocusRequestCompat = AudioFocusRequestCompat
        .Builder(AudioManagerCompat.AUDIOFOCUS_GAIN_TRANSIENT)
        .setAudioAttributes(audioAttributes)
        .setOnAudioFocusChangeListener { _ ->
            // Don't pause nor resume
        }
        .build()

    /**
     * This name is what JavaScript uses to reach the module.
     */
    override fun getName(): String {
        return "AudioManager"
    }

    /**
     * Runs synchronously on the calling JS thread, so focus has changed before JavaScript
     * continues.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun setActive(active: Boolean) {
        val audioManager = audioManager ?: return

        if (active) {
            AudioManagerCompat.requestAudioFocus(audioManager, mayDuckFocusRequest)
        } else {
            // Abandons with the same request object that was requested, which is what lets the
            // system match the two.
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, mayDuckFocusRequest)
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    fun setTransient(active: Boolean) {
        val audioManager = audioManager ?: return

        if (active) {
            AudioManagerCompat.requestAudioFocus(audioManager, transientFocusRequest)
        } else {
            // Drops the focus taken by setTransient(true), using the same request object.
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, transientFocusRequest)
        }
    }
}
