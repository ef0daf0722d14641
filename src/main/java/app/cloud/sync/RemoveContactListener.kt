/*
 * Reads the owner's node under users/myUid once and writes back its contacts list without
 * contactUid; removeContact in ContactSync attaches it. Other profile fields are read into a
 * FirebaseUser, but only the contacts child is saved.
 */
package app.cloud.sync

import android.util.Log
import app.cloud.model.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Removes a contact in Firebase
 */
class RemoveContactListener(private val myUid: String, private val contactUid: String) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val firebaseUser = FirebaseUser()
        val name = dataSnapshot.child("name").value
        firebaseUser.name = name.toString()
        val surname = dataSnapshot.child("surname").value
        firebaseUser.surname = surname.toString()
        val fcm = dataSnapshot.child("fcm_token").value
        firebaseUser.fcm_token = fcm.toString()
        val email = dataSnapshot.child("email").value
        firebaseUser.email = email.toString()
        firebaseUser.uid = myUid
        val profile = dataSnapshot.child("profile_image").value
        firebaseUser.profile_image = profile.toString()
        firebaseUser.contacts = ArrayList()
        val contacts = dataSnapshot.child("contacts").value
        // With no contacts node nothing is written, so there is nothing to remove.
        contacts?.let {
            val list = contacts as ArrayList<String>
            for (contact in list) {
                // Every copy of contactUid is dropped and order is kept: removing a from [a, b, a,
                // c] writes [b, c]. A uid that is not in the list rewrites the list unchanged.
                if (contact != contactUid) {
                    firebaseUser.contacts.add(firebaseUser.contacts.size, contact)
                }
            }
            val database = FirebaseDatabase.getInstance()
            database.reference.child("users").child(firebaseUser.uid).child("contacts").setValue(firebaseUser.contacts)
        }
    }

    override fun onCancelled(p0: DatabaseError) {
        Log.i("ERROR", p0.message)
    }
}
