/*
 * Delayed retry from MyNetworkFragment.onStart that reloads the contacts recycler. A
 * WriterException or NullPointerException is printed, and no further retry is scheduled.
 */
package alerts.received

import android.support.v7.widget.RecyclerView
import app.ui.ids.ViewIds
import com.google.zxing.WriterException

internal class RecyclerLoader(private val fragment: MyNetworkFragment): Runnable {

    override fun run() {

        try {

            val rcv = checkNotNull(fragment.view).findViewById<RecyclerView>(ViewIds.qr_recycler)
            fragment.loadRecycler(rcv)


        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

}
