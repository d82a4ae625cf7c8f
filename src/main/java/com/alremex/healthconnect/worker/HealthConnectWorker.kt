/*
 * Runs as a WorkManager job that wakes the React Native runtime, sends an empty event to
 * JavaScript and reports its outcome through a future it completes by hand. startWork builds the
 * payload and passes it to sendEventToJS. That method moves to the main thread, finds or starts a
 * React context and hands the context to EventSender. EventSender emits the event and then settles
 * the future with success after five minutes, or with failure when no active instance exists. The
 * future is the only state these steps share, and whichever path reaches it settles it.
 */
package com.alremex.healthconnect.worker

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture

import java.util.concurrent.TimeUnit

class HealthConnectWorker(
    context: Context,
    params: WorkerParameters
) : ListenableWorker(context, params) {

    /**
     * Cached per worker instance, this is filled lazily from the application's React Native host
     * on the main thread.
     */
    private var reactInstanceManager: ReactInstanceManager? = null

    override fun startWork(): ListenableFuture<Result> {
        // The payload is always an empty map, so JavaScript receives only the event name.
        val params = Arguments.createMap()

        return sendEventToJS(params)
    }

    private fun sendEventToJS(data: ReadableMap): ListenableFuture<Result> {
        // WorkManager keeps the job running until this future is set, which happens later from the
        // main thread.
        val resultFuture = SettableFuture.create<Result>()
        
        try {
            // React context lookups and listener registration happen on the main looper, so all of
            // the work below is posted there instead of running on the worker's thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                val application = applicationContext
                
                // Initialize the ReactInstanceManager if not already initialized
                if (reactInstanceManager == null && application is ReactApplication) {
                    reactInstanceManager = application.reactNativeHost.reactInstanceManager
                }
                
                val manager = reactInstanceManager
                if (manager != null) {
                    // Get the ReactContext
                    val reactContext: ReactContext? = manager.currentReactContext
                    
                    if (reactContext != null) {
                        // If context exists, send the event immediately
                        EventSender.sendEventToJS(reactContext, data, handler, resultFuture)
                    } else {
                        // If no context, set up a listener to wait for context initialization
                        manager.addReactInstanceEventListener(object : ReactInstanceEventListener {
                            // This fires once the manager finishes building a context, and that
                            // context then carries the event; the listener then removes itself.
                            override fun onReactContextInitialized(context: ReactContext) {
                                manager.removeReactInstanceEventListener(this)
                                EventSender.sendEventToJS(context, data, handler, resultFuture)
                            }
                        })
                        
                        // Start creating context if it hasn't started yet
                        if (!manager.hasStartedCreatingInitialContext()) {
                            manager.createReactContextInBackground()
                        }
                    }
                } else if (application is ReactContext) {
                    // The application context itself is a React context
                    EventSender.sendEventToJS(application, data, handler, resultFuture)
                } else {
                    resultFuture.set(Result.failure())
                }
            }
        } catch (e: Exception) {
            resultFuture.set(Result.failure())
        }
        
        return resultFuture
    }

    object EventSender {
        /**
         * This is the name JavaScript subscribes to on the device event emitter, and it must match
         * the string used there.
         */
        const val EVENT_NAME = "HealthConnectWorkerEvent"

        fun sendEventToJS(context: ReactContext, data: ReadableMap, handler: Handler, resultFuture: SettableFuture<Result>) {
            try {
                // Without an active instance the JS module cannot be reached, so the job fails
                // instead of emitting.
                if (context.hasActiveReactInstance()) {
                    // Send the event if React instance is active
                    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                        .emit(EVENT_NAME, data)
                    
                    // Set success after 5 minutes
                    handler.postDelayed({
                        // Success is reported five minutes after emitting, which keeps the work
                        // running for that window; the result does not depend on what JavaScript
                        // does with the event.
                        resultFuture.set(Result.success())
                    }, TimeUnit.MINUTES.toMillis(WORK_TIMEOUT.toLong()))
                } else {
                    resultFuture.set(Result.failure())
                }
            } catch (e: Exception) {
                resultFuture.set(Result.failure())
            }
        }
    }

    companion object {
        private const val WORK_TIMEOUT = 5
    }
}
