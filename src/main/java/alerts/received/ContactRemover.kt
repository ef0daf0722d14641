package alerts.received

import app.data.entity.Contact
import app.cloud.sync.removeContact
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

/**
 * Deletes the contact locally, then removes it remotely under the uid of the first cached user.
 * Does nothing without a context; throws if there is no cached user or uid.
 */
internal class ContactRemover(private val item: Contact, private val fragment: MyNetworkFragment): Runnable {

    override fun run() {
        val context = fragment.context
        if (context != null) {
            val db = CallForHelpApp.getOrCreateDatabase(context)
            db ?.userDao() ?.deleteContact(item)

            val me = db?.miscDao()?.getAllUsers()?.first()?.uid

            removeContact(me!!, item.uid!!)
        }

    }

}
