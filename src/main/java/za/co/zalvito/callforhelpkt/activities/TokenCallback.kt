/*
 * Handles completion of a Firebase instance ID request. On failure it logs a warning and stops. On
 * success it logs the token and saves it under the key "token" in the private "Properties"
 * preferences.
 */
package za.co.zalvito.callforhelpkt.activities

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import za.co.zalvito.callforhelpkt.R

internal class TokenCallback(private val activity: MainActivity) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            Log.w("MainActivity", "getInstanceId failed", task.exception)
            return
        }

        // Get new Instance ID token
        val token : String? = task.result?.token
        val msg = activity.getString(R.string.msg_token_fmt, token)
        Log.i("MessagingService", "onMessageReceived: token : $token")
        Log.d("MainActivity", msg)
        val properties : SharedPreferences = activity.getSharedPreferences("Properties", Context.MODE_PRIVATE)
        val editor : SharedPreferences.Editor = properties.edit()
        editor.putString("token", token)
        editor.apply()
    }
}
