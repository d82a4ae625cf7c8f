/*
 * Runs the native modules from AlremexPackage, looked up by name, against Robolectric's shadows of
 * the audio service, media metadata retriever, WorkManager and main looper. Each test calls a
 * module method the way JavaScript would. It then checks either the shadow's recorded state or
 * what a mocked Promise received. The worker tests choose the React context that the application's
 * mocked instance manager returns. The timed tests advance the paused main looper by hand, so long
 * delays pass without real waiting. Each test gets fresh fields, and tearDown closes the React
 * context afterwards.
 */
package com.alremex

import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.os.Looper
import androidx.media3.effect.Presentation
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.alremex.audiomanager.TZAudioManager
import com.alremex.example.ExampleApplication
import com.alremex.example.ReactNativeStandIn
import com.alremex.healthconnect.worker.HealthConnectWorker
import com.alremex.healthconnect.worker.HealthConnectWorkerModule
import com.alremex.mediaTransformer.MediaTransformerModule
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.startsWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ReactModulesTest {

    private val app = RuntimeEnvironment.getApplication() as ExampleApplication
    private val reactNative = ReactNativeStandIn(app)
    /**
     * Keyed by each module's name. A lookup such as modules["AudioManager"] then fails with a null
     * cast if a module reports a different name.
     */
    private val modules = AlremexPackage().createNativeModules(reactNative.context).associateBy { it.name }
    /**
     * This shadow records the last audio focus request and the last abandoned one, which the focus
     * tests compare.
     */
    private val audioManager = shadowOf(app.getSystemService(AudioManager::class.java))
    /**
     * Nothing reads this path from disk. The metadata retriever shadow answers for it once
     * addClipMetadata has registered values under the same string.
     */
    private val clip = "/sdcard/Movies/squats.mp4"

    @After
    fun tearDown() = reactNative.close()

    /**
     * Registers a 12500 ms, 1920x1080 clip rotated 90 degrees at 4000000 bps. The getVideoInfo
     * test expects the duration back as 12, and the rotation test expects width and height
     * swapped.
     */
    private fun addClipMetadata() = mapOf(
        MediaMetadataRetriever.METADATA_KEY_DURATION to "12500",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080",
        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90",
        MediaMetadataRetriever.METADATA_KEY_BITRATE to "4000000"
    ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(clip, key, value) }

    /**
     * assertSame shows that setActive(false) abandons the very request object that setActive(true)
     * made, not a new one built alike.
     */
    @Test
    fun setActiveTakesAndDropsMayDuckFocusWithOneRequest() {
        val audio = modules["AudioManager"] as TZAudioManager
        audio.setActive(true)
        val request = audioManager.lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, request.durationHint)

        audio.setActive(false)
        assertSame(request.audioFocusRequest, audioManager.lastAbandonedAudioFocusRequest)
    }

    /**
     * Same check as above for setTransient, whose duration hint is plain transient gain rather
     * than may-duck.
     */
    @Test
    fun setTransientTakesAndDropsTransientFocusWithOneRequest() {
        val audio = modules["AudioManager"] as TZAudioManager
        audio.setTransient(true)
        val request = audioManager.lastAudioFocusRequest
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, request.durationHint)

        audio.setTransient(false)
        assertSame(request.audioFocusRequest, audioManager.lastAbandonedAudioFocusRequest)
    }

    /**
     * Scheduling completes asynchronously, so each step waits up to five seconds for the next
     * resolve(null). The one mock counts the calls cumulatively: 1, then 2, then 3.
     */
    @Test
    fun backgroundWorkerIsScheduledOnceKeptAndCancelled() {
        // Must run before the module touches WorkManager, so that getInstance returns the test
        // instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val module = modules["HealthConnectWorkerModule"] as HealthConnectWorkerModule
        // Queried afresh on each call. single() asserts that the unique name "HealthConnectWork"
        // never holds more than one entry.
        val work = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("HealthConnectWork").get() }
        val promise = Mockito.mock(Promise::class.java)

        module.setupBackgroundWorker(promise)
        Mockito.verify(promise, Mockito.timeout(5000)).resolve(null)
        val scheduled = work().single()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)
        // The repeat interval is 15 minutes, the shortest period WorkManager allows for periodic
        // work.
        assertEquals(Duration.ofMinutes(15).toMillis(), scheduled.periodicityInfo!!.repeatIntervalMillis)

        module.setupBackgroundWorker(promise)
        Mockito.verify(promise, Mockito.timeout(5000).times(2)).resolve(null)
        // A second setup keeps the existing work with the same id instead of replacing it.
        assertEquals(scheduled.id, work().single().id)

        module.stopBackgroundWorker(promise)
        Mockito.verify(promise, Mockito.timeout(5000).times(3)).resolve(null)
        // After cancelling, the entry is still listed and only its state changes.
        assertEquals(WorkInfo.State.CANCELLED, work().single().state)
    }

    /**
     * The worker posts to the paused main looper. idle() runs what is due now, which includes the
     * single event. The work is still open after 4 more minutes and succeeds after 1 more, so the
     * delay lies above 4 and at most 5 minutes.
     */
    @Test
    fun workerEmitsTheEventAndSucceedsFiveMinutesLater() {
        // currentReactContext returns reactNative's context, so reactNative.deviceEvents records
        // what the worker emits.
        Mockito.`when`(app.reactInstanceManager.currentReactContext).thenReturn(reactNative.context)
        val result = TestListenableWorkerBuilder.from(app, HealthConnectWorker::class.java).build().startWork()

        shadowOf(Looper.getMainLooper()).idle()
        // Each recorded event is a pair whose first element is the event name; exactly one event
        // is expected.
        assertEquals(listOf("HealthConnectWorkerEvent"), reactNative.deviceEvents.map { it.first })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertFalse(result.isDone)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(ListenableWorker.Result.success(), result.get())
    }

    @Test
    fun workerFailsWithoutAnActiveReactInstance() {
        // A bare ReactApplicationContext with no React instance behind it is enough for the worker
        // to fail and emit nothing.
        Mockito.`when`(app.reactInstanceManager.currentReactContext).thenReturn(ReactApplicationContext(app))
        val result = TestListenableWorkerBuilder.from(app, HealthConnectWorker::class.java).build().startWork()

        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ListenableWorker.Result.failure(), result.get())
        assertTrue(reactNative.deviceEvents.isEmpty())
    }

    @Test
    fun getVideoInfoResolvesTheClipsMetadata() {
        addClipMetadata()
        val promise = Mockito.mock(Promise::class.java)

        (modules["MediaTransformerModule"] as MediaTransformerModule).getVideoInfo(clip, promise)

        val info = ArgumentCaptor.forClass(ReadableMap::class.java)
        Mockito.verify(promise).resolve(info.capture())
        val size = info.value.getMap("size")!!
        // Duration 12500 ms comes back as 12, and orientation comes back as 90. Size is reported
        // as stored, 1920 by 1080, and is not swapped for the rotation as compressFile does.
        assertEquals(listOf(12, 90, 4000000, 1920, 1080), listOf(info.value.getInt("duration"),
            info.value.getInt("orientation"), info.value.getInt("bitrate"), size.getInt("width"), size.getInt("height")))
    }

    @Test
    fun getVideoInfoRejectsAnEmptyPath() {
        val promise = Mockito.mock(Promise::class.java)

        (modules["MediaTransformerModule"] as MediaTransformerModule).getVideoInfo("", promise)

        // Rejection passes the exception object itself, not the code and message pair that the
        // compress failure below uses.
        Mockito.verify(promise).reject(Mockito.any(IllegalArgumentException::class.java))
    }

    @Test
    fun compressFileReachesTheTransformerAndRejectsOnItsExportError() {
        addClipMetadata()
        val promise = Mockito.mock(Promise::class.java)

        (modules["MediaTransformerModule"] as MediaTransformerModule)
            .compressFile(clip, JavaOnlyMap.of("width", 640, "height", 360), promise)

        // Nothing settles the promise during the call; the result arrives through later looper
        // messages and other threads.
        Mockito.verifyNoInteractions(promise)
        // Polls up to 600 rounds. While the promise has no call, each round advances the looper by
        // 100 ms, and every round sleeps 5 ms so other threads can post. That caps looper time at
        // 60 s and real sleeping at about 3 s.
        repeat(600) {
            if (Mockito.mockingDetails(promise).invocations.isEmpty()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
        Mockito.verify(promise).reject(anyString(), startsWith("Compression failed: "))
    }

    @Test
    fun compressFileWithoutSizeOptionsKeepsARotatedClipsDisplayedSize() {
        addClipMetadata()

        // CALLS_REAL_METHODS records static calls but keeps their real behaviour. use closes the
        // static mock, so other tests see the plain class.
        Mockito.mockStatic(Presentation::class.java, Mockito.CALLS_REAL_METHODS).use { presentation ->
            (modules["MediaTransformerModule"] as MediaTransformerModule)
                .compressFile(clip, JavaOnlyMap(), Mockito.mock(Promise::class.java))

            // With no size options, the 1920x1080 clip rotated 90 degrees is requested as 1080
            // wide by 1920 high.
            presentation.verify { Presentation.createForWidthAndHeight(1080, 1920, 0) }
        }
    }

    @Test
    fun compressFileRejectsAnUnreadablePath() {
        // Makes the retriever throw for this path; compressFile rejects with that exception.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/missing.mp4"), IllegalArgumentException("unreadable"))
        val promise = Mockito.mock(Promise::class.java)

        (modules["MediaTransformerModule"] as MediaTransformerModule).compressFile("/sdcard/missing.mp4", JavaOnlyMap(), promise)

        Mockito.verify(promise).reject(Mockito.any(IllegalArgumentException::class.java))
    }
}
