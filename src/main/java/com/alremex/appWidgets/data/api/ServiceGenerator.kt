/*
 * Creates a working implementation of a Retrofit service interface for the given base URL. Each
 * call builds its own OkHttp client carrying whichever interceptors were passed, and uses the
 * supplied Gson for request and response bodies.
 */
package com.alremex.appWidgets.data.api

import com.google.gson.Gson
import com.alremex.appWidgets.data.api.middleware.AuthInterceptor
import com.alremex.appWidgets.data.api.middleware.RefreshTokenInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ServiceGenerator {
    fun <T> create(serviceClass: Class<T>, url: String, gson: Gson, authenticator: RefreshTokenInterceptor? = null, authInterceptor: AuthInterceptor? = null): T {
        val client = OkHttpClient().newBuilder().apply {
            // OkHttp runs interceptors in the order they are added, so the auth interceptor sees
            // each outgoing request before the refresh interceptor does.
            authInterceptor?.let { addInterceptor(it) }
            authenticator?.let { addInterceptor(it) }
        }.build()
        // Retrofit rejects a base URL that does not end in "/", so one is appended.
        val retrofit = Retrofit.Builder().baseUrl("${url}/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        return retrofit.create(serviceClass)
    }
}
