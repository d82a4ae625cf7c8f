/*
 * Declares the token endpoint that RefreshTokenInterceptor calls to trade a refresh token for a
 * new pair.
 */
package com.alremex.appWidgets.data.api.service

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthApiService {
    @POST("oAuth2/token")
    suspend fun refresh(@Body body: ApiRequest.RefreshToken): ApiResponse.RefreshToken
}
