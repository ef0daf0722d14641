/*
 * Shows the user's sent alerts in a RecyclerView and lets them delete them. onResume builds the
 * list from the database's outgoing alerts and retries after two seconds if the context is
 * missing. Each deletion has two steps: a broadcast carrying the alert id goes out at once, and a
 * task posted 300 ms later removes the row from the database. setFabsVisible swaps which of the
 * two delete buttons shows and what clicking it does. Receiver registration is passed to the host
 * activity, which must implement AlertsOutListener.
 */
package alerts.received

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.ids.ViewIds
import ui.adapters.SentAlertsAdapter
import app.data.entity.Alert
import com.google.zxing.WriterException
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.wrappers.WrapContentLinearLayoutManager

class AlertsOutFragment() : Fragment() {

    private var firstParam: String? = null
    private var secondParam: String? = null

    /**
     * The fragment's working list of sent alerts. It is null until the first onResume creates an
     * empty list, and add, remove and clear do nothing while it is null.
     */
    private var alerts: MutableList<Alert>? = null

    private var listener: AlertsOutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These values are filled only when arguments were set; otherwise both stay null.
        arguments?.let {
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement AlertsOutListener, or attaching throws RuntimeException.
        if (context is AlertsOutListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // On a thread that already has a Looper, such as the main thread, prepare throws
            // RuntimeException, which is printed and then ignored.
            Looper.prepare()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        if (alerts == null) {
            alerts = ArrayList()
        }
        var alertRecycler: RecyclerView? = null
        try {
            alertRecycler = view?.findViewById(ViewIds.sent_alerts_recycler)
            // context!! throws NullPointerException when the fragment has no context; that case
            // retries the setup 2000 ms later through SentRecyclerSetupTask.
            setupRecycler(alertRecycler, context!!)
        } catch (e: WriterException) {
            return
        } catch (e: NullPointerException) {
            // Context not available yet; try again shortly
            Handler().postDelayed(SentRecyclerSetupTask(this), 2000)
        }

    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sent_alerts, container, false)
    }

    /**
     * Registration goes through the host activity; after onDetach the listener is null and the
     * call does nothing.
     */
    fun registerReceiver(rcv: BroadcastReceiver, filter: IntentFilter?) {
        listener?.setReceiverRegistered(rcv, filter, true)
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface AlertsOutListener {
        fun setReceiverRegistered(rcv: BroadcastReceiver, filter: IntentFilter?, registered: Boolean)
    }

    fun removeAlert(item: Alert) {
        alerts?.remove(item)
    }

    fun addAlert(item: Alert) {
        alerts?.add(item)
    }

    /**
     * Throws NullPointerException while alerts is null, for example before the first onResume.
     */
    fun getAlerts(): MutableList<Alert> {
        return alerts!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * For each alert, this broadcasts the alert's id and posts a database delete 300 ms later on
     * the calling thread's Looper. Each task holds its own alert reference, so clearing the list
     * right afterwards does not cancel the deletes.
     */
    fun removeAllAlerts() {
        alerts?.let {
            for (alert in it) {
                val removeIntent =
                    Intent("callforhelp.sentalertsrecycleradapter.removeitem")
                removeIntent.putExtra("id", alert.id)
                context?.sendBroadcast(removeIntent)
                android.os.Handler().postDelayed(
                    AlertDeleteTask(
                        alert, this
                    ), 300
                )
            }
        }
        alerts?.clear()
    }

    fun unregisterReceiver(rcv: BroadcastReceiver, filter: IntentFilter?) {
        listener?.setReceiverRegistered(rcv, filter, false)

    }

    fun setupRecycler(alertRecycler: RecyclerView?, context: Context) {
        if (alertRecycler != null) {
            // The delete-all button, when present, starts with ClearAllClickListener, which runs
            // deleteAllAlerts.
            if (view?.findViewById<FloatingActionButton>(ViewIds.delete_all_sent_fab) != null) {
                requireView().findViewById<FloatingActionButton>(ViewIds.delete_all_sent_fab).setOnClickListener(ClearAllClickListener(this))
            }
            alertRecycler.isNestedScrollingEnabled = true
            alertRecycler.setItemViewCacheSize(100)
            // The previous adapter's receivers are unregistered before it is replaced, so running
            // the setup again does not stack registrations.
            val oldAdapter = alertRecycler.adapter as SentAlertsAdapter?
            oldAdapter?.unregisterReceivers()
            val database = CallForHelpApp.getOrCreateDatabase(context)

            try {
                // This local shadows the field: the adapter gets the freshly queried list, and the
                // fragment's own alerts list stays as it was.
                val alerts: MutableList<Alert>? = database?.alertDao()?.getOutgoingAlerts()

                val alertsAdapter = SentAlertsAdapter(this, alerts)
                val manager: LinearLayoutManager = WrapContentLinearLayoutManager(context)
                manager.initialPrefetchItemCount = 100
                alertRecycler.layoutManager = manager

                alertRecycler.adapter = alertsAdapter
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Replaces the field with every outgoing alert from the database, then runs removeAllAlerts on
     * them, so all stored sent alerts are deleted, not only those already in the list. Without a
     * context nothing happens.
     */
    fun deleteAllAlerts() {
        alerts?.clear()
        context?.let {
            val database = CallForHelpApp.getOrCreateDatabase(it)
            alerts = database?.alertDao()?.getOutgoingAlerts()
            removeAllAlerts()
            alerts?.clear()
        }
    }

    /**
     * Example with selected = false: the delete-selected button shows and fades to alpha 1, and
     * delete-all hides and fades to 0. Clicking delete-selected then removes the listed alerts and
     * calls setFabsVisible(true), which swaps both buttons back.
     */
    fun setFabsVisible(selected: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        val selectedFab = view?.findViewById<FloatingActionButton>(ViewIds.delete_selected_sent_fab)

        val allFab = view?.findViewById<FloatingActionButton>(ViewIds.delete_all_sent_fab)

        selectedFab?.let {
            if (selected) selectedFab.hide() else selectedFab.show()
            selectedFab.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (!selected) 1 else 0).toFloat()
            )
                .setListener(ShowFabListener(selected, selectedFab)) }

        allFab?.let {
            if (!selected) allFab.hide() else allFab.show()
            allFab.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (selected) 1 else 0).toFloat()
            )
                .setListener(HideFabListener(selected, allFab)) }

        if (!selected) {
            // requireView throws IllegalStateException once the fragment has no view, even though
            // the fades above were skipped in that case.
            requireView().findViewById<TextView>(ViewIds.snt_fabs_label).text =
                getString(R.string.del_sel_alerts)
            requireView().findViewById<FloatingActionButton>(ViewIds.delete_selected_sent_fab).setOnClickListener(
                DeleteSelectedClickListener2(this, selected)
            )
        } else {
            requireView().findViewById<TextView>(ViewIds.snt_fabs_label).text =
                getString(R.string.del_all_sent_alerts)
            requireView().findViewById<FloatingActionButton>(ViewIds.delete_all_sent_fab).setOnClickListener(
                DeleteAllClickListener2(this)
            )
        }

    }

    companion object {
        private val ARG_PARAM1 = "param1"
        private val ARG_PARAM2 = "param2"

    }
}
