/*
 * Adds the stored access token as a Bearer Authorization header to every outgoing request.
 */
package com.alremex.appWidgets.data.api.middleware

import com.alremex.appWidgets.data.api.exception.ApiException
import com.alremex.appWidgets.data.prefs.Prefs
import okhttp3.Interceptor
import okhttp3.Response
import java.net.HttpURLConnection

class AuthInterceptor(private val prefs: Prefs): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val accessToken = prefs.accessToken
        // With no stored token the call fails here with a 401 ApiException and never reaches the
        // network.
        if (accessToken.isNullOrEmpty()) {
            throw ApiException("Not authorized", HttpURLConnection.HTTP_UNAUTHORIZED)
        }

        return chain.proceed(request.newBuilder().addHeader("Authorization", "Bearer $accessToken").build())
    }
}
