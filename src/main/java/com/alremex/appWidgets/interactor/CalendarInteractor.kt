/*
 * Fetches today's calendar entries for a logged-in, non-trainer user and stores them as JSON in
 * prefs for the things-to-do widget. shouldUpdate checks the login and trainer flags before the
 * widget check. updateData then requests a one-day range, maps the items and writes the result.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.CalendarViewModel
import com.alremex.appWidgets.ui.BaseWidgetProvider.Companion.hasWidgets
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CalendarInteractor(context: Context, api: ApiService) : BaseInteractor(context, api) {
    override suspend fun shouldUpdate(): Boolean {
        return if (!appConfig.isLoggedIn || appConfig.isTrainer)
            false
        else
            context.hasWidgets<WidgetThingsToDoProvider>()
    }

    override suspend fun updateData() {
        // Start and end dates are both this value, so the request covers only today; Locale.US
        // keeps the digits ASCII whatever the device locale is.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val response = try {
            api.getCalendarList(
                ApiRequest.GetCalendar(
                    userId = appConfig.userId.toString(),
                    unitDistance = appConfig.units.unitDistance,
                    unitWeight = appConfig.units.unitWeight,
                    startDate = date,
                    endDate = date
                )
            )
        } catch (e: Exception) {
            // Any request failure returns before setCalendar is called, leaving the stored
            // calendar as it was.
            null
        } ?: return

        // Only the first calendar's items are used; a null or empty calendar list, or null items,
        // passes null to setCalendar.
        prefs.setCalendar(
            response
                .calendar
                ?.firstOrNull()
                ?.items
                ?.map {
                    CalendarViewModel(
                        it.id,
                        it.title,
                        it.status == "scheduled",
                        it.type
                    )
                }
                ?.let { Gson().toJson(it) }
        )
    }
}
