/*
 * Creates a local contact for a uid that is not yet stored, once its Firebase node has been read.
 * It mirrors LocalUserUpdateListener but inserts a new row and broadcasts the new uid so the list
 * can add one item. It also appends the uid to the owner's Firebase contacts through addContact.
 */
package app.cloud.sync

import alerts.received.MyNetworkFragment.ImageDownloadTask
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.widget.Toast
import app.data.entity.Contact
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import java.io.File

/**
 * Supplies missing contact from Firebase
 */
class NewUserListener(private val uid: String,
                      private val name: String, private val surname: String,
                      private val email: String, private val context: Context) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val dbUid = dataSnapshot.child("uid").value
        // Runs only if the node exists and its uid child matches; otherwise the scan has no
        // effect.
        if (dbUid.toString() == uid) {
            val contact = Contact()
            contact.name = name
            contact.surname = surname
            contact.email = email
            val fcm = dataSnapshot.child("fcm_token").value
            contact.fcmToken = fcm.toString()
            contact.uid = uid
            val url = dataSnapshot.child("profile_image").value
            contact.profileImage = (url ?: "").toString()
            try {
                val database = CallForHelpApp.getOrCreateDatabase(context)
                database?.userDao()?.insertContact(contact)

                val i = Intent("callforhelp.contactsrecycleradapter.additem")
                i.putExtra("uid", uid)
                context.sendBroadcast(i)

                // The owner is taken as the last row of the local users table. If there is none,
                // the !! throws and the catch below shows the scan error; the insert and broadcast
                // above stay done, while the image download is skipped.
                val ownerUid = database?.miscDao()?.getAllUsers()?.lastOrNull()?.uid
                addContact(ownerUid!!, uid)
                val exFile = Environment.getExternalStorageDirectory()
                val path = exFile.absolutePath + "/Android/data/" + context.packageName + "/Files/" + uid + ".png"
                val image = File(path)
                if (!image.exists()) {
                    val imageDownloaderTask = ImageDownloadTask().apply {
                        setContext(this@NewUserListener.context)
                        setFileName("$uid.png")
                    }
                    imageDownloaderTask.execute(contact.profileImage)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure in this block, including the insert itself, ends in the same short
                // toast.
                Toast.makeText(context, context.getString(R.string.scan_error), Toast.LENGTH_SHORT).show()
            }
        }

    }
}
