/*
 * Handles the delete button: removes the fragment's selected contacts, then calls setFabsVisible
 * with the opposite of visible.
 */
package alerts.received

import android.view.View

internal class DeleteClickListener(private val fragment: MyNetworkFragment, private val visible: Boolean): View.OnClickListener {

    override fun onClick(v: View?) {

        fragment.removeSelectedContacts()

        fragment.setFabsVisible(!visible)

    }

}
