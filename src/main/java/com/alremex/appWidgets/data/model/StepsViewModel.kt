/*
 * Serializable step count for one date string.
 */
package com.alremex.appWidgets.data.model

import java.io.Serializable

data class StepsViewModel(
    val date: String,
    val steps: Int
): Serializable
