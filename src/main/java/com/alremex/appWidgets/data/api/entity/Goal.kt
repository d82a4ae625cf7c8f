/*
 * Wraps the single nutritionDeviation value from the goal object nested in DailyNutrition.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

class Goal(
    @SerializedName("nutritionDeviation")
    val nutritionDeviation: Double
)
