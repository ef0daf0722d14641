/*
 * Updates an existing local contact when a scanned payload names a uid that is already stored. The
 * scanned name, surname and email are combined with the token and image URL from Firebase. The row
 * is then updated, a broadcast refreshes the contact list, and the profile picture is downloaded
 * if it is not cached.
 */
package app.cloud.sync

import alerts.received.MyNetworkFragment.ImageDownloadTask
import android.content.Context
import android.content.Intent
import android.os.Environment
import app.data.entity.Contact
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import java.io.File

/**
 * Updates locally saved contact from Firebase set reference
 */
class LocalUserUpdateListener(private val uid: String, private val contact: Contact,
                              private val name: String, private val surname: String,
                              private val email: String, private val context: Context) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val dbUid = dataSnapshot.child("uid").value
        // A missing node yields a null uid, whose text never equals uid, so nothing changes in
        // that case.
        if (dbUid.toString() == uid) {
            contact.name = name
            contact.surname = surname
            contact.email = email
            val fcm = dataSnapshot.child("fcm_token").value
            contact.fcmToken = fcm.toString()
            contact.uid = uid
            val url = dataSnapshot.child("profile_image").value
            // A missing image URL is stored as an empty string, while a missing token becomes the
            // text null through toString.
            contact.profileImage = (url ?: "").toString()
            val database = CallForHelpApp.getOrCreateDatabase(context)
            database?.userDao()?.updateContacts(contact)
            val i = Intent("callforhelp.contactsrecycleradapter.refresh")
            context.sendBroadcast(i)
            val exFile = Environment.getExternalStorageDirectory()
            val path = exFile.absolutePath + "/Android/data/" + context.packageName + "/Files/" + uid + ".png"
            val image = File(path)
            // The image is cached as <uid>.png in the app's folder on external storage and fetched
            // only once, so a later change of URL does not replace an existing file.
            if (!image.exists()) {
                val imageDownloaderTask = ImageDownloadTask().apply {
                    setContext(this@LocalUserUpdateListener.context)
                    setFileName("$uid.png")
                }
                imageDownloaderTask.execute(contact.profileImage)
            }
        }
    }
}
