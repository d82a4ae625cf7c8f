/*
 * Holds one reading of step count with resting and active energy, parsed from JSON.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("steps")
    val steps: Int,
    @SerializedName("restingEnergy")
    val restingEnergy: Double,
    @SerializedName("activeEnergy")
    val activeEnergy: Double
)
