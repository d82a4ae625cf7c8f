/*
 * Takes the widgets' config JSON from JavaScript and saves it where WidgetsConfigProvider reads
 * it. A changed login stage refreshes the widgets at once, so they redraw for the new user.
 */
package com.alremex.appWidgets

import android.content.Context
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class WidgetsConfigModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "WidgetsConfigModule"
    }

    @ReactMethod
    fun setConfig(configJson: String) {
        val context = reactApplicationContext
        val loginStageChanged = WidgetsUpdater.isLoginStageChanged(context, configJson)
        context.getSharedPreferences(WidgetsConfigProvider.PREF_GROUP, Context.MODE_PRIVATE)
            .edit()
            .putString("config_json", configJson)
            .apply()
        if (loginStageChanged) {
            WidgetsUpdater.setup(context)
        }
    }
}
