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
        val database = CallForHelpApp.getDatabase(context)
        val users = database?.userDao()?.getAll()
        var userAdded = false
        if (!users.isNullOrEmpty()) {
            for (i in users) {
                if (i.uid == uid) {
                    val firebaseDb = FirebaseDatabase.getInstance()
                    val rootRef = firebaseDb.reference
                    val usersRef = rootRef.child("users")
                    val userRef = usersRef.child(uid)
                    userRef.a(ContactUpdateListener(uid, i, context))
                    userAdded = true
                }
            }
        }
        if (!userAdded) {
            val firebaseDb = FirebaseDatabase.getInstance()
            val rootRef = firebaseDb.reference
            val usersRef = rootRef.child("users")
            val userRef = usersRef.child(uid)
            userRef.a(ContactAddListener(uid, context))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun saveContact(context: Context, uid: String, name: String, surname: String, email: String) {
    try {
        val database = CallForHelpApp.getDatabase(context)
        val users = database?.userDao()?.getAll()
        var userAdded = false
        if (!users.isNullOrEmpty()) {
            for (i in users) {
                if (i.uid == uid) {
                    val firebaseDb = FirebaseDatabase.getInstance()
                    val rootRef = firebaseDb.reference
                    val usersRef = rootRef.child("users")
                    val userRef = usersRef.child(uid)
                    userRef.a(LocalUserUpdateListener(uid, i, name, surname, email, context))
                    userAdded = true
                }
            }
        }
        if (!userAdded) {
            val firebaseDb = FirebaseDatabase.getInstance()
            val rootRef = firebaseDb.reference
            val usersRef = rootRef.child("users")
            val userRef = usersRef.child(uid)
            userRef.a(NewUserListener(uid, name, surname, email, context))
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
    userRef.a(AddContactListener(myUid, contactUid))
}

fun removeContact(myUid: String, contactUid: String) {
    val firebaseDb = FirebaseDatabase.getInstance()
    val rootRef = firebaseDb.reference
    val usersRef = rootRef.child("users")
    val userRef = usersRef.child(myUid)
    userRef.a(RemoveContactListener(myUid, contactUid))
}
