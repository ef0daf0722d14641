/*
 * Posted by SettingsFragment one second after filling its views threw a NullPointerException, this
 * repeats that step with the shared user; a second failure is only printed, with no further retry.
 */
package alerts.received

import app.data.entity.CachedUser
import com.google.zxing.WriterException
import kotlin.jvm.internal.Ref

internal class UpdateFieldsRunnable(private val fragment: SettingsFragment, private val userRef: Ref.ObjectRef<CachedUser>) : Runnable {
    override fun run() {
        try {
            fragment.name_edit.text = userRef.element!!.name
            fragment.surname_edit.text = userRef.element!!.surname
            fragment.email_edit.text = userRef.element!!.email
            fragment.showQrCode(userRef.element!!)
        } catch (ex: WriterException) {
            ex.printStackTrace()
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }
    }
}
