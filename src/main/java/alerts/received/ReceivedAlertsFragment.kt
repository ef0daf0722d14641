/*
 * Shows incoming alerts from the app database in a RecyclerView and manages two floating delete
 * buttons. The fragment also keeps an in-memory alert list that callers change through addAlert
 * and removeAlert. deleteAlerts broadcasts a remove intent for each held alert and schedules
 * DeleteAlertRunnable to delete its row. onResume builds the adapter, or posts a
 * RecvRecyclerSetupTask after 2 seconds when the context is null. The host context must implement
 * OnFragmentInteractionListener, through which receivers are registered and unregistered.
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
import app.data.entity.Alert
import app.ui.ids.ViewIds
import com.google.zxing.WriterException
import ui.adapters.AlertsAdapter
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase
import za.co.zalvito.callforhelpkt.wrappers.WrapContentLinearLayoutManager

/**
 * Bundle keys read from the fragment's arguments in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * A simple [Fragment] subclass.
 */
class ReceivedAlertsFragment : Fragment() {
    private var firstParam: String? = null
    private var secondParam: String? = null
    /**
     * Set in onAttach and cleared in onDetach, so receiver updates are skipped while the fragment
     * is detached.
     */
    private var listener: ReceivedAlertsFragment.OnFragmentInteractionListener? = null
    /**
     * Null until the first onResume; until then addAlert and removeAlert do nothing and getAlerts
     * throws.
     */
    private var alerts: MutableList<Alert>? = null
    /**
     * For each held alert, broadcasts its id under the remove-item action and posts the row
     * deletion 300 ms later on the current thread's Looper. The list is then emptied, so a second
     * call only acts on alerts added in between.
     */
    fun deleteAlerts() {
        alerts?.forEach { alert: Alert ->
            var intent = Intent("callforhelp.receivedalertsrecycleradapter.removeitem")
            intent.putExtra("id", alert.id)
            context?.sendBroadcast(intent)
            // The database row is removed shortly after the broadcast
            Handler().postDelayed(DeleteAlertRunnable(alert, this), 300)
        }
        alerts?.clear()
    }
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    override fun onResume() {
        super.onResume()
        // Looper.prepare throws a RuntimeException when the thread already has a Looper, as the
        // main thread does; that case is only logged.
        try {
            Looper.prepare()
        }catch (e: RuntimeException){
            e.printStackTrace()
        }


        // Creates the list only once, so alerts added before an earlier resume are kept.
        if(alerts == null)
            alerts = mutableListOf()

        // context!! throws a NullPointerException while the fragment is detached, and that path
        // schedules a retry. A null view only makes setUpRecycler return without doing anything.
        try {
            setUpRecycler(view?.findViewById<RecyclerView>(ViewIds.recv_alerts_recycler), context!!)

        }catch (e: NullPointerException){
            Handler().postDelayed(RecvRecyclerSetupTask(this), 2000 )

        }
        catch (e: WriterException){ }
    }
    /**
     * Passes register=true to the host; this is a no-op after onDetach.
     */
    fun registerReceiver(rcv: BroadcastReceiver, filter: IntentFilter?){
        listener?.updateReceiver(rcv, filter, true)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }
    }
    /**
     * Replaces the held list with every incoming alert from the database and deletes them all
     * through deleteAlerts; with no context, only the held list is cleared.
     */
    fun resetAlerts(){
        alerts?.clear()
        context?.let { ctx ->
            var alertDao = CallForHelpApp.getOrCreateDatabase(ctx)?.alertDao()
            alerts = alertDao?.getIncomingAlerts()
            deleteAlerts()
            alerts?.clear()
        }
    }
    /**
     * With visible=true, the delete-selected button is hidden and fades to 0 while delete-all is
     * shown and fades to 1; false does the reverse. Each listener applies the final hide or show
     * when its fade ends. The view must exist, because view!! below throws after onDestroyView.
     */
    fun setFabsVisible(visible: Boolean){
        var shortAnimationDuration = resources.getInteger(android.R.integer.config_shortAnimTime)
        var deleteSelectedAlertsBtn = view?.findViewById<FloatingActionButton>(ViewIds.delete_selected_recv_fab)
        var deleteAllAlertsBtn = view?.findViewById<FloatingActionButton>(ViewIds.delete_all_recv_fab)
        if(deleteSelectedAlertsBtn != null){
            if(visible)
                deleteSelectedAlertsBtn.hide()
            else deleteSelectedAlertsBtn.show()
            deleteSelectedAlertsBtn.animate().setDuration(shortAnimationDuration.toLong()).alpha(if (!visible) 1f else 0f).setListener(
                FabShowListener2(visible, deleteSelectedAlertsBtn)
            )
        }
        if(deleteAllAlertsBtn != null){
            if(!visible)
                deleteAllAlertsBtn.hide()
            else deleteAllAlertsBtn.show()
            deleteAllAlertsBtn.animate().setDuration(shortAnimationDuration.toLong()).alpha(if (visible) 1f else 0f)
                .setListener(FabHideListener2(visible, deleteAllAlertsBtn))
        }
        // In selection mode the click handler gets selected=false, so a tap deletes the held
        // alerts and then calls setFabsVisible(true), which returns to the delete-all state.
        if(!visible){
            var fabLabel = view!!.findViewById<TextView>(ViewIds.rcv_fabs_label)
            fabLabel.text = getString(R.string.del_sel_alerts)
            view!!.findViewById<FloatingActionButton>(ViewIds.delete_selected_recv_fab).setOnClickListener(DeleteSelectedClickListener(this, visible))
        }
        else {
            var fabLabel = view!!.findViewById<TextView>(ViewIds.rcv_fabs_label)
            fabLabel.text = getString(R.string.del_all_recvd_alerts)
            view!!.findViewById<FloatingActionButton>(ViewIds.delete_all_recv_fab).setOnClickListener(DeleteAllClickListener(this))


        }
    }
    /**
     * Returns the live list and throws a NullPointerException before the first onResume creates
     * it.
     */
    fun getAlerts() : MutableList<Alert>{
        return alerts?: throw  NullPointerException()
    }
    fun addAlert(item: Alert){
        alerts?.add(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_received_alerts, container, false)
    }


    /**
     * Fails at once when the host does not implement the listener interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReceivedAlertsFragment.OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    fun unregisterReceiver(rcv: BroadcastReceiver, filter: IntentFilter?){
        listener?.updateReceiver(rcv, filter, false)
    }

    /**
     * Does nothing if the RecyclerView is null. Otherwise it wires the delete-all button and calls
     * unregisterReceivers on any previous adapter. It then installs a new adapter over the
     * database's incoming alerts, which is a list separate from the held alerts, with a cache and
     * prefetch of 100 items each.
     */
    private fun setUpRecycler(recv: RecyclerView?, context: Context){
        if(recv != null){
            if(view?.findViewById<FloatingActionButton>(ViewIds.delete_all_recv_fab) != null){
                view!!.findViewById<FloatingActionButton>(ViewIds.delete_all_recv_fab).setOnClickListener(DeleteAllClickListener(this))
            }
            recv.isNestedScrollingEnabled=true
            recv.setItemViewCacheSize(100)
            var alertsAdapter = recv.adapter as AlertsAdapter?
            if(alertsAdapter != null){
                alertsAdapter.unregisterReceivers()
            }
            val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)

            // Any failure here is only logged; because the adapter is assigned last, it is not
            // replaced.
            try{
                alertsAdapter  = AlertsAdapter(this, database?.alertDao()?.getIncomingAlerts())
                val layoutManager: LinearLayoutManager = WrapContentLinearLayoutManager(context)
                layoutManager.initialPrefetchItemCount = 100
                recv.layoutManager = layoutManager
                recv.adapter = alertsAdapter

            }catch (e: Exception){
                e.printStackTrace()

            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Removes the first element equal to item; does nothing if it is absent or the list is null.
     */
    fun removeAlert(item: Alert){
        alerts?.remove(item)
    }
    /**
     * register is true when called from registerReceiver and false when called from
     * unregisterReceiver.
     */
    interface OnFragmentInteractionListener {
        fun updateReceiver(receiver: BroadcastReceiver, intentFilter: IntentFilter?, register: Boolean)
    }
    companion object {
        // Lets the retry task reach the private setUpRecycler
        fun setUpRecyclerFor(fragment: ReceivedAlertsFragment, recv: RecyclerView?, context: Context) = fragment.setUpRecycler(recv, context)
    }
}
