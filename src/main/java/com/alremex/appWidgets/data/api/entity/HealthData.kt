/*
 * Pairs a type and a date string with the nested Data reading from one JSON record.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

data class HealthData(
    @SerializedName("type")
    val type: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("data")
    val data: Data
)
