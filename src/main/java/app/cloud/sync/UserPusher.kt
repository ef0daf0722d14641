/*
 * Reads users/<uid> once and passes the snapshot to UserDataListener; uid must be non-null or !!
 * throws.
 */
package app.cloud.sync

import android.content.Context
import app.data.entity.CachedUser
import com.google.firebase.database.FirebaseDatabase

fun pushUser(user: CachedUser, context: Context, existing: Boolean) {

    FirebaseDatabase.getInstance().reference.child("users")
        .child(user.uid!!)
        .addListenerForSingleValueEvent(UserDataListener(user, context, existing))
}
