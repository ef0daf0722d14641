package alerts.received

import app.mobile.client.core.database.entities.Contact
import app.cloud.sync.ContactSync
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

/**
 * Deletes the contact locally, then removes it remotely under the phone of the first misc row.
 * Does nothing if l() is null; throws if there is no misc row or uid.
 */
internal class ContactRemover(private val item: Contact, private val fragment: MyNetworkFragment): Runnable {

    override fun run() {
        val context = fragment.l()
        if (context != null) {
            val db = CallForHelpApp.getOrCreateDatabase(context)
            db ?.userDao() ?.delete(item)

            val db_ = CallForHelpApp.getOrCreateDatabase(fragment.l()!!)
            val me = db_ ?.miscDao() ?.all ?.first() ?.phone

            ContactSync.removeContact(me!!, item.uid!!)
        }

    }

}
