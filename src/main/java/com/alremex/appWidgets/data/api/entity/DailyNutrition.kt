/*
 * Carries one day's nutrition totals from JSON, giving each macro in both grams and percent, plus
 * a nested Goal.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

/**
 * A plain class rather than a data class, so equality is by reference; every nutrient value is
 * nullable, while goal is not.
 */
class DailyNutrition(
    @SerializedName("id")
    val id: Int,
    @SerializedName("calories")
    val calories: Double?,
    @SerializedName("carbsGrams")
    val carbsGrams: Double?,
    @SerializedName("carbsPercent")
    val carbsPercent: Double?,
    @SerializedName("proteinGrams")
    val proteinGrams: Double?,
    @SerializedName("proteinPercent")
    val proteinPercent: Double?,
    @SerializedName("fatGrams")
    val fatGrams: Double?,
    @SerializedName("fatPercent")
    val fatPercent: Double?,
    @SerializedName("goal")
    val goal: Goal
)
