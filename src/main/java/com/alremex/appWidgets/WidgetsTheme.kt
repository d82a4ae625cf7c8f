/*
 * Widget colors are computed from the appBar and buttons sections of the theme JSON. Each color
 * string is parsed only when it is requested. When a section or field is null, the fixed colors in
 * WidgetsConfigProvider.Colors are used instead.
 */
package com.alremex.appWidgets

import android.graphics.Color

class WidgetsTheme(
    var appBar: AppBar?,
    var buttons: Buttons?,
) {

    /**
     * Falls back to the dark color when appBar or its color is null. Color.parseColor throws on a
     * string it cannot parse.
     */
    fun envThemeBackgroundColor(): Int {
        return if (appBar?.backgroundColor != null) {
            Color.parseColor(appBar!!.backgroundColor)
        } else {
            WidgetsConfigProvider.Colors.darkBackgroundColor
        }
    }

    /**
     * Because useThemeBackground returns true, this returns envThemeBackgroundColor, and the
     * appType branches below are not reached.
     */
    fun backgroundColor(appType: String?): Int {
        if (WidgetsConfigProvider.useThemeBackground()) {
            return envThemeBackgroundColor()
        }
        return when {
            appType != null && AppType.valueOf(appType) == AppType.default_ -> {
                WidgetsConfigProvider.Colors.defaultBrandColor
            }
            appType != null && AppType.valueOf(appType) == AppType.pro -> {
                WidgetsConfigProvider.Colors.darkBackgroundColor
            }
            else -> {
                envThemeBackgroundColor()
            }
        }
    }

    /**
     * Uses buttons.generalColor when present, otherwise the default brand blue.
     */
    fun controlColor(): Int {
        if (buttons?.generalColor != null) {
            return Color.parseColor(buttons!!.generalColor)
        }
        return WidgetsConfigProvider.Colors.defaultBrandColor
    }

    /**
     * A null appBar or mode counts as dark, and any mode string other than "dark" counts as light.
     */
    fun isDark(): Boolean {
        if (appBar?.mode != null) {
            return appBar!!.mode == "dark"
        }
        return true
    }


    class AppBar(
        var backgroundColor: String?,
        var mode: String?,
    )

    class Buttons(
        var generalColor: String?
    )
}
