/*
 * Shows one panic button and passes its clicks, through PanicClickListener and triggerPanic, to
 * the host activity's PanicListener. onAttach throws unless the host implements PanicListener.
 * onDetach clears the listener, so a click after detaching does nothing. onStart wires the button
 * each time the fragment starts, using the view inflated in onCreateView.
 */
package alerts.received

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import app.ui.ids.ViewIds
import za.co.zalvito.callforhelpkt.R

/** [Fragment] subclass.
 */
class PanicButtonFragment : Fragment() {

    interface PanicListener {

        fun onPanic()

    }

    private var firstParam: String? = null
    private var secondParam: String? = null
    private var listener: PanicListener? = null

    override fun onDetach() {

        super.onDetach()

        listener = null

    }

    override fun onStart() {

        super.onStart()

        try {

            // Looper.prepare throws when the thread already has a looper, as the main thread does.
            // The exception is printed and ignored.
            Looper.prepare()

        } catch (e: Exception) {

            e.printStackTrace()

        }

        // checkNotNull throws IllegalStateException if no view was created.
        val button = checkNotNull(view).findViewById<ImageButton>(ViewIds.button)

        button.setOnClickListener(PanicClickListener(this))

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_panic_button, container, false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        arguments?.let {
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }

    }

    override fun onAttach(context: Context) {

        super.onAttach(context)

        if (context is PanicListener) {

            listener = context

        } else {

            throw RuntimeException("$context must implement OnFragmentInteractionListener")

        }

    }

    override fun onResume() {

        super.onResume()

    }

    /**
     * Does nothing while no listener is attached.
     */
    fun triggerPanic() {

        listener?.onPanic()

    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        private const val ARG_PARAM2 = "param2"
    }

}
