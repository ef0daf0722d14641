/*
 * Refreshes every uid found in a user's Firebase contacts list, then writes the whole user object
 * back to users/<uid> with that list. Each uid goes through refreshContact, which updates or adds
 * the local copy.
 */
package app.cloud.sync

import android.content.Context
import android.util.Log
import app.cloud.model.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

/**
 * Refreshes each listed contact and updates the list of contacts in Firebase
 */
class ContactsListListener(private val context: Context, private val user: FirebaseUser) : ValueEventListener {
    override fun onCancelled(p0: DatabaseError) {
        Log.i("ERROR", p0.message)
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val contacts = dataSnapshot.child("contacts").value
        // With no contacts node nothing is refreshed and user is not written.
        if (contacts != null) {
            val list = contacts as ArrayList<String>
            Log.i("CONTACTS", list.toString())
            System.out.print(list)
            val iterator = list.iterator()
            var isNext = true
            while (isNext) {
                if (iterator.hasNext()) {
                    val uid = iterator.next()
                    refreshContact(context, uid)
                } else {
                    isNext = false
                }
            }
            // The list read from the snapshot replaces user.contacts before the full object is
            // saved.
            user.contacts = contacts as MutableList<String?>

            val database = FirebaseDatabase.getInstance()
            database.reference.child("users").child(user.uid).setValue(user)
        }

    }
}
