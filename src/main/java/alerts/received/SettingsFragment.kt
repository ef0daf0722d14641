package alerts.received

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.alerts.Base64Codec
import app.alerts.encodeQrCode
import app.data.entity.CachedUser
import com.google.zxing.WriterException
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.fragment_user_info.*
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

/**
 * A [SettingsFragment] shows the stored user details together with a QR code built from them,
 * which can be shared from the floating action button.
 */
class SettingsFragment : Fragment() {

    private var firstParam: String? = null
    private var secondParam: String? = null
    private var listener: SettingsListener? = null
    val requestCode = 1202

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()

        try {
            // Looper.prepare throws a RuntimeException when this thread already has a Looper; the
            // exception is only logged.
            Looper.prepare()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }

        val database = CallForHelpApp.getOrCreateDatabase(context!!)
        val userRef = database?.userDao()?.getAllRecords()

        val user = Ref.ObjectRef<CachedUser>()
        // Empty table: store a placeholder record that holds only the source, then return without
        // filling the fields.
        if (!userRef?.isNotEmpty()!!) {
            //record doesn't exist: save one that only holds the source
            try {
                val sharedPrefs = context!!.getSharedPreferences("Properties", Context.MODE_PRIVATE)
                // With no stored "token", the null_token text is used as the source.
                val source = sharedPrefs?.getString("token", null) ?: getString(R.string.null_token)
                user.element = CachedUser()
                user.element.eventName = ""
                user.element.eventType = ""
                user.element.eventDetail = ""
                user.element.eventSource = source
                CallForHelpApp.getOrCreateDatabase(context!!)?.userDao()?.insertRecord(user.element)
            } catch (err: NullPointerException) {
                // On a null failure the same insert is retried once, after 1000 ms, through the
                // shared ref.
                Handler().postDelayed(SaveUserRunnable(this, user), 1000)
            }
            return
        }

        // Only the first stored record is shown.
        user.element = userRef!!.first()
        try {
            name_edit.text = user.element.eventName
            surname_edit.text = user.element.eventType
            email_edit.text = user.element.eventDetail
            showQrCode(user.element)
        } catch (err: WriterException) {
            err.printStackTrace()
        } catch (err: NullPointerException) {
            // A null failure, such as views not yet available, retries the field and QR update
            // once after 1000 ms.
            Handler().postDelayed(UpdateFieldsRunnable(this, user), 1000)
        }
    }

    fun showQrCode(user: CachedUser) {
        val sharedPrefs = this.context?.getSharedPreferences("Properties", Context.MODE_PRIVATE)
        var message = sharedPrefs?.getString("token", null)
        // Without eventDetail the code holds the stored token, or the null_token text when no
        // token is stored.
        if (user.eventDetail.isNullOrEmpty()) {
            //fall back to the stored token, or the placeholder text when there is none
            if (message.isNullOrEmpty()) {
                message = getString(R.string.null_token)
            }
        } else {
            //if we have the necessary profile info. create the QR code from them
            message = "CALLFORHELP!|" +
                    "${user.eventName}|" +
                    "${user.eventType}|" +
                    "${user.eventDetail}|" +
                    "${user.eventTarget}"
        }

        // The message is passed through Base64Codec before being drawn as a 220 by 220 code.
        val result = Base64Codec.encode(message).encodeQrCode(220, 220)

        if (result != null && qr_view != null) {
            qr_view.setImageBitmap(result)
        }

        // The listener is attached even when result is null; it then ignores clicks.
        share_code_fab
                .setOnClickListener(
                        ShareQrClickListener(
                                this@SettingsFragment, bitmap = result, user = user)
                )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstParam = it.getString("param1")
            secondParam = it.getString("param2")
        }

        try {
            Looper.prepare()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user_info, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement SettingsListener, or attaching fails.
        if (context is SettingsListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    interface SettingsListener {
    }

    companion object {
    }
}
