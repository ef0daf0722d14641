/*
 * Handles the HTTP result of posting an alert. A successful response shows a toast and stores an
 * outgoing Alert row built from the contact, level, time and location carried by the
 * ContactLookupListener. An unsuccessful response and a transport failure both show a failure
 * toast and increment a ClickSyncHelper counter chosen by the alert level.
 */
package app.alerts

import android.util.Log
import android.widget.Toast
import app.cloud.sync.ClickSyncHelper
import app.data.entity.Alert
import com.google.firebase.database.DataSnapshot
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

class SendAlertCallback internal constructor(
    private val location: String,
    private val lookup: ContactLookupListener,
    private val uid: String,
    private val snapshot: DataSnapshot
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            Toast.makeText(lookup.context, lookup.context.getString(R.string.alert_sent), Toast.LENGTH_SHORT).show()

            val alert = Alert().apply {
                // Rows written by this callback always carry direction "1".
                this.direction = "1"
                this.level = lookup.alertType
                this.email = lookup.contact.email!!
                this.name = lookup.contact.name!!
                this.surname = lookup.contact.surname!!
                this.fbUid = lookup.contact.uid!!
                // The plain dispatch timestamp is stored, not the URL-encoded one that was sent.
                this.time = lookup.date
                this.location = this@SendAlertCallback.location
            }

            // If the database or DAO is null, the safe-call chain skips the insert.
            CallForHelpApp.getOrCreateDatabase(lookup.context)?.alertDao()?.insertAlert(alert)
        } else {
            Toast.makeText(lookup.context, lookup.context.getString(R.string.alert_send_failed), Toast.LENGTH_SHORT).show()
            Log.i("TEST", response.body().toString())
            // Level "0" increments the free test clicks, a positive level such as "2" increments
            // the free clicks, and a negative level changes neither.
            when (lookup.alertType.toInt()) {
                0 -> ClickSyncHelper.incrementFreeTestClicks(lookup.context)
                else -> if (lookup.alertType.toInt() > 0) {
                    ClickSyncHelper.incrementFreeClicks(lookup.context)
                }
            }
        }
    }

    /**
     * A transport failure updates the counters by the same level rule as a non-successful
     * response.
     */
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        Toast.makeText(lookup.context, lookup.context.getString(R.string.alert_send_failed), Toast.LENGTH_SHORT).show()
        Log.i("TEST", t?.stackTrace.toString())
        when (lookup.alertType.toInt()) {
            0 -> ClickSyncHelper.incrementFreeTestClicks(lookup.context)
            else -> if (lookup.alertType.toInt() > 0) {
                ClickSyncHelper.incrementFreeClicks(lookup.context)
            }
        }
    }
}
