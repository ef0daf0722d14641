/*
 * Retrofit interface that posts one push message to FCM.
 */
package app.network.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import za.co.zalvito.callforhelpkt.messaging.models.PushMessage

/**
 * The FCM send call; FirebaseAPI's client adds the server key to every request.
 */
interface AlertApi {
    /**
     * Resolved against FirebaseAPI's base URL.
     */
    @POST("send")
    fun sendAlert(@Body message: PushMessage): Call<Any>
}
