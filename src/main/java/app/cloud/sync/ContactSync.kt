/*
 * Top-level entry points that route a contact uid to a single-shot Firebase listener on the node
 * users/<uid>. refreshContact and saveContact first look the uid up in the local contacts table to
 * choose between an update listener and an add listener. addContact and removeContact edit the
 * owner's Firebase contacts list through AddContactListener and RemoveContactListener. Each call
 * returns once the listener is attached, and the real work happens later in its callback.
 */
@file:JvmName("ContactSync")

package app.cloud.sync

import android.content.Context
import com.google.firebase.database.FirebaseDatabase
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

/*
 * Contact synchronisation between the local database and Firebase
 */

fun refreshContact(context: Context, uid: String) {
    try {
        val database = CallForHelpApp.getOrCreateDatabase(context)
        // Reads the local contacts on the calling thread; a null database or DAO leaves users
        // null, which the check below treats as no match.
        val users = database?.userDao()?.getAllContacts()
        var userAdded = false
        if (!users.isNullOrEmpty()) {
            // The loop does not stop at the first hit, so a uid stored twice attaches one update
            // listener per copy.
            for (i in users) {
                if (i.uid == uid) {
                    val firebaseDb = FirebaseDatabase.getInstance()
                    val rootRef = firebaseDb.reference
                    val usersRef = rootRef.child("users")
                    val userRef = usersRef.child(uid)
                    userRef.addListenerForSingleValueEvent(ContactUpdateListener(uid, i, context))
                    userAdded = true
                }
            }
        }
        // Only when no local row matched is the contact fetched as new, through
        // ContactAddListener.
        if (!userAdded) {
            val firebaseDb = FirebaseDatabase.getInstance()
            val rootRef = firebaseDb.reference
            val usersRef = rootRef.child("users")
            val userRef = usersRef.child(uid)
            userRef.addListenerForSingleValueEvent(ContactAddListener(uid, context))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun saveContact(context: Context, uid: String, name: String, surname: String, email: String) {
    try {
        val database = CallForHelpApp.getOrCreateDatabase(context)
        val users = database?.userDao()?.getAllContacts()
        var userAdded = false
        if (!users.isNullOrEmpty()) {
            for (i in users) {
                if (i.uid == uid) {
                    val firebaseDb = FirebaseDatabase.getInstance()
                    val rootRef = firebaseDb.reference
                    val usersRef = rootRef.child("users")
                    val userRef = usersRef.child(uid)
                    // Passes the scanned name, surname and email through; the listener takes only
                    // the token and image from Firebase.
                    userRef.addListenerForSingleValueEvent(LocalUserUpdateListener(uid, i, name, surname, email, context))
                    userAdded = true
                }
            }
        }
        if (!userAdded) {
            val firebaseDb = FirebaseDatabase.getInstance()
            val rootRef = firebaseDb.reference
            val usersRef = rootRef.child("users")
            val userRef = usersRef.child(uid)
            userRef.addListenerForSingleValueEvent(NewUserListener(uid, name, surname, email, context))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun addContact(myUid: String, contactUid: String) {
    val firebaseDb = FirebaseDatabase.getInstance()
    val rootRef = firebaseDb.reference
    val usersRef = rootRef.child("users")
    val userRef = usersRef.child(myUid)
    userRef.addListenerForSingleValueEvent(AddContactListener(myUid, contactUid))
}

fun removeContact(myUid: String, contactUid: String) {
    val firebaseDb = FirebaseDatabase.getInstance()
    val rootRef = firebaseDb.reference
    val usersRef = rootRef.child("users")
    val userRef = usersRef.child(myUid)
    userRef.addListenerForSingleValueEvent(RemoveContactListener(myUid, contactUid))
}
