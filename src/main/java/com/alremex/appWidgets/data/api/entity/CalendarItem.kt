/*
 * Holds one calendar entry parsed from JSON by Gson, each field read from the key named in its
 * SerializedName annotation.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

/**
 * As a data class, entries compare and hash by all eight fields; only numberOfComments may be
 * null.
 */
data class CalendarItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("subtitle")
    val subtitle: String,
    @SerializedName("fromProgram")
    val fromProgram: Boolean = false,
    @SerializedName("numberOfComments")
    val numberOfComments: Int?,
    @SerializedName("sort")
    val sort: Int
)
