/*
 * Serializable record of resting and active energy for one date.
 */
package com.alremex.appWidgets.data.model

import java.io.Serializable

data class CaloriesOutViewModel (
    val date: String,
    val restingEnergy: Int,
    val activeEnergy: Int
): Serializable
