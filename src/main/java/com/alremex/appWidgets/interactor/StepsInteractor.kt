/*
 * Fetches today's step count for a logged-in user who is not a trainer and caches it in Prefs as
 * StepsViewModel JSON for the steps widget. Nothing is fetched unless a WidgetStepsProvider widget
 * is placed, and a failed request leaves the cached steps unchanged.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.StepsViewModel
import com.alremex.appWidgets.ui.BaseWidgetProvider.Companion.hasWidgets
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StepsInteractor(context: Context, api: ApiService) : BaseInteractor(context, api) {
    override suspend fun shouldUpdate(): Boolean {
        // Logged-out users and trainers are rejected before the widget lookup, so AppWidgetManager
        // is never queried for them.
        return if (!appConfig.isLoggedIn || appConfig.isTrainer)
            false
        else
            context.hasWidgets<WidgetStepsProvider>()
    }

    override suspend fun updateData() {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        // The request asks for the "steps" type over a single day; any exception becomes null and
        // returns without writing Prefs.
        val response = try {
            api.getHealthDataList(
                ApiRequest.GetHealthData(
                    userId = appConfig.userId.toString(),
                    startDate = date,
                    endDate = date,
                    type = "steps"
                )
            )
        } catch (e: Exception) {
            null
        } ?: return

        // If Gson leaves healthData null, null is stored and the cached steps are cleared.
        prefs.setSteps(
            response
                .healthData
                ?.map { StepsViewModel(it.date, it.data.steps) }
                ?.let { Gson().toJson(it) }
        )
    }
}
