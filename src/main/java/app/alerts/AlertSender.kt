/*
 * Sends push alerts to contacts. Each public entry point picks an alert-level string and passes it
 * to dispatchAlert, which loads the first cached user, takes a timestamp and looks up the
 * contact's node under "users" in the Firebase Realtime Database. Building and posting the message
 * happens later, asynchronously, in ContactLookupListener once that read returns.
 */
package app.alerts

import android.content.Context
import app.data.entity.Contact
import app.network.FirebaseAPI
import app.network.api.AlertApi
import com.google.firebase.database.FirebaseDatabase
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.messaging.models.PushMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AlertSender {
    companion object {
        private fun dispatchAlert(contact: Contact, context: Context, alertType: String) {
            val message = PushMessage()
            val api = FirebaseAPI.getInstance().create(AlertApi::class.java)
            // The sender's name, email and uid in the message all come from the first cached user
            // row.
            val user = CallForHelpApp.getOrCreateDatabase(context)?.miscDao()?.getAllUsers()!!.get(0)
            val databaseReference = FirebaseDatabase.getInstance().reference.child("users")
            val date = Date()
            // The time is fixed at dispatch, not when the lookup completes.
            val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)

            // A contact with a null or empty uid registers no listener, so no message is sent and
            // nothing is reported.
            if (!contact.uid.isNullOrEmpty()) {
                databaseReference.child(contact.uid!!)
                    .addListenerForSingleValueEvent(
                        ContactLookupListener(
                            contact, message, user, alertType, dateStr, api, context
                        )
                    )
            }
        }

        fun sendFollowUpAlert(contact: Contact, context: Context) {
            dispatchAlert(contact, context, "2")
        }

        fun sendAlert(contact: Contact, context: Context) {
            dispatchAlert(contact, context, "0")
        }

        /**
         * Every contact in the list is sent the follow-up level "2", not the level "0" used by
         * sendAlert.
         */
        fun sendAlertToContacts(contacts: List<Contact>, context: Context) {
            contacts.forEach { contact ->
                sendFollowUpAlert(contact, context)
            }
        }
    }
}
