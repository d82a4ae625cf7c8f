/*
 * Declares the Retrofit POST endpoints for nutrition goals, daily nutrition, calendar items,
 * appointments and health data. Each takes an ApiRequest body and suspends until the reply is
 * parsed.
 */
package com.alremex.appWidgets.data.api.service

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * Only this call returns the wrapped Response, so callers check the status code themselves
     * instead of getting an exception for a non-2xx reply.
     */
    @POST("goal/getNutrition")
    suspend fun getNutritionGoal(@Body body: ApiRequest.GetNutritionGoal): Response<ApiResponse.NutritionGoal>

    @POST("dailyNutrition/getList")
    suspend fun getDailyNutritionList(@Body body: ApiRequest.GetDailyNutrition): ApiResponse.GetDailyNutrition

    @POST("calendar/getList")
    suspend fun getCalendarList(@Body body: ApiRequest.GetCalendar): ApiResponse.GetCalendar

    @POST("appointment/getList")
    suspend fun getAppointmentList(@Body body: ApiRequest.GetAppointments): ApiResponse.GetAppointments

    @POST("healthData/getList")
    suspend fun getHealthDataList(@Body body: ApiRequest.GetHealthData): ApiResponse.GetHealthData
}
