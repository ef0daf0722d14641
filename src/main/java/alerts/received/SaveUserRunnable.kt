/*
 * Posted by SettingsFragment with a one-second delay after its own attempt threw, this retries
 * saving a placeholder user that holds only the stored token (or the null-token text), then
 * inserts it into the database.
 */
package alerts.received

import android.content.Context
import app.data.entity.CachedUser
import kotlin.jvm.internal.Ref
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

internal class SaveUserRunnable(private val fragment: SettingsFragment, private val userRef: Ref.ObjectRef<CachedUser>) : Runnable {
    override fun run() {
        try {
            //auto save the user
            //only the source is needed
            val ctx = fragment.context!!
            val sp = ctx.getSharedPreferences("Properties", Context.MODE_PRIVATE)
            val source = sp?.getString("token", null) ?: fragment.getString(R.string.null_token)

            val user = CachedUser().also {
                it.name = ""
                it.surname = ""
                it.email = ""
                it.fcmToken = source
            }

            // Set before the insert, so the shared reference holds the user even if the database
            // step throws.
            userRef.element = user

            CallForHelpApp.getOrCreateDatabase(fragment.context!!)?.miscDao()?.insertUser(user)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }
}
