/*
 * Reconciles a user's click allowances with the server record at users/<uid> after a single read
 * started by pushUser, then saves the user locally and writes it back. onDataChange takes one of
 * two paths. When the record exists, it adopts the stored counts, falls back to fixed defaults for
 * missing fields, and renews the free allowances when the reset date has changed. Otherwise it
 * starts the user on the app defaults. Both paths mutate the CachedUser they were given, insert it
 * through miscDao before any server step, copy it into a FirebaseUser, and then start a profile
 * image task if no image file is cached yet.
 */
package app.cloud.sync

import android.content.Context
import android.os.Environment
import app.cloud.model.FirebaseUser
import app.data.entity.CachedUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.io.File
import za.co.zalvito.callforhelpkt.activities.MainActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import app.cloud.sync.UserSync.listenForUser

/**
 * The user instance is changed in place, so a caller that kept it sees the new counts only after
 * this callback runs. When a server record exists, existing chooses between handing it to
 * listenForUser and overwriting the node directly.
 */
class UserDataListener(private val user: CachedUser, private val context: Context, private val existing: Boolean) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // A stored uid means the account already exists on the server
        if (dataSnapshot.child("uid").value != null) {

            // Each raw value is null when its child is missing, which keeps the matching default
            // below.
            val freeClicks = dataSnapshot.child("free_clicks_available").value
            val freeTestClicks  = dataSnapshot.child("free_test_clicks_available").value
            val paidClicks = dataSnapshot.child("paid_clicks_available").value
            val paidTestClicks  = dataSnapshot.child("paid_test_clicks_available").value
            val dateClicksLastReset = dataSnapshot.child("date_clicks_last_reset").value

            var freeClicksAvailable = 2
            var freeTestClicksAvailable = 5
            var paidClicksAvailable = 0
            var paidTestClicksAvailable = 0
            var clicksResetDate = DateUtils.getCurrentDate()

            // Firebase returns whole numbers as Long, so each count goes through its string form,
            // e.g. 3L becomes "3" and then 3. A decimal or text value would make toInt throw.
            if (freeClicks != null)
                freeClicksAvailable = freeClicks.toString().toInt()

            if (freeTestClicks != null)
                freeTestClicksAvailable = freeTestClicks.toString().toInt()

            if (paidClicks != null)
                paidClicksAvailable = paidClicks.toString().toInt()

            if (paidTestClicks != null)
                paidTestClicksAvailable = paidTestClicks.toString().toInt()

            if (dateClicksLastReset != null)
                clicksResetDate = dateClicksLastReset.toString()


            // Example: stored free 0, paid 4, and a reset date that is no longer current. Free and
            // free test return to the app defaults and the date becomes today, while paid 4 and
            // paid test stay as read.
            if(DateUtils.isDateChanged(clicksResetDate, DateUtils.getCurrentDate())) {
                freeClicksAvailable = CallForHelpApp.getDefaultFreeClicks()
                freeTestClicksAvailable = CallForHelpApp.getDefaultFreeTestClicks()
                clicksResetDate = DateUtils.getCurrentDate()

            }
            user.freeClicksAvailable = freeClicksAvailable
            user.paidClicksAvailable = paidClicksAvailable
            user.freeTestClicksAvailable = freeTestClicksAvailable
            user.paidTestClicksAvailable = paidTestClicksAvailable
            user.dateClicksLastReset = clicksResetDate

            // The local row is written before either server step. With no database, the ?. chain
            // skips the insert without error.
            CallForHelpApp.getOrCreateDatabase(context)?.miscDao()?.insertUser(user)

            val firebaseUser = FirebaseUser()

            firebaseUser.email = user.email
            firebaseUser.name = user.name
            firebaseUser.surname = user.surname
            firebaseUser.uid = user.uid
            firebaseUser.fcm_token = user.fcmToken

            // Only a non-empty image is copied; otherwise profile_image is not set here.
            if(!user.profileImage.isNullOrEmpty())
                firebaseUser.profile_image = user.profileImage

            firebaseUser.free_clicks_available = user.freeClicksAvailable
            firebaseUser.paid_clicks_available = user.paidClicksAvailable
            firebaseUser.free_test_clicks_available = user.freeTestClicksAvailable
            firebaseUser.paid_test_clicks_available = user.paidTestClicksAvailable
            firebaseUser.date_clicks_last_reset = user.dateClicksLastReset

            if(existing)
                listenForUser(user.uid!!, context, firebaseUser)

            else {

                // setValue replaces the whole node, so any contacts stored there are replaced by
                // this empty list.
                firebaseUser.contacts = ArrayList()

                FirebaseDatabase.getInstance().reference.child("users")
                    .child(firebaseUser.uid)
                    .setValue(firebaseUser)
            }
        }
        else {

            // With no record yet, paid counts start at zero and free ones at the app defaults,
            // dated today.
            user.freeClicksAvailable = CallForHelpApp.getDefaultFreeClicks()
            user.paidClicksAvailable = 0
            user.freeTestClicksAvailable = CallForHelpApp.getDefaultFreeTestClicks()
            user.paidTestClicksAvailable = 0
            user.dateClicksLastReset = DateUtils.getCurrentDate()

            CallForHelpApp.getOrCreateDatabase(context)?.miscDao()?.insertUser(user)

            val firebaseUser = FirebaseUser()

            firebaseUser.email = user.email
            firebaseUser.name = user.name
            firebaseUser.surname = user.surname
            firebaseUser.uid = user.uid
            firebaseUser.fcm_token = user.fcmToken

            if(!user.profileImage.isNullOrEmpty())
                firebaseUser.profile_image = user.profileImage

            firebaseUser.free_clicks_available = user.freeClicksAvailable
            firebaseUser.paid_clicks_available = user.paidClicksAvailable
            firebaseUser.free_test_clicks_available = user.freeTestClicksAvailable
            firebaseUser.paid_test_clicks_available = user.paidTestClicksAvailable
            firebaseUser.date_clicks_last_reset = user.dateClicksLastReset

            firebaseUser.contacts = ArrayList()

            FirebaseDatabase.getInstance().reference.child("users")
                    .child(firebaseUser.uid)
                    .setValue(firebaseUser)
        }

        // Runs after both paths. The task starts only when an image value exists and no
        // profile_image.png is in the app's external Files folder yet.
        if (!user.profileImage.isNullOrEmpty()) {

            val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context.packageName + "/Files")

            if (!File(dir.getAbsolutePath() + "/profile_image.png").exists()) {

                val profileImageTask = MainActivity.ProfileImageTask()
                profileImageTask.setContext(context)
                profileImageTask.execute(user.profileImage)
            }
        }
    }

    override fun onCancelled(p0: DatabaseError) {}
}
