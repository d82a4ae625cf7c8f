/*
 * Supplies the widget settings and colors. The settings are parsed with Gson from the
 * "config_json" string in a shared preferences file and cached until a reload is asked for. The
 * theme is parsed once from an embedded JSON string. The color helpers take their dark or light
 * branch from the theme's isDark(). Nested objects hold fixed colors and the deep-link URIs that
 * widget taps use.
 */
package com.alremex.appWidgets

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import com.google.gson.GsonBuilder

object WidgetsConfigProvider {

    /**
     * Name of the SharedPreferences file that appConfig reads the "config_json" key from.
     */
    const val PREF_GROUP = "group.com.alremex.jkphysique"
    /**
     * Cached parse result, replaced only when appConfig runs for the first time or with reload =
     * true.
     */
    private var config: WidgetsConfig? = null
    private var theme: WidgetsTheme? = null

    /**
     * Returns true, which makes WidgetsTheme.backgroundColor skip its appType branches.
     */
    fun useThemeBackground(): Boolean {
        return true
    }

    /**
     * A missing or stored-null key becomes "{}", which Gson turns into a WidgetsConfig holding
     * only its declared defaults. Later calls without reload return the same object.
     */
    fun appConfig(context: Context, reload: Boolean = false): WidgetsConfig {
        if (config == null || reload) {
            val pref: SharedPreferences =
                context.getSharedPreferences(PREF_GROUP, Context.MODE_PRIVATE)
            val configJson = pref.getString("config_json", "{}") ?: "{}"
            config = parseConfig(configJson)
        }

        return config!!
    }

    /**
     * Builds a fresh Gson on each call and does not touch the cache, so WidgetsUpdater can compare
     * candidate JSON with the stored config.
     */
    fun parseConfig(configJson: String): WidgetsConfig {
        val gson = GsonBuilder().create()
        return gson.fromJson(configJson, WidgetsConfig::class.java)
    }

    /**
     * Only the appBar and buttons keys match WidgetsTheme properties, and Gson ignores the rest.
     * Here appBar.mode is "dark", so isDark() is true and every color helper below takes its dark
     * branch.
     */
    fun appTheme(): WidgetsTheme {
        if (theme == null) {
            val jsonTheme =
                "{\"colorPalette\":{\"red\":\"#C93325\",\"blue\":\"#0078AA\",\"green\":\"#76BD23\",\"yellow\":\"#FFB400\",\"black\":\"#000000\",\"darkGrey\":\"#606366\",\"lightGray\":\"#DAE0E5\"},\"themeColor\":{\"accentColor\":\"#131414\",\"accentColorDisabled\":\"#8e8e8e\",\"inactiveColor\":\"#8e8e8e\",\"linkColor\":\"#d1261c\"},\"login\":{\"mode\":\"dark\",\"button\":{\"backgroundColor\":\"#c12f26\",\"backgroundColorDisabled\":\"rgba(255, 255, 255, 0.3)\",\"textColor\":\"#ffffff\"}},\"loginSequence\":{\"mode\":\"dark\",\"progressBar\":{\"barColor\":\"#c12f26\"},\"backgroundColor\":\"#131414\"},\"filterBadge\":{\"backgroundColor\":\"#d1261c\",\"disabledBackgroundColor\":\"#F5F5F5\"},\"notificationBadge\":{\"backgroundColor\":\"#ff5366\",\"disabledBackgroundColor\":\"#A2AAAD\"},\"buttons\":{\"generalColor\":\"#c12f26\",\"generalDisabledColor\":\"#A2AAAD\"},\"icons\":{\"color\":\"#c12f26\",\"disabledColor\":\"#A2AAAD\"},\"bottomBar\":{\"button\":{\"textColor\":\"#c12f26\"},\"backgroundColor\":\"#F5F5F5\"},\"progressBar\":{\"barColor\":\"#c12f26\"},\"graph\":{\"color\":\"#c12f26\",\"button\":{\"backgroundColor\":\"#d1261c\"}},\"appBar\":{\"mode\":\"dark\",\"backgroundColor\":\"#131414\",\"button\":{\"textColor\":\"#ffffff\",\"disabledColor\":\"#ADADAD\"},\"title\":{\"textColor\":\"#ffffff\"}},\"summary\":{\"backgroundColor\":\"#131414\"},\"accomplishment\":{\"badge\":{\"backgroundColor\":\"#131414\",\"textColor\":\"#373737\"}}}"
            val gson = GsonBuilder().create()
            theme = gson.fromJson(jsonTheme, WidgetsTheme::class.java)
        }

        return theme!!
    }

    /**
     * Reads the cached config directly, so before any appConfig call appType is null. With the
     * embedded theme and branded = true, the result is "#131414" parsed from
     * appBar.backgroundColor. Light themes get white whatever branded is.
     */
    fun backgroundColor(branded: Boolean = false): Int {
        val theme = appTheme()
        return if (theme.isDark()) {
            if (branded) theme.backgroundColor(config?.appType) else Colors.darkBackgroundColor
        } else {
            Colors.whiteColor
        }
    }

    /**
     * White text on dark themes and near-black text on light ones.
     */
    fun textColor(): Int {
        val theme = appTheme()
        return if (theme.isDark()) {
            Colors.whiteColor
        } else {
            Colors.lightTextColor
        }
    }

    /**
     * The dark branch uses white, and the light branch uses the secondary grey.
     */
    fun warningTextColor(): Int {
        val theme = appTheme()
        return if (theme.isDark()) {
            Colors.warningDarkColor
        } else {
            Colors.lightSecondaryTextColor
        }
    }

    /**
     * Each string is parsed once into an ARGB int when the object is first used.
     */
    object Colors {
        val defaultBrandColor = Color.parseColor("#4DB4EA")
        val whiteColor = Color.parseColor("#FFFFFF")
        val warningDarkColor = Color.parseColor("#FFFFFF")
        val darkBackgroundColor = Color.parseColor("#121212")
        val lightTextColor = Color.parseColor("#303133")
        val lightSecondaryTextColor = Color.parseColor("#797C80")
    }

    /**
     * Deep-link URIs in the alremex scheme, each naming a widget area and an add or open action.
     */
    object Action {
        const val actionAddWorkout = "alremex://widget.workout.add"
        const val actionAddCalendar = "alremex://widget.calendar.add"
        const val actionAddCardio = "alremex://widget.cardio.add"
        const val actionAddMeal = "alremex://widget.meal.open"
        const val actionAddBodyStat = "alremex://widget.body_stats.add"
        const val actionAddClient = "alremex://widget.clients.add"
        const val actionAddAppt = "alremex://widget.appointment.add"
        const val actionOpenAppt = "alremex://widget.appointment.open"
        const val actionOpenSteps = "alremex://widget.steps.open"
        const val actionOpenCalories = "alremex://widget.caloric_burn.open"
        const val actionOpenMessenger = "alremex://widget.messenger.open"
        const val actionOpenNutrition = "alremex://widget.nutrition.open"
        const val actionOpenDash = "alremex://widget.dash.open"

    }
}
