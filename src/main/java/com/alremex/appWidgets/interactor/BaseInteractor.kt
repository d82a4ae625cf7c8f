/*
 * Template for widget data refreshers: update() runs updateData() only when shouldUpdate() returns
 * true. Config and Prefs are read once, when the interactor is constructed, so a later config
 * change needs a new instance.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.alremex.appWidgets.WidgetsConfig
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.prefs.Prefs

abstract class BaseInteractor(val context: Context, val api: ApiService) {
    val appConfig: WidgetsConfig = WidgetsConfigProvider.appConfig(context)
    val prefs = Prefs(context)

    abstract suspend fun shouldUpdate(): Boolean

    abstract suspend fun updateData()

    suspend fun update() {
        if (shouldUpdate()) {
            updateData()
        }
    }
}
