/*
 * The app's MainApplication adds this package to its React Native package list; it hands
 * JavaScript the native modules and the TRWorkoutBuilder view.
 */
package com.alremex

import com.alremex.appWidgets.WidgetsConfigModule
import com.alremex.audiomanager.TZAudioManager
import com.alremex.healthconnect.worker.HealthConnectWorkerModule
import com.alremex.mediaTransformer.MediaTransformerModule
import com.alremex.workoutBuilder.WorkoutBuilderManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AlremexPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            TZAudioManager(reactContext),
            HealthConnectWorkerModule(reactContext),
            MediaTransformerModule(reactContext),
            WidgetsConfigModule(reactContext)
        )
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(WorkoutBuilderManager())
    }
}
