/*
 * Gson-mapped shapes of the widget API's replies, one subclass per reply kind, each field bound to
 * its JSON key by SerializedName. The nutrition replies also answer lookups by GoalType:
 * NutritionGoal gives the target and GetDailyNutrition gives the day's intake, so a caller can
 * pair the two through the same GoalType. A goal field is null when its key is absent from the
 * JSON.
 */
package com.alremex.appWidgets.data.api.entity

import com.alremex.appWidgets.data.model.GoalType
import com.google.gson.annotations.SerializedName

sealed class ApiResponse {
    data class NutritionGoal(@SerializedName("calories") val calories: Double?,
                             @SerializedName("protein") val protein: Double?,
                             @SerializedName("fat") val fat: Double?,
                             @SerializedName("carbs") val carbs: Double?,
                             @SerializedName("nutritionDeviation") val nutritionDeviation: Double?) : ApiResponse() {
        /**
         * The when has no else branch, so adding a GoalType entry won't compile until it is mapped
         * here; nutritionDeviation has no GoalType and is never returned.
         */
        fun getGoalFor(type: GoalType): Double? = when (type) {
            GoalType.CALORIES -> calories
            GoalType.PROTEIN -> protein
            GoalType.FAT -> fat
            GoalType.CARBS -> carbs
        }
    }

    data class GetDailyNutrition(@SerializedName("dailyNutrition") val dailyNutrition: List<DailyNutrition>) : ApiResponse() {
        fun getIntakeFor(type: GoalType): Double? {
            // Only the first day in the list is read; an empty list gives null for every type, as
            // does a nutrient missing from that day.
            val day = dailyNutrition.firstOrNull() ?: return null
            return when (type) {
                GoalType.CALORIES -> day.calories
                GoalType.PROTEIN -> day.proteinGrams
                GoalType.FAT -> day.fatGrams
                GoalType.CARBS -> day.carbsGrams
            }
        }
    }

    data class GetCalendar(@SerializedName("calendar") val calendar: List<CalendarDay>) : ApiResponse() {
        data class CalendarDay(@SerializedName("date") val date: String,
                               @SerializedName("items") val items: List<CalendarItem>)
    }

    data class GetAppointments(@SerializedName("appointments") val appointments: List<Appointment>) : ApiResponse() {
        data class Appointment(@SerializedName("id") val id: Int,
                               @SerializedName("title") val title: String,
                               @SerializedName("attendees") val attendees: String,
                               @SerializedName("status") val status: String)
    }

    data class GetHealthData(@SerializedName("healthData") val healthData: List<HealthData>) : ApiResponse()

    /**
     * This token pair is read from snake_case keys, unlike the camelCase keys of the other
     * replies.
     */
    data class RefreshToken(@SerializedName("access_token") val accessToken: String,
                            @SerializedName("refresh_token") val refreshToken: String) : ApiResponse()
}
