/*
 * Keeps the home-screen widgets in step with the app's stored config. When a userId and endpoint
 * are present, setup reloads the config and redraws every widget at once. It then copies the
 * credentials into Prefs and builds an API client whose token refresh goes through a separate auth
 * client. Finally it launches one background job that runs the interactors in turn and redraws
 * again. Without a userId or endpoint it clears Prefs and redraws. The single-thread scope and the
 * job field keep at most one fetch running at a time.
 */
package com.alremex.appWidgets

import android.content.Context
import com.google.gson.GsonBuilder
import com.alremex.appWidgets.data.api.ServiceGenerator
import com.alremex.appWidgets.data.api.middleware.AuthInterceptor
import com.alremex.appWidgets.data.api.middleware.RefreshTokenInterceptor
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.api.service.AuthApiService
import com.alremex.appWidgets.data.prefs.Prefs
import com.alremex.appWidgets.interactor.AppointmentInteractor
import com.alremex.appWidgets.interactor.CalendarInteractor
import com.alremex.appWidgets.interactor.CaloriesOutInteractor
import com.alremex.appWidgets.interactor.NutritionInteractor
import com.alremex.appWidgets.interactor.StepsInteractor
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddMediumProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddSmallProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddTrainerMediumProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

object WidgetsUpdater {
    /**
     * A dedicated thread named "Widgets" runs the fetches off the caller's thread.
     */
    private val scope: CoroutineScope
            = CoroutineScope(newSingleThreadContext("Widgets"))
    /**
     * Holds the last launched fetch so that setup can avoid starting a second one while it runs.
     */
    private var job: Job? = null

    fun setup(context: Context) {
        // reload = true picks up JSON written since the last call.
        val config = WidgetsConfigProvider.appConfig(context, true)
        val services = ServiceGenerator()
        val prefs = Prefs(context)

        // Both values are needed to build the clients. The !! below rely on this check, because
        // mutable properties do not smart-cast.
        if (config.userId != null && config.endpoint != null) {
            // Redraws with the data already stored before any network work starts.
            updateWidgets(context)

            // Credentials are written before the interceptors are created, since they read them
            // from this Prefs.
            prefs.setAccessToken(config.accessToken)
            prefs.setRefreshToken(config.refreshToken)
            prefs.setClientId(config.oAuthClientID)
            prefs.setClientSecret(config.oAuthClientSecret)
            prefs.setUserId(config.userId!!)
            val authInterceptor = AuthInterceptor(prefs)
            val gson = GsonBuilder().create()
            // The refresh client is built without the interceptors given to api.
            val refreshApi = services.create(AuthApiService::class.java, config.endpoint!!, gson)
            val api = services.create(
                ApiService::class.java,
                config.endpoint!!,
                gson,
                RefreshTokenInterceptor(refreshApi, prefs),
                authInterceptor
            )

            // While a fetch is still running, a call only redraws and rewrites Prefs, and the
            // running job keeps the api from the earlier call.
            if (job == null || job!!.isCompleted) {
                // The interactors start in this order on the single thread, and the widgets redraw
                // after the last one.
                job = scope.launch {
                    CalendarInteractor(context, api).update()
                    AppointmentInteractor(context, api).update()
                    StepsInteractor(context, api).update()
                    CaloriesOutInteractor(context, api).update()
                    NutritionInteractor(context, api).update()
                    updateWidgets(context)
                }
            }
        } else {
            prefs.clear()
            updateWidgets(context)
        }
    }

    /**
     * Also refreshes the cached config from storage as a side effect. A null loginStage on both
     * sides counts as unchanged.
     */
    fun isLoginStageChanged(context: Context, configJson: String): Boolean {
        val currentConfig = WidgetsConfigProvider.appConfig(context, true)
        val newConfig = WidgetsConfigProvider.parseConfig(configJson)

        return currentConfig.loginStage != newConfig.loginStage
    }

    /**
     * Asks each of the eight widget providers to redraw from current data.
     */
    private fun updateWidgets(context: Context) {
        WidgetAppointmentsProvider.updateWidget(context)
        WidgetCaloriesProvider.updateWidget(context)
        WidgetNutritionGoalProvider.updateWidget(context)
        WidgetQuickAddMediumProvider.updateWidget(context)
        WidgetQuickAddSmallProvider.updateWidget(context)
        WidgetQuickAddTrainerMediumProvider.updateWidget(context)
        WidgetStepsProvider.updateWidget(context)
        WidgetThingsToDoProvider.updateWidget(context)
    }
}
