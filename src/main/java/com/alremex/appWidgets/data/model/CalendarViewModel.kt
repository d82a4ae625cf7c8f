/*
 * Serializable calendar item whose type string picks the color it is drawn with.
 */
package com.alremex.appWidgets.data.model

import android.graphics.Color
import java.io.Serializable

data class CalendarViewModel(
    val id: Int,
    val title: String,
    val scheduled: Boolean,
    val type: String
): Serializable {
    /**
     * Types are matched exactly and with case, and any type not listed gets the last color.
     */
    fun colorByStatus(): Int = when (type) {
        "nutrition" -> Color.parseColor("#FF7747")
        "photo", "bodyStat", "habit", "appointmentV2", "reminderPhoto" -> Color.parseColor("#FFB400")
        "cardio" -> Color.parseColor("#70D27C")
        else -> Color.parseColor("#06A9F6")
    }
}
