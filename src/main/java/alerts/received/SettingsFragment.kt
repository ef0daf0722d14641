/*
 * Shows the first stored user's name, surname and email and a QR code built from them, with a
 * share button. On start it reads all users; with none it saves a placeholder holding only the
 * stored token and leaves the views unset. A NullPointerException in either path posts
 * SaveUserRunnable or UpdateFieldsRunnable to retry after one second, sharing the user through a
 * Ref.ObjectRef.
 */
package alerts.received

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.alerts.Base64Codec
import app.alerts.encodeQrCode
import app.data.entity.CachedUser
import app.ui.ids.ViewIds
import com.google.zxing.WriterException
import kotlin.jvm.internal.Ref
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

    // The views of fragment_user_info, looked up by id; they throw while there is no view.
    internal val name_edit: TextView get() = view!!.findViewById(ViewIds.name_edit)
    internal val surname_edit: TextView get() = view!!.findViewById(ViewIds.surname_edit)
    internal val email_edit: TextView get() = view!!.findViewById(ViewIds.email_edit)
    private val qr_view: ImageView get() = view!!.findViewById(ViewIds.qr_view)
    private val share_code_fab: View get() = view!!.findViewById(ViewIds.share_code_fab)
    /**
     * Passed to startActivityForResult by ShareQrClickListener when the share chooser opens.
     */
    val requestCode = 1202

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()

        try {
            // Looper.prepare throws a RuntimeException when the thread already has a Looper; it is
            // caught and printed so start-up carries on.
            Looper.prepare()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }

        val database = CallForHelpApp.getOrCreateDatabase(context!!)
        val userRef = database?.miscDao()?.getAllUsers()

        val user = Ref.ObjectRef<CachedUser>()
        // Only the first user is ever shown; an empty table leads to saving a placeholder instead.
        if (!userRef?.isNotEmpty()!!) {
            //record doesn't exist: save one that only holds the source
            try {
                val sharedPrefs = context!!.getSharedPreferences("Properties", Context.MODE_PRIVATE)
                val source = sharedPrefs?.getString("token", null) ?: getString(R.string.null_token)
                user.element = CachedUser()
                user.element.name = ""
                user.element.surname = ""
                user.element.email = ""
                user.element.fcmToken = source
                CallForHelpApp.getOrCreateDatabase(context!!)?.miscDao()?.insertUser(user.element)
            } catch (err: NullPointerException) {
                // Retries the same placeholder save after one second; Handler() binds to this
                // thread's Looper.
                Handler().postDelayed(SaveUserRunnable(this, user), 1000)
            }
            // Returns without filling the views, so they and the QR code stay unset until a later
            // start finds the saved record.
            return
        }

        user.element = userRef!!.first()
        try {
            name_edit.text = user.element.name
            surname_edit.text = user.element.surname
            email_edit.text = user.element.email
            showQrCode(user.element)
        } catch (err: WriterException) {
            err.printStackTrace()
        } catch (err: NullPointerException) {
            // Retries filling the views and QR code after one second with the same user.
            Handler().postDelayed(UpdateFieldsRunnable(this, user), 1000)
        }
    }

    fun showQrCode(user: CachedUser) {
        val sharedPrefs = this.context?.getSharedPreferences("Properties", Context.MODE_PRIVATE)
        var message = sharedPrefs?.getString("token", null)
        if (user.email.isNullOrEmpty()) {
            //fall back to the stored token, or the placeholder text when there is none
            if (message.isNullOrEmpty()) {
                message = getString(R.string.null_token)
            }
        } else {
            //if we have the necessary profile info. create the QR code from them
            message = "CALLFORHELP!|" +
                    "${user.name}|" +
                    "${user.surname}|" +
                    "${user.email}|" +
                    "${user.uid}"
        }

        // The payload is Base64-encoded before being drawn as a 220 by 220 code; a null bitmap
        // leaves the previous image in place.
        val result = encodeQrCode(Base64Codec.encodeBase64(message), 220, 220)

        if (result != null && qr_view != null) {
            qr_view.setImageBitmap(result)
        }

        // The listener is attached even when the bitmap is null; it then ignores clicks.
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
        // The host activity must implement SettingsListener, otherwise attaching fails with a
        // RuntimeException.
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
