/*
 * Hands out one shared Retrofit for FCM calls and rebuilds it only when CallForHelpApp.fcmBaseUrl
 * changes, as Host.startFcm does when it points the app at a local endpoint.
 */
package app.network

import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.jackson.JacksonConverterFactory
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

/**
 * Retrofit for the FCM endpoint at CallForHelpApp.fcmBaseUrl, sending the app's server key as
 * "Authorization: key=...". A new instance is built when the base URL has changed.
 */
object FirebaseAPI {
    private var retrofit: Retrofit? = null

    /**
     * Synchronized so that two threads seeing a changed URL don't both build an instance and
     * overwrite each other.
     */
    @Synchronized
    fun getInstance(): Retrofit {
        val current = retrofit
        if (current != null && current.baseUrl().toString() == CallForHelpApp.fcmBaseUrl)
            return current
        // The interceptor reads the key on every request, so a changed key applies without a
        // rebuild.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "key=" + CallForHelpApp.getApiKey())
                    .build())
            }
            .build()
        val built = Retrofit.Builder()
            .baseUrl(CallForHelpApp.fcmBaseUrl)
            .client(client)
            .addConverterFactory(JacksonConverterFactory.create(ObjectMapper()))
            .build()
        retrofit = built
        return built
    }
}
