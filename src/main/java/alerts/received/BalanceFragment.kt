/*
 * Displays click balances or a subscription state, and turns a product chosen in a radio-button
 * dialog into a billing flow request for the hosting activity. onAttach stores the host as the
 * BillingFlowListener, and onResume calls setupBuyButton, which wires the buy button and picks the
 * balance view or the subscription view from ClickSyncHelper. The dialog records the checked radio
 * button in selectedOption. Its purchase button maps that index to one of four product fields on
 * CallForHelpApp, builds BillingFlowParams and passes them through forwardBillingFlow to the
 * listener.
 */
package alerts.received

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.ui.ids.ViewIds
import app.cloud.sync.ClickSyncHelper
import com.android.billingclient.api.BillingFlowParams
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

/**
 * Shows the click balances or the active subscription and lets the user buy clicks.
 */
class BalanceFragment : Fragment() {

    /**
     * Filled from the arguments bundle in onCreate and left null when the fragment has no
     * arguments.
     */
    private var firstParam: String? = null
    private var secondParam: String? = null
    /**
     * Set in onAttach and cleared in onDetach, so forwardBillingFlow silently does nothing while
     * the fragment is detached.
     */
    private var listener: BillingFlowListener? = null

    /**
     * Stays -1 until a radio button is checked, then holds 0 to 3 for the premium, monthly, yearly
     * and lifetime products in that order; any other value makes the purchase tap forward nothing.
     */
    var selectedOption = -1

    /**
     * The host activity must implement this interface, because onAttach rejects any other context.
     */
    interface BillingFlowListener {
        fun onBillingFlowRequested(billingFlowParams: BillingFlowParams)
    }

    /**
     * Reads the four counts from ClickSyncHelper and formats each into its string resource. It
     * needs both an attached context (context!! throws otherwise) and a created view (requireView
     * throws otherwise).
     */
    private fun showBalanceCounts() {
        val freeClicks = ClickSyncHelper.getFreeClicks(context!!)
        val paidClicks = ClickSyncHelper.getPaidClicks(context!!)
        val freeTestClicks = ClickSyncHelper.getFreeTestClicks(context!!)
        val paidTestClicks = ClickSyncHelper.getPaidTestClicks(context!!)

        requireView().findViewById<TextView>(ViewIds.free_clicks_balance).text =
            getString(R.string.available_free_clicks, freeClicks)
        requireView().findViewById<TextView>(ViewIds.free_test_clicks_balance).text =
            getString(R.string.available_free_test_clicks, freeTestClicks)
        requireView().findViewById<TextView>(ViewIds.paid_clicks_balance).text =
            getString(R.string.available_paid_clicks, paidClicks)
        requireView().findViewById<TextView>(ViewIds.paid_test_clicks_balance).text =
            getString(R.string.available_paid_test_clicks, paidTestClicks)
    }

    // show a fixed balance of 999 and the subscription status
    private fun showSubscriptionStatus() {
        requireView().findViewById<TextView>(ViewIds.free_clicks_balance).text =
            getString(R.string.available_free_clicks, 999)
        requireView().findViewById<TextView>(ViewIds.free_test_clicks_balance).text =
            getString(R.string.available_free_test_clicks, 999)
        requireView().findViewById<TextView>(ViewIds.paid_clicks_balance).text =
            getString(R.string.available_paid_clicks, 999)
        requireView().findViewById<TextView>(ViewIds.paid_test_clicks_balance).text =
            getString(R.string.available_paid_test_clicks, 999)
        // show subscription status text view
        if(!CallForHelpApp.authToken.isNullOrEmpty()) {
            // The first product whose c() equals authToken names the subscription; if none matches,
            // "valid" is shown. A null product gives a null branch key, which never matches
            // because authToken is non-empty here.
            val name = when(CallForHelpApp.authToken) {
                // The when branches are compared with equals in the order written, so if two
                // products return the same c() value the earlier branch wins.
                CallForHelpApp.premiumSku?.c() -> CallForHelpApp.premiumSku?.d()
                CallForHelpApp.monthlySku?.c() -> CallForHelpApp.monthlySku?.d()
                CallForHelpApp.yearlySku?.c() -> CallForHelpApp.yearlySku?.d()
                CallForHelpApp.lifetimeSku?.c() -> CallForHelpApp.lifetimeSku?.d()
                else -> "valid"
            }
            requireView().findViewById<TextView>(ViewIds.subs_lbl).text = getString(R.string.subs_label, name)
            requireView().findViewById<TextView>(ViewIds.subs_lbl).visibility = View.VISIBLE
        }
        // hide buy button
        requireView().findViewById<Button>(ViewIds.buy_button).visibility = View.GONE
    }

    private fun setupBuyButton() {
        // view!! throws a NullPointerException when the layout is not yet created, which the retry
        // in onResume is written to catch.
        val buyButton = view!!.findViewById<Button>(ViewIds.buy_button)
        buyButton.setOnClickListener {
            // show dialog with radio button options
            showPurchaseDialog()
        }

        // With an active subscription the counts are replaced by the fixed 999 values and the buy
        // button is hidden.
        if (!ClickSyncHelper.hasActiveSubscription(context!!)) {
            showBalanceCounts()
        } else {
            showSubscriptionStatus()
        }
    }

    private fun showPurchaseDialog() {
        // The dialog opens only while pendingAction is 0; for any other value a tap on the buy
        // button does nothing.
        if(CallForHelpApp.pendingAction == 0) {
            val context = context!!
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.radiobutton_dialog)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            // The order of these labels fixes the index each radio button writes into
            // selectedOption and the product the purchase button picks.
            val radioOptions = ArrayList<String>()
            radioOptions.add("${CallForHelpApp.premiumSku?.a()} - ${CallForHelpApp.accountName}")
            radioOptions.add("${CallForHelpApp.monthlySku?.a()} - ${CallForHelpApp.accountEmail}")
            radioOptions.add("${CallForHelpApp.yearlySku?.a()} - ${CallForHelpApp.profileName}")
            radioOptions.add("${CallForHelpApp.lifetimeSku?.a()} - ${CallForHelpApp.profileEmail}")
            val radioGroup = dialog.findViewById<RadioGroup>(R.id.radio_group)
            val radioButton1 = RadioButton(context)
            val radioButton2 = RadioButton(context)
            val radioButton3 = RadioButton(context)
            val radioButton4 = RadioButton(context)
            val purchaseButton: Button = dialog.findViewById(R.id.complete_purchase_button)
            radioButton1.text = radioOptions[0]
            radioGroup.addView(radioButton1)
            radioButton2.text = radioOptions[1]
            radioGroup.addView(radioButton2)
            radioButton3.text = radioOptions[2]
            radioGroup.addView(radioButton3)
            radioButton4.text = radioOptions[3]
            radioGroup.addView(radioButton4)
            radioButton1.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectedOption = 0
                }
            }
            radioButton2.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectedOption = 1
                }
            }
            radioButton3.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectedOption = 2
                }
            }
            radioButton4.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    selectedOption = 3
                }
            }
            dialog.setOnShowListener {
                // check first option
                radioButton1.isChecked = true
                // The purchase button gets its click listener only 1000 ms after the dialog is
                // shown, so taps in the first second do nothing. Because the first button is
                // checked just before this, selectedOption is 0 each time the dialog opens, and a
                // tap with no other choice buys the premium product.
                Handler().postDelayed({
                    purchaseButton.setOnClickListener {
                        // The dialog is dismissed before the product is looked up, so it closes
                        // even when nothing is forwarded.
                        dialog.dismiss()
                        // For example, selectedOption 2 gives yearlySku. If that field is null,
                        // the let block is skipped and no billing flow is requested.
                        val productDetailsParams = when (selectedOption) {
                            0 -> CallForHelpApp.premiumSku
                            1 -> CallForHelpApp.monthlySku
                            2 -> CallForHelpApp.yearlySku
                            3 -> CallForHelpApp.lifetimeSku
                            else -> null
                        }
                        productDetailsParams?.let {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(it)
                                .build()
                            forwardBillingFlow(flowParams)
                        }
                    }
                }, 1000)
            }
            dialog.show()
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        try {
            // If the first setup throws any Exception, it is tried once more 1000 ms later.
            setupBuyButton()
        } catch (e: Exception) {
            Handler().postDelayed({
                try {
                    // On the retry only a NullPointerException is caught. Any other exception
                    // thrown inside the posted callback is not handled here.
                    setupBuyButton()
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                }
            }, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both values are read with getString, so either is null if its key is missing from
            // the bundle.
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_balances, container, false)
    }

    fun forwardBillingFlow(flowParams: BillingFlowParams) {
        listener?.onBillingFlowRequested(flowParams)
    }

    /**
     * The host context becomes the listener here. A host that does not implement
     * BillingFlowListener makes onAttach throw a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BillingFlowListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Bundle keys that onCreate reads into firstParam and secondParam.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
