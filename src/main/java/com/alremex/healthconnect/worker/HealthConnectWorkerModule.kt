/*
 * Exposes two bridge methods that let JavaScript start or stop the periodic health-connect job.
 * Both address the work by one unique name. Setup uses the KEEP policy, so an existing schedule is
 * left untouched, and stop cancels whatever schedule holds that name. Each method resolves its
 * promise with null once WorkManager's operation future completes.
 */
package com.alremex.healthconnect.worker

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.common.util.concurrent.MoreExecutors

import java.util.concurrent.TimeUnit

class HealthConnectWorkerModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "HealthConnectWorkerModule"
    }

    @ReactMethod
    fun setupBackgroundWorker(promise: Promise) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The job repeats every 15 minutes, which is WorkManager's minimum periodic interval, and
        // the same delay applies before the first run, so nothing runs right after setup.
        val workRequest = PeriodicWorkRequest.Builder(
            HealthConnectWorker::class.java, TIME_INTERVAL, TimeUnit.MINUTES
        )
            .setConstraints(constraints)
            .setInitialDelay(TIME_INTERVAL, TimeUnit.MINUTES)
            .build()

        WorkManager.getInstance(reactApplicationContext)
            .enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
            .result
            .addListener({ promise.resolve(null) }, MoreExecutors.directExecutor())
    }

    @ReactMethod
    fun stopBackgroundWorker(promise: Promise) {
        WorkManager.getInstance(reactApplicationContext)
            .cancelUniqueWork(WORK_NAME)
            .result
            .addListener({ promise.resolve(null) }, MoreExecutors.directExecutor())
    }

    companion object {
        private const val TIME_INTERVAL = 15L
        /**
         * Setup and stop must share this value so that they address the same schedule.
         */
        private const val WORK_NAME = "HealthConnectWork"
    }
}
