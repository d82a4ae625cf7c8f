/*
 * Fetches today's appointments for the logged-in user and caches them in Prefs as
 * AppointmentViewModel JSON for the appointments widget. Nothing is fetched unless a
 * WidgetAppointmentsProvider widget is placed, and a failed request leaves the cached list as it
 * was.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.AppointmentViewModel
import com.alremex.appWidgets.ui.BaseWidgetProvider.Companion.hasWidgets
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppointmentInteractor(context: Context, api: ApiService) : BaseInteractor(context, api) {
    override suspend fun shouldUpdate(): Boolean {
        return appConfig.isLoggedIn && context.hasWidgets<WidgetAppointmentsProvider>()
    }

    override suspend fun updateData() {
        // Start and end are the same device-local day, formatted with Locale.US so the digits stay
        // ASCII in any user locale.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

        val response = try {
            api.getAppointmentList(
                ApiRequest.GetAppointments(
                    userId = appConfig.userId.toString(),
                    startDate = date,
                    endDate = date
                )
            )
        } catch (e: Exception) {
            // Any exception, network or parsing, becomes null and ends the update before Prefs is
            // written.
            null
        } ?: return

        // The status "scheduled" maps to true and every other status to false; a null list is
        // stored as null and clears the cache.
        prefs.setAppointments(
            response
                .appointments
                ?.map { AppointmentViewModel(it.id, it.title, it.attendees, it.status == "scheduled") }
                ?.let { Gson().toJson(it) }
        )
    }
}
