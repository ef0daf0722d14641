/*
 * Handles the single read of one contact's user node. It checks that the node's uid matches the
 * contact, then fills the PushMessage with the recipient token, the cached user's details, the
 * alert level, the encoded time, per-platform priority headers and the last known location. It
 * then posts the message through AlertApi. SendAlertCallback reads the contact, level, date and
 * context back from this listener's internal fields.
 */
package app.alerts

import android.content.Context
import app.data.entity.CachedUser
import app.data.entity.Contact
import app.network.api.AlertApi
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.messaging.models.AlertData
import za.co.zalvito.callforhelpkt.messaging.models.AndroidConfig
import za.co.zalvito.callforhelpkt.messaging.models.ApnsConfig
import za.co.zalvito.callforhelpkt.messaging.models.ApnsHeaders
import za.co.zalvito.callforhelpkt.messaging.models.HeaderBundle
import za.co.zalvito.callforhelpkt.messaging.models.PushMessage
import za.co.zalvito.callforhelpkt.messaging.models.WebpushHeaders
import java.net.URLEncoder

class ContactLookupListener internal constructor(
    internal val contact: Contact,
    internal val message: PushMessage,
    internal val user: CachedUser,
    internal val alertType: String,
    internal val date: String,
    internal val api: AlertApi,
    internal val context: Context
) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A missing child gives the text "null", which fails the comparison below for any real
        // uid.
        val uid = dataSnapshot.child("uid").value.toString()
        if (contact.uid != null && contact.uid == uid) {
            val token = dataSnapshot.child("fcm_token").value.toString()
            message.setTo(token)
            message.data = AlertData().apply {
                setFromEmail(user.email)
                setFromName(user.name)
                setFromSurname(user.surname)
                setFromUid(user.uid)
                setAlertLevel(alertType)
                // The time is URL-encoded, so the space becomes "+" and each colon becomes "%3A".
                setTime(URLEncoder.encode(date, "utf8"))
            }
            message.android = AndroidConfig()
            message.apns = ApnsConfig()
            message.apns.headers = ApnsHeaders()
            message.webpush = HeaderBundle()
            message.webpush.headers = WebpushHeaders()

            // Only level "0" gets normal, "5" and low priority. Every other level, including the
            // follow-up "2", gets high, "10" and high.
            if (alertType == "0") {
                message.android.setPriority("normal")
                message.apns.headers.setApnsPriority("5")
                message.webpush.headers.setUrgency("low")
            } else {
                message.android.setPriority("high")
                message.apns.headers.setApnsPriority("10")
                message.webpush.headers.setUrgency("high")
            }

            val location = CallForHelpApp.lastLocation
            // For example, latitude -33.9 and longitude 18.4 give "-33.9|18.4". A null location
            // gives "unknown".
            val loc = if (location != null)
                "${location.latitude}|${location.longitude}"
            else "unknown"
            message.data.setLocation(loc)

            // The same location string is passed on so the stored Alert matches what was sent.
            api.sendAlert(message).enqueue(SendAlertCallback(loc, this, uid, dataSnapshot))
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // no-op
    }
}
