/*
 * Defines the JSON bodies sent to the API, one data class per request, under a sealed parent so
 * every request type is declared here. Gson writes each field under its SerializedName key, so
 * renaming a Kotlin property leaves the JSON unchanged while editing an annotation changes it.
 */
package com.alremex.appWidgets.data.api.entity

import com.google.gson.annotations.SerializedName

sealed class ApiRequest {
    data class GetNutritionGoal(@SerializedName("userid") val userId: String) : ApiRequest()

    /**
     * Dates are plain strings, and their format is not checked here.
     */
    data class GetAppointments(@SerializedName("userid") val userId: String,
                               @SerializedName("startDate") val startDate: String,
                               @SerializedName("endDate") val endDate: String) : ApiRequest()

    data class GetDailyNutrition(@SerializedName("userid") val userId: String,
                                 @SerializedName("startDate") val startDate: String,
                                 @SerializedName("endDate") val endDate: String) : ApiRequest()

    /**
     * Unlike the other requests, the user key here is "userID" and carries an Int. grantType
     * defaults to "refresh_token", so callers normally leave it out.
     */
    data class RefreshToken(@SerializedName("client_id") val clientId: String,
                            @SerializedName("client_secret") val clientSecret: String,
                            @SerializedName("refresh_token") val refreshToken: String,
                            @SerializedName("userID") val userId: Int,
                            @SerializedName("grant_type") val grantType: String = "refresh_token"
                            ) : ApiRequest()

    /**
     * type is sent as given and is not checked against any fixed set of values.
     */
    data class GetHealthData(@SerializedName("userid") val userId: String,
                             @SerializedName("startDate") val startDate: String,
                             @SerializedName("endDate") val endDate: String,
                             @SerializedName("type") val type: String) : ApiRequest()

    /**
     * Both unit fields are sent unchanged, so the caller must supply the strings the server
     * expects.
     */
    data class GetCalendar(@SerializedName("userid") val userId: String,
                           @SerializedName("unitDistance") val unitDistance: String,
                           @SerializedName("unitWeight") val unitWeight: String,
                           @SerializedName("startDate") val startDate: String,
                           @SerializedName("endDate") val endDate: String) : ApiRequest()
}
