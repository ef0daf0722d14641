/*
 * Applies a Firebase snapshot of one watched user to an existing local contact. The Contact given
 * at construction is changed in place and then saved with updateContacts. The caller's object and
 * the stored row both take the new values, and every later snapshot overwrites that same object. A
 * refresh broadcast without extras follows. The profile image is fetched only when no <uid>.png
 * exists yet.
 */
package app.cloud.sync

import android.content.Context
import android.content.Intent
import android.os.Environment
import app.data.entity.Contact
import alerts.received.MyNetworkFragment.ImageDownloadTask
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.io.File
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase

class ContactUpdateListener(private val uid: String,
                            private val contact: Contact,
                            private val context: Context) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // only react to the snapshot of the watched user
        val uid: DataSnapshot = dataSnapshot.child("uid")

        if ("${uid.value}" == this.uid) {
            val name: DataSnapshot = dataSnapshot.child("name")
            // As in the add listener, absent name, email or fcm_token children become the text
            // null, while surname and profile_image become empty strings.
            contact.name = "${name.value}"

            val surname: DataSnapshot = dataSnapshot.child("surname")
            contact.surname = "${surname.value ?: ""}"

            val email: DataSnapshot = dataSnapshot.child("email")
            contact.email = "${email.value}"

            val fcmToken: DataSnapshot = dataSnapshot.child("fcm_token")
            contact.fcmToken = "${fcmToken.value}"

            contact.uid = this.uid

            val profileImage: DataSnapshot = dataSnapshot.child("profile_image")
            contact.profileImage = "${profileImage.value ?: ""}"

            // Unlike the add listener, these steps are not wrapped in a try block, so an exception
            // here is not caught in this method.
            val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
            database?.userDao()?.updateContacts(contact)

            /* tell the contacts list to refresh */
            val intent: Intent = Intent("callforhelp.contactsrecycleradapter.refresh")
            context.sendBroadcast(intent)

            /* download the image */
            val path = Environment.getExternalStorageDirectory()
            val file = File("${path.absolutePath}/Android/data/${context.packageName}/Files/${this.uid}.png")

            /* if it's already downloaded, don't download it again */
            if (file.exists() == false) {
                val task: ImageDownloadTask = ImageDownloadTask()
                task.setContext(context)
                task.setFileName("${this.uid}.png")

                val urlValues: Array<String?> = arrayOfNulls(1)
                urlValues[0] = contact.profileImage
                task.execute(*urlValues)
            }
        }
    }

    /**
     * Cancellation is ignored; the contact keeps the last values applied to it.
     */
    override fun onCancelled(databaseError: DatabaseError) {}
}
