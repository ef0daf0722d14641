/*
 * Handles Firebase Cloud Messaging events. An incoming message's data map is read as an alert from
 * another user, stored through the alert DAO, and then shown by starting AlertActivity with the
 * same fields as extras. A refreshed registration token is saved to the "Properties" shared
 * preferences and handed to UserSync. Both handlers call Looper.prepare first and carry on if it
 * fails.
 */
package za.co.zalvito.callforhelpkt.services

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.util.Log
import app.cloud.sync.UserSync
import app.data.entity.Alert
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject
import za.co.zalvito.callforhelpkt.activities.AlertActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

class MessagingService : FirebaseMessagingService(){


    private val TAG = "MessagingService"
    override fun onMessageReceived(message: RemoteMessage?) {

        // Looper.prepare throws a RuntimeException when the thread already has a Looper, as on a
        // later message handled by the same thread; the catch lets handling go on.
        try {
            Looper.prepare()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        // These stay empty strings if reading the message fails. An empty myData then makes the
        // JSONObject below throw, so nothing is stored or shown.
        var myData = ""
        var body = ""
        var title = ""
        try {
            body = message?.T()?.a().toString()
            title = message?.T()?.b().toString()
            myData = JSONObject(message?.data).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.i(TAG, "onMessageReceived: data : $myData")
        Log.i(TAG, "onMessageReceived: title: $title")
        Log.i(TAG, "onMessageReceived: body : $body")

        /**
         * Read the alert details from the message data and store them
         */
        try {
            // getString throws JSONException for any absent key, so a message lacking any of the
            // seven fields is dropped whole, before anything is inserted.
            val jsonObject = JSONObject(myData)
            val alertLevel = jsonObject.getString("alert_level")
            val fromName = jsonObject.getString("from_name")
            val fromSurname = jsonObject.getString("from_surname")
            val fromEmail = jsonObject.getString("from_email")
            val fromUid = jsonObject.getString("from_uid")
            val fromLocation = jsonObject.getString("location")
            val time = jsonObject.getString("time")
            val alert = Alert()
            alert.direction = "0"
            alert.level = alertLevel
            alert.email = fromEmail
            alert.name = fromName
            alert.surname = fromSurname
            alert.fbUid = fromUid
            // Only the stored copy is URL-decoded; the time extra passed to the activity keeps the
            // raw value.
            alert.time = URLDecoder.decode(time, "utf8")
            alert.location = fromLocation

            // The alert is inserted before the activity starts. If no database can be built, the
            // insert is skipped but the activity still launches.
            val database = CallForHelpApp.getOrCreateDatabase(this@MessagingService)
            database?.alertDao()?.insertAlert(alert)

            /**
             * Launch alert activity
             */
            val i = Intent(this@MessagingService, AlertActivity::class.java)
            // A Service context has no activity task, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            i.action = Intent.ACTION_MAIN
            i.putExtra("alert_level", alertLevel)
            i.putExtra("from_name", fromName)
            i.putExtra("from_surname", fromSurname)
            i.putExtra("from_email", fromEmail)
            i.putExtra("from_uid", fromUid)
            i.putExtra("from_location", fromLocation)
            i.putExtra("time", time)
            // Direction "0" is the same value written into the stored alert above.
            i.putExtra("direction", "0")
            i.putExtra("from_db", false)

            startActivity(i)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onNewToken(s: String?) {

        try {
            Looper.prepare()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }

        val token = s
        val sharedPref = getSharedPreferences(
                "Properties", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // apply writes the preference asynchronously, so readers of this file see the token in
        // memory before it reaches disk. The token, which may be null, is then passed on to
        // UserSync.
        editor.putString("token", token).apply()

        UserSync.pushCachedUser(token, this)

        Log.i(TAG, "onMessageReceived: token received")
        super.onNewToken(token)
    }

    /**
     * These three overrides only forward their arguments to the superclass implementation and add
     * no behaviour.
     */
    override fun a(s: String?) {
        super.a(s)
    }

    override fun a(s: String?, e: Exception?) {
        super.a(s, e)
    }

    override fun a() {
        super.a()
    }
}
