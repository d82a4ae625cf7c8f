/*
 * Sorts progress, given as a fraction of a goal, into ZERO, LESS, EQUAL or OVER within a tolerance
 * around 1. It then maps the result to foreground and background colors. ZERO, LESS and null all
 * use the theme's control color.
 */
package com.alremex.appWidgets.data.model

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import com.alremex.appWidgets.WidgetsTheme

enum class CompletionState {
    ZERO, LESS, EQUAL, OVER;

    companion object {
        /**
         * The checks run in this order, so both EQUAL bounds are inclusive. With deviation 0.1,
         * 1.15 gives OVER, 0.95 gives EQUAL, 0.5 gives LESS, and both 0 and negative values give
         * ZERO.
         */
        fun state(fraction: Double, deviation: Double): CompletionState {
            val equalFromBound = 1 - deviation
            val equalToBound = 1 + deviation

            if (fraction > equalToBound) {
                return OVER
            } else if (fraction in equalFromBound..equalToBound) {
                return EQUAL
            } else if (fraction == 0.0) {
                return ZERO
            } else if (fraction >= 0.0) {
                return LESS
            } else {
                return ZERO
            }
        }

        fun color(state: CompletionState?, theme: WidgetsTheme): Int {
            val controlColor = theme.controlColor()
            val yellow = Color.parseColor("#FFCE00")
            val red = Color.parseColor("#FF5366")

            return when {
                state == EQUAL -> yellow
                state == OVER -> red
                else -> controlColor
            }
        }

        /**
         * Alpha values of 77 and 38 out of 255 make the OVER and default fills see-through, while
         * EQUAL stays opaque.
         */
        fun backgroundColor(state: CompletionState?, theme: WidgetsTheme): Int {
            val controlColor = theme.controlColor()
            val yellow = Color.parseColor("#FFCE00")
            val red = Color.parseColor("#FF5366")

            return when {
                state == EQUAL -> yellow
                state == OVER -> ColorUtils.setAlphaComponent(red, 77)
                else -> ColorUtils.setAlphaComponent(controlColor, 38)
            }
        }
    }
}
