/*
 * Reacts to a Firebase value snapshot: when its uid child equals the uid given at construction,
 * that user is stored as a new local contact. After the insert, it broadcasts an add action
 * carrying the uid. It then starts a profile image download unless <uid>.png already exists under
 * the app's Files folder on external storage. Failures in these steps are caught, printed and
 * shown as a short toast.
 */
package app.cloud.sync

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import app.data.entity.Contact
import alerts.received.MyNetworkFragment.ImageDownloadTask
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.io.File
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase

class ContactAddListener(private val uid: String, private val context: Context) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val uid: DataSnapshot = dataSnapshot.child("uid")

        // The uid child is turned into text with a string template, so a missing value becomes the
        // text null; snapshots for any other user are ignored.
        if ("${uid.value}" == this.uid) {
            val contact = Contact()

            val name: DataSnapshot = dataSnapshot.child("name")
            // Name, email and fcm_token go through the template directly, so an absent child is
            // stored as the text null, while surname and profile_image fall back to an empty
            // string.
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

            try {
                val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
                database?.userDao()?.insertContact(contact)

                /* tell the contacts list that a contact was added */
                val intent: Intent = Intent("callforhelp.contactsrecycleradapter.additem")
                intent.putExtra("uid", this.uid)
                context.sendBroadcast(intent)

                /* download the image */
                val path = Environment.getExternalStorageDirectory()
                val file = File("${path.absolutePath}/Android/data/${context.packageName}/Files/${this.uid}.png")

                /* if it's already downloaded, don't download it again */
                if (file.exists() == false) {
                    val task: ImageDownloadTask = ImageDownloadTask()
                    task.setContext(context)
                    task.setFileName("${this.uid}.png")

                    // The task receives a one-element array holding the profile image value, which
                    // is an empty string when the snapshot had none.
                    val urlValues: Array<String?> = arrayOfNulls(1)
                    urlValues[0] = contact.profileImage
                    task.execute(*urlValues)
                }
            }
            catch (ex: Exception) {
                ex.printStackTrace()

                Toast.makeText(context, context.getString(R.string.scan_error), Toast.LENGTH_SHORT).show()
            }
        }
    }//onDataChange

    /**
     * Cancellation is ignored, so a failed read leaves the local contacts unchanged.
     */
    override fun onCancelled(databaseError: DatabaseError) {}
}
