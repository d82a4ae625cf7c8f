/*
 * Loads today's calorie-out health data for a logged-in, non-trainer user and stores it as JSON
 * for the calories widget. shouldUpdate checks the login and trainer flags before the widget
 * check. updateData requests one day of data of type calorieOut, then maps each record to its
 * date, resting energy and active energy.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.CaloriesOutViewModel
import com.alremex.appWidgets.ui.BaseWidgetProvider.Companion.hasWidgets
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CaloriesOutInteractor(context: Context, api: ApiService) : BaseInteractor(context, api) {
    override suspend fun shouldUpdate(): Boolean {
        return if (!appConfig.isLoggedIn || appConfig.isTrainer)
            false
        else
            context.hasWidgets<WidgetCaloriesProvider>()
    }

    override suspend fun updateData() {
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val response = try {
            api.getHealthDataList(
                ApiRequest.GetHealthData(
                    userId = appConfig.userId.toString(),
                    startDate = date,
                    endDate = date,
                    type = "calorieOut"
                )
            )
        } catch (e: Exception) {
            // A thrown request error ends the update without calling setCaloriesOut, so the data
            // stored earlier stays.
            null
        } ?: return

        // Each health record becomes one view model, in response order; a null healthData list
        // passes null to setCaloriesOut.
        prefs.setCaloriesOut(
            response
                .healthData
                ?.map {
                    CaloriesOutViewModel(
                        it.date,
                        it.data.restingEnergy.toInt(),
                        it.data.activeEnergy.toInt()
                    )
                }
                ?.let { Gson().toJson(it) }
        )
    }
}
