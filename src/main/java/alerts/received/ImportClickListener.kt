/*
 * Sends clicks to the fragment's pickImage, which opens the gallery image picker.
 */
package alerts.received

import android.view.View

internal class ImportClickListener(private val fragment: MyNetworkFragment): View.OnClickListener {

    override fun onClick(v: View?) {

        fragment.pickImage()

    }

}
