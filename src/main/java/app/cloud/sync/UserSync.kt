/*
 * Keeps the single locally cached user, taken as the first row from miscDao, in step with its
 * users/<uid> node on the server. pushCachedUser stores a new messaging token and rewrites the
 * whole node, contacts included. createUser either builds a fresh CachedUser and defers the server
 * read and write to pushUser, or updates the cached row, renews free allowances on a changed reset
 * date, saves it, and reaches the server through listenForUser or a direct setValue.
 */
package app.cloud.sync

import android.content.Context
import android.os.Environment
import app.cloud.model.FirebaseUser
import app.data.entity.CachedUser
import com.google.firebase.database.FirebaseDatabase
import java.io.File
import za.co.zalvito.callforhelpkt.activities.MainActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

object UserSync {

/**
 * Does nothing for a null or empty token or when no user is cached. Only the first cached row is
 * updated and pushed, with its stored counts sent unchanged.
 */
fun pushCachedUser(fcm_token: String?, context: Context) {

    if(fcm_token.isNullOrEmpty())
        return

    val database = CallForHelpApp.getOrCreateDatabase(context)

    val cachedUserList =  database?.miscDao()?.getAllUsers()

    val cachedUserContacts =  database?.userDao()?.getAllContacts()

    if(!cachedUserList.isNullOrEmpty()) {

        val cachedUser = cachedUserList.first()
        cachedUser.fcmToken = fcm_token

        CallForHelpApp.getOrCreateDatabase(context)?.miscDao()?.updateUsers(cachedUser)

        val firebaseUser = FirebaseUser()

        firebaseUser.contacts = ArrayList()

        // Each contact's uid is appended in list order, since adding at the current size puts it
        // at the end.
        if(!cachedUserContacts.isNullOrEmpty())
            for (element in cachedUserContacts)
                firebaseUser.contacts.add(firebaseUser.contacts.size, element.uid)

        firebaseUser.email = cachedUser.email
        firebaseUser.name = cachedUser.name
        firebaseUser.surname = cachedUser.surname
        firebaseUser.uid = cachedUser.uid
        firebaseUser.fcm_token = cachedUser.fcmToken

        if(!cachedUser.profileImage.isNullOrEmpty())
            firebaseUser.profile_image = cachedUser.profileImage

        firebaseUser.free_clicks_available = cachedUser.freeClicksAvailable
        firebaseUser.paid_clicks_available = cachedUser.paidClicksAvailable
        firebaseUser.free_test_clicks_available = cachedUser.freeTestClicksAvailable
        firebaseUser.paid_test_clicks_available = cachedUser.paidTestClicksAvailable
        firebaseUser.date_clicks_last_reset = cachedUser.dateClicksLastReset


        // setValue replaces the whole node with this copy of local state.
        FirebaseDatabase.getInstance().reference.child("users")
                .child(firebaseUser.uid)
                .setValue(firebaseUser)

    }
}

/**
 * Returns at once. On the new-user path, the allowance fields are filled later by UserDataListener
 * on this same instance, so they are unset right after the call. A null database leaves the cached
 * list null, which also takes the new-user path.
 */
fun createUser(nam: String, surn : String, email: String, token: String, uid: String, profileImage: String?, context: Context, existing: Boolean): CachedUser {

    val database = CallForHelpApp.getOrCreateDatabase(context)

    val cachedUserList =  database?.miscDao()?.getAllUsers()

    val cachedUserContacts =  database?.userDao()?.getAllContacts()

    var cachedUser: CachedUser

    if(cachedUserList.isNullOrEmpty()) {

        cachedUser = CachedUser()

        cachedUser.name = nam
        cachedUser.surname = surn
        cachedUser.email = email
        cachedUser.fcmToken = token
        cachedUser.uid = uid

        if(!profileImage.isNullOrEmpty())
            cachedUser.profileImage = profileImage

        // pushUser reads the server first, so stored counts are adopted before anything is
        // written.
        pushUser(cachedUser, context, existing)
    }

    else {

        // The existing row is overwritten with the new identity fields, uid included, rather than
        // a second row being added.
        cachedUser = cachedUserList.first()

        cachedUser.name = nam
        cachedUser.surname = surn
        cachedUser.email = email
        cachedUser.fcmToken = token
        cachedUser.uid = uid

        if(!profileImage.isNullOrEmpty())
            cachedUser.profileImage = profileImage

        // The free click allowance is renewed once the stored reset date is no longer current
        if(DateUtils.isDateChanged(cachedUser.dateClicksLastReset.orEmpty(), DateUtils.getCurrentDate())) {

            // Example: paid 4 with a stale date stays at 4, while free and free test return to the
            // app defaults. A missing date is passed as an empty string.
            cachedUser.dateClicksLastReset = DateUtils.getCurrentDate()
            cachedUser.freeClicksAvailable = CallForHelpApp.getDefaultFreeClicks()
            cachedUser.paidClicksAvailable = cachedUser.paidClicksAvailable
            cachedUser.freeTestClicksAvailable = CallForHelpApp.getDefaultFreeTestClicks()
            cachedUser.paidTestClicksAvailable = cachedUser.paidTestClicksAvailable
        }

        else{
            cachedUser.dateClicksLastReset = cachedUser.dateClicksLastReset
            cachedUser.freeClicksAvailable = cachedUser.freeClicksAvailable
            cachedUser.paidClicksAvailable = cachedUser.paidClicksAvailable
            cachedUser.freeTestClicksAvailable = cachedUser.freeTestClicksAvailable
            cachedUser.paidTestClicksAvailable = cachedUser.paidTestClicksAvailable
        }

        // Saved locally before the server step, in the same order as UserDataListener.
        CallForHelpApp.getOrCreateDatabase(context)
                ?.miscDao()
                ?.updateUsers(cachedUser)

        val firebaseUser = FirebaseUser()

        firebaseUser.email = cachedUser.email
        firebaseUser.name = cachedUser.name
        firebaseUser.surname = cachedUser.surname
        firebaseUser.uid = cachedUser.uid
        firebaseUser.fcm_token = cachedUser.fcmToken

        if(!cachedUser.profileImage.isNullOrEmpty())
            firebaseUser.profile_image = cachedUser.profileImage

        firebaseUser.free_clicks_available = cachedUser.freeClicksAvailable
        firebaseUser.paid_clicks_available = cachedUser.paidClicksAvailable
        firebaseUser.free_test_clicks_available = cachedUser.freeTestClicksAvailable
        firebaseUser.paid_test_clicks_available = cachedUser.paidTestClicksAvailable
        firebaseUser.date_clicks_last_reset = cachedUser.dateClicksLastReset

        // With existing set, contacts stay unset and the record goes to listenForUser instead of
        // being written here.
        if(existing)
            listenForUser(uid, context, firebaseUser)

        else {

            firebaseUser.contacts = ArrayList()

            if (!cachedUserContacts.isNullOrEmpty())
                for (element in cachedUserContacts)
                    firebaseUser.contacts.add(firebaseUser.contacts.size, element.uid)

            // Otherwise the full record, with the cached contacts' uids, replaces the server node.
            FirebaseDatabase.getInstance().reference.child("users")
                .child(firebaseUser.uid)
                .setValue(firebaseUser)
        }

        // This image check runs only on the cached-row path; new users reach it through
        // UserDataListener after the server read.
        if (!cachedUser.profileImage.isNullOrEmpty()) {

            val dir = File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context.packageName + "/Files")

            if (!File(dir.getAbsolutePath() + "/profile_image.png").exists()) {

                val profileImageTask = MainActivity.ProfileImageTask()
                profileImageTask.setContext(context)
                profileImageTask.execute(cachedUser.profileImage)
            }
        }
    }

    return cachedUser
}

/**
 * Single read of users/<myUid>; the listener is built with fbUser, so what happens next depends on
 * ContactsListListener.
 */
fun listenForUser(myUid: String, context: Context, fbUser: FirebaseUser) {

    FirebaseDatabase.getInstance().reference
            .child("users")
            .child(myUid)
            .addListenerForSingleValueEvent(ContactsListListener(context, fbUser))
}
}
