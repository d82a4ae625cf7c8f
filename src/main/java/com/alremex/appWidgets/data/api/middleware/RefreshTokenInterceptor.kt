/*
 * Sends each request unchanged. On an HTTP 401 reply it trades the stored refresh token for a new
 * token pair, saves both tokens to Prefs, and resends the original request once with the new
 * access token. Replies with any other status pass through untouched.
 */
package com.alremex.appWidgets.data.api.middleware

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.AuthApiService
import com.alremex.appWidgets.data.prefs.Prefs
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.closeQuietly
import retrofit2.HttpException
import java.net.HttpURLConnection

class RefreshTokenInterceptor(private val api: AuthApiService, private val prefs: Prefs) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val refreshToken = prefs.refreshToken
            val clientId = prefs.clientId
            val clientSecret = prefs.clientSecret
            // Without all three stored values no refresh is tried, and the 401 response goes back
            // to the caller.
            if (refreshToken == null || clientId == null || clientSecret == null) {
                return response
            }

            // Obtain a new token pair synchronously, then retry the original request with it; a
            // refused refresh hands the 401 response back to the caller as well
            val responseToken = try {
                runBlocking {
                    api.refresh(
                        ApiRequest.RefreshToken(
                            clientId,
                            clientSecret,
                            refreshToken,
                            prefs.userId
                        )
                    )
                }
            } catch (e: HttpException) {
                return response
            }

            // The failed response is closed before the retry so that its connection is released.
            response.closeQuietly()

            // Both tokens are saved before the retry, so later requests that read Prefs get the
            // new pair.
            prefs.refreshToken = responseToken.refreshToken
            prefs.accessToken = responseToken.accessToken

            // A second 401 here is returned as is, because chain.proceed passes the request on
            // down the chain and does not call this method again.
            return chain.proceed(
                request.newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", "Bearer ${responseToken.accessToken}")
                    .build()
            )
        } else {
            return response
        }
    }
}
