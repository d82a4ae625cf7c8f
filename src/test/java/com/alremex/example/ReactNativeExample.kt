/*
 * Plays React Native's JavaScript side against this code under Robolectric and prints what comes
 * back: it creates AlremexPackage's modules and view manager from a ReactApplicationContext, calls
 * each module method as JavaScript would, hands the widgets their config, places every widget as
 * a launcher does, and sets and lays out the TRWorkoutBuilder view.
 *
 * Run: mvn -B test -Dtest=ReactNativeExample
 */
package com.alremex.example

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.alremex.AlremexPackage
import com.alremex.R
import com.alremex.appWidgets.WidgetsConfigModule
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddMediumProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddSmallProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddTrainerMediumProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.ThingsToDoRemoteViewsService
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import com.alremex.audiomanager.TZAudioManager
import com.alremex.healthconnect.PermissionsRationaleActivity
import com.alremex.healthconnect.worker.HealthConnectWorker
import com.alremex.healthconnect.worker.HealthConnectWorkerModule
import com.alremex.mediaTransformer.MediaTransformerModule
import com.alremex.workoutBuilder.WorkoutBuilderManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ReactNativeExample {

    private val app = RuntimeEnvironment.getApplication() as ExampleApplication
    private val reactNative = ReactNativeStandIn(app)
    /**
     * Modules are keyed by the name each reports to React Native. A renamed module gives null at
     * its lookup, and the cast there then fails; where two modules share a name, associateBy keeps
     * the last.
     */
    private val modules = AlremexPackage().createNativeModules(reactNative.context).associateBy { it.name }

    /**
     * Closes ReactNativeStandIn's static mock of Arguments. Mockito allows one static mock of a
     * class per thread, so leaving it open would stop the next test's ReactNativeStandIn from
     * registering its own.
     */
    @After
    fun tearDown() = reactNative.close()

    @Test
    fun audioManager() {
        val audio = modules["AudioManager"] as TZAudioManager
        // The shadow records the focus requests the module makes, so each print reads the last
        // request or abandonment recorded so far. If a call records nothing new, its print repeats
        // the earlier value.
        val audioManager = shadowOf(app.getSystemService(AudioManager::class.java))
        audio.setActive(true)
        println("AudioManager.setActive(true): focus requested, gain ${audioManager.lastAudioFocusRequest.durationHint}")
        audio.setActive(false)
        // The safe call prints null while no AudioFocusRequest object has been abandoned.
        println("AudioManager.setActive(false): abandoned ${audioManager.lastAbandonedAudioFocusRequest?.focusGain}")
        audio.setTransient(true)
        println("AudioManager.setTransient(true): focus requested, gain ${audioManager.lastAudioFocusRequest.durationHint}")
        audio.setTransient(false)
        println("AudioManager.setTransient(false): abandoned ${audioManager.lastAbandonedAudioFocusRequest?.focusGain}")
    }

    @Test
    fun healthConnectWorker() {
        // This must run before WorkManager.getInstance and before the module enqueues anything, so
        // that both use the test WorkManager, which runs work on a synchronous executor.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val module = modules["HealthConnectWorkerModule"] as HealthConnectWorkerModule
        val workManager = androidx.work.WorkManager.getInstance(app)
        module.setupBackgroundWorker(printingPromise("setupBackgroundWorker"))
        println("work: ${workManager.getWorkInfosForUniqueWork("HealthConnectWork").get().map { it.state }}")
        module.stopBackgroundWorker(printingPromise("stopBackgroundWorker"))
        println("work: ${workManager.getWorkInfosForUniqueWork("HealthConnectWork").get().map { it.state }}")

        // Mockito can only stub a mock, so the application's React instance manager is one. This
        // makes its current context ReactNativeStandIn's context, so device events emitted through
        // it land in reactNative.deviceEvents.
        Mockito.`when`(app.reactInstanceManager.currentReactContext).thenReturn(reactNative.context)
        // Builds and starts the worker directly, outside WorkManager; the returned future
        // completes when the worker finishes.
        val result = TestListenableWorkerBuilder.from(app, HealthConnectWorker::class.java).build().startWork()
        // Runs only the main-looper tasks already due, without moving the clock, so the print
        // shows what was emitted at once and whether the worker is done without waiting.
        shadowOf(Looper.getMainLooper()).idle()
        println("HealthConnectWorker emitted ${reactNative.deviceEvents}; done yet: ${result.isDone}")
        // Advances the simulated clock five minutes and runs any delayed main-looper tasks due in
        // that span. get() then blocks with no timeout, so a worker still pending after this would
        // hang the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        println("HealthConnectWorker after 5 minutes: ${result.get()}")
    }

    @Test
    fun mediaTransformer() {
        val media = modules["MediaTransformerModule"] as MediaTransformerModule
        val clip = "/sdcard/Movies/squats.mp4"
        // Registers metadata for this path with Robolectric's retriever shadow, which returns
        // these strings for a retriever pointed at the same path. Duration is in milliseconds, so
        // the clip lasts 12.5 seconds.
        mapOf(
            MediaMetadataRetriever.METADATA_KEY_DURATION to "12500",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080",
            MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "90",
            MediaMetadataRetriever.METADATA_KEY_BITRATE to "4000000"
        ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(clip, key, value) }

        media.getVideoInfo(clip, printingPromise("getVideoInfo('$clip')"))
        media.getVideoInfo("", printingPromise("getVideoInfo('')"))
        val settled = CountDownLatch(1)
        val compress = printingPromise("compressFile('$clip', 640x360, max 2000000)", settled)
        media.compressFile(clip, JavaOnlyMap.of("width", 640, "height", 360, "maximumBitrate", 2000000), compress)
        // Each pass waits up to 10 ms of real time for the promise and, if it has not settled,
        // advances the main looper 100 ms. So 600 passes allow up to 60 simulated seconds; once
        // the promise has settled, await returns at once and the remaining passes do nothing.
        repeat(600) {
            if (!settled.await(10, TimeUnit.MILLISECONDS)) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    @Test
    fun widgets() {
        val backend = Backend.start()
        val config = modules["WidgetsConfigModule"] as WidgetsConfigModule
        config.setConfig(Backend.config(backend.endpoint(), extra = ""","manageAppointment":true"""))
        println("WidgetsConfigModule.setConfig: saved, login stage changed, widgets refreshed")

        // Robolectric's shadow plays the launcher: createWidget instantiates the provider,
        // inflates the given layout, calls onUpdate with a new id and returns that id.
        val launcher = shadowOf(AppWidgetManager.getInstance(app))
        val placed = mapOf(
            "steps" to launcher.createWidget(WidgetStepsProvider::class.java, R.layout.widget_steps),
            "things to do" to launcher.createWidget(WidgetThingsToDoProvider::class.java, R.layout.widget_things_todo),
            "appointments" to launcher.createWidget(WidgetAppointmentsProvider::class.java, R.layout.widget_appointments),
            "calories" to launcher.createWidget(WidgetCaloriesProvider::class.java, R.layout.widget_calories),
            "nutrition goal" to launcher.createWidget(WidgetNutritionGoalProvider::class.java, R.layout.widget_nutrition_goal),
            "quick add small" to launcher.createWidget(WidgetQuickAddSmallProvider::class.java, R.layout.widget_quick_add_small),
            "quick add medium" to launcher.createWidget(WidgetQuickAddMediumProvider::class.java, R.layout.widget_quick_add_medium),
            "quick add trainer" to launcher.createWidget(WidgetQuickAddTrainerMediumProvider::class.java, R.layout.widget_quick_add_trainer_medium)
        )
        awaitWidgetsUpdater()
        WidgetsUpdater.setup(app)
        awaitWidgetsUpdater()
        // getViewFor returns the view the shadow holds for that id, with the RemoteViews the app
        // last sent for it applied.
        placed.forEach { (name, id) -> println("widget $name shows: ${texts(launcher.getViewFor(id))}") }

        // setupService creates the service and runs onCreate. onDataSetChanged has to run before
        // count and getViewAt are read, so that the factory has loaded its rows.
        val rows = Robolectric.setupService(ThingsToDoRemoteViewsService::class.java).onGetViewFactory(Intent())
        rows.onDataSetChanged()
        // Reads positions 1 through count - 2, skipping the first and last; with a count of 5 it
        // reads 1, 2 and 3. apply inflates each RemoteViews into a view with no parent, and !!
        // fails on a null row.
        val list = (1 until rows.count - 1).map { texts(rows.getViewAt(it)!!.apply(app, null)) }
        println("things to do rows: $list")
        backend.stop()
    }

    @Test
    fun workoutBuilder() {
        // Fresco is initialized before the view exists, since Fresco's Drawee views cannot be
        // created without it.
        Fresco.initialize(app)
        val themed = ThemedReactContext(reactNative.context, app)
        val manager = AlremexPackage().createViewManagers(reactNative.context).single() as WorkoutBuilderManager
        // 11 is the React tag. ReactNativeStandIn's event recorder ignores the target tag, so any
        // tag works here.
        val view = manager.createView(11, themed, null, null, null) as RecyclerView
        val image = JavaOnlyMap.of("src", JavaOnlyArray.of(JavaOnlyMap.of("uri", "file:///android_asset/state.png")))
        // Every row carries these keys first and its extras after them. JavaOnlyMap.of puts the
        // pairs in order, so a repeated key keeps its last value; that is how row b's type becomes
        // rest.
        fun row(id: String, title: String, vararg extra: Any) = JavaOnlyMap.of(
            "listTrackingId", id, "type", "exercise", "title", title, "exercise", JavaOnlyMap.of("name", title),
            "stateSource", image, "imageSource", image, *extra)
        val data = JavaOnlyArray.of(
            row("a", "Back squat", "duration", JavaOnlyMap.of("text", "3 sets", "type", "sets"),
                "target", JavaOnlyMap.of("text", "10 reps", "type", "target"), "side", "left"),
            row("b", "Rest", "type", "rest", "duration", JavaOnlyMap.of("text", "60s", "type", "restDuration")),
            row("c", "Burpees", "workoutType", "workoutCircuit", "target", JavaOnlyMap.of("text", "30s", "type", "target")),
            JavaOnlyMap.of("listTrackingId", "d", "type", "superset", "stateSource", image, "dividerColor", "#0078AA",
                "duration", JavaOnlyMap.of("text", "3 rounds", "type", "rounds"),
                "exercises", JavaOnlyArray.of(row("d1", "Push-up"), row("d2", "Pull-up")))
        )
        // The diff map holds only the props named here, and updateProperties applies them through
        // the manager's prop setters.
        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of(
            "data", data, "contentPadding", JavaOnlyMap.of("top", 8, "left", 4), "initialIndex", 0)))
        // A RecyclerView creates no child views until it is laid out, so rows are read only after
        // this.
        layOut(view)
        println("TRWorkoutBuilder padding ${view.paddingLeft},${view.paddingTop}px, rows:")
        for (i in 0 until view.childCount) println("  ${texts(view.getChildAt(i))}")

        view.getChildAt(0).findViewById<View>(R.id.target).performClick()
        // last() throws if the tap recorded no view event.
        println("tap on row 0's target -> ${reactNative.viewEvents.last()}")

        drag(view, 0, 2)
        println("drag of row 0 to 2 -> ${reactNative.viewEvents.last()}")
    }

    @Test
    fun permissionsRationale() {
        val intent = Intent("androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE").setPackage(app.packageName)
        // setPackage limits resolution to this app's own activities, and !! fails if the manifest
        // declares none for the action.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        val activity = Robolectric.buildActivity(PermissionsRationaleActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        println("Health Connect's rationale intent opens $target, showing ${shadowOf(webView).lastLoadedUrl}")
    }

    /**
     * A mock whose default answer handles every call on the promise. It prints the method name and
     * arguments, showing a Throwable by its message, then counts down the latch and returns null,
     * since Promise's methods return nothing. A caller that passes no latch gets a fresh one that
     * nothing waits on.
     */
    private fun printingPromise(call: String, settled: CountDownLatch = CountDownLatch(1)): Promise =
        Mockito.mock(Promise::class.java) {
            println("$call -> ${it.method.name} ${it.arguments.joinToString { arg -> (arg as? Throwable)?.message ?: "$arg" }}")
            settled.countDown()
            null
        }
}
