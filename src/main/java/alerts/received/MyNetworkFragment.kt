/*
 * Shows the user's saved contacts in a RecyclerView and lets the user add contacts by scanning a
 * QR code or importing a QR image, or delete selected ones. onStart wires the scan and import
 * buttons and fills the list from the database through ContactsAdapter, retrying once via
 * RecyclerLoader. Contacts collected in items are removed by removeSelectedContacts, which
 * broadcasts each removal and posts a delayed ContactRemover. The host activity must implement
 * ReceiverRegistrar, because broadcast receivers are registered through it. Scanner results and
 * decoded gallery images both end in handleScannedPayload.
 */
package alerts.received

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.ids.ViewIds
import ui.adapters.ContactsAdapter
import app.alerts.decodeQrCode
import app.data.entity.Contact
import app.cloud.sync.handleScannedPayload
import com.google.zxing.WriterException
import com.google.zxing.integration.android.IntentIntegrator
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.wrappers.WrapContentLinearLayoutManager

/** [Fragment] subclass.
 */
class MyNetworkFragment : Fragment() {

    /**
     * Downloads the bitmap at the URL passed as the first parameter, saves it as a PNG named
     * fileName, and then broadcasts a refresh. setContext and setFileName must be called before
     * execute. The context is cleared on failure and inside getImageFile, so it is read at most
     * once.
     */
    class ImageDownloadTask : AsyncTask<String, Void, Bitmap?>() {

        private var context: Context? = null
        private var url: String? = ""
        private var fileName: String = ""

        /**
         * Any failure while connecting or decoding is caught here and returns null. In that case
         * onPostExecute only clears the context, so nothing is saved and no broadcast is sent.
         */
        override fun doInBackground(vararg params: String?): Bitmap? {

            try {

                url = params[0]
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()

                val input: InputStream = connection.inputStream
                // use closes the input stream even when decoding throws.
                val bitmap: Bitmap = input.use { BitmapFactory.decodeStream(it) }
                return bitmap

            } catch (e: Exception) {

                e.printStackTrace()
                context = null
                return null

            }

        }

        override fun onPostExecute(result: Bitmap?) {

            super.onPostExecute(result)

            result?.let {

                // saveBitmap clears the context, so keep it for the broadcast
                val receiverContext = context

                saveBitmap(it)

                // Receivers of this action get the saved file's name in the "file" extra. The
                // broadcast is still sent if saving failed.
                val refresh = Intent("callforhelp.contactsrecycleradapter.refresh")
                refresh.putExtra("file", fileName)
                receiverContext?.sendBroadcast(refresh)

            }

            if (result == null) {
                context = null
            }

        }

        /**
         * Writes the bitmap into the file from getImageFile and returns quietly if no file can be
         * made. The quality value 90 has no effect on PNG, which is lossless.
         */
        private fun saveBitmap(bmp: Bitmap) {

            val imagePath: File = getImageFile() ?: return

            try {

                val fos = FileOutputStream(imagePath)
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos)
                fos.close()

            } catch (e: FileNotFoundException) {

                e.printStackTrace()

            } catch (e: IOException) {

                e.printStackTrace()

            }

        }

        /**
         * Builds the path external storage/Android/data/<package>/Files/ plus "//", which File
         * normalizes away. For package p and fileName a.png this gives
         * <external>/Android/data/p/Files/a.png. The folder is created if it is missing, and the
         * method returns null if mkdirs fails. If the context was never set, the path holds "null"
         * in place of the package.
         */
        private fun getImageFile(): File? {

            val base = "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/" +
                    "${context?.packageName}/Files/" + "//"

            val dir = File(base)

            // This clears the context right after its only read. onPostExecute keeps its own copy
            // for the broadcast.
            context = null

            return if (!dir.exists()) {

                val created = dir.mkdirs()

                if (!created) {

                    return null

                } else {

                    val path = dir.path + File.separator + fileName

                    File(path)

                }

            } else {

                val path = dir.path + File.separator + fileName

                File(path)

            }

        }

        fun setContext(ctx: Context) {

            context = ctx

        }

        fun setFileName(name: String) {

            fileName = name

        }

    }

    /** This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface ReceiverRegistrar {
        /**
         * register calls this with true and unregister calls it with false.
         */
        fun updateReceiver2(rcv: BroadcastReceiver, filter: IntentFilter?, register: Boolean)
    }

    private var firstParam: String? = null
    private var secondParam: String? = null
    /**
     * Marks the gallery pick in onActivityResult. It is checked after
     * IntentIntegrator.REQUEST_CODE, so if the two values were equal the scanner branch would take
     * the result.
     */
    private val requestCode = 10
    private var listener: ReceiverRegistrar? = null
    /**
     * This list is public and mutable: addItem and removeItem change it, and
     * removeSelectedContacts empties it. removeItem matches entries by Contact equality.
     */
    val items: MutableList<Contact> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }
    }

    fun addItem(item: Contact) {

        items.add(item)

    }

    fun removeItem(item: Contact) {

        items.remove(item)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_my_network, container, false)

    }

    /**
     * Swaps in a new ContactsAdapter built from all database contacts. The old adapter's receivers
     * are unregistered first so they do not stay registered next to the new ones. The contact list
     * is null if the database or its DAO is null.
     */
    private fun populateRecycler(recycler: RecyclerView?, context: Context) {

        recycler?.let {

            it.isNestedScrollingEnabled = true
            it.setItemViewCacheSize(100)

            (it.adapter as ContactsAdapter?) ?.unregisterReceivers()

            val db = CallForHelpApp.getOrCreateDatabase(context)
            val contacts = db?.userDao()?.getAllContacts()

            val adapter = ContactsAdapter(this, contacts)
            val layoutManager: LinearLayoutManager = WrapContentLinearLayoutManager(context)

            layoutManager.initialPrefetchItemCount = 100

            it.layoutManager = layoutManager
            it.adapter = adapter

        }

    }

    /**
     * The host must implement ReceiverRegistrar; otherwise attaching throws.
     */
    override fun onAttach(context: Context) {

        super.onAttach(context)

        if (context is ReceiverRegistrar) {

            listener = context

        } else {

            throw RuntimeException("$context must implement OnFragmentInteractionListener")

        }
    }

    override fun onDetach() {

        super.onDetach()

        listener = null

    }

    override fun onResume() {

        super.onResume()

    }

    /**
     * Unregisters the adapter's receivers before the view is destroyed. Any failure, such as a
     * missing view, is only printed, so super.onDestroyView still runs.
     */
    override fun onDestroyView() {

        try {

            val view: View = checkNotNull(view)
            val recycler = view.findViewById<RecyclerView>(ViewIds.qr_recycler)
            val adapter = recycler.adapter as ContactsAdapter?

            adapter?.unregisterReceivers()

        } catch (e: Exception) {

            e.printStackTrace()

        }

        super.onDestroyView()

    }

    /**
     * Looper.prepare throws on a thread that already has a looper, such as the main thread. That
     * RuntimeException is caught so start-up can continue.
     */
    override fun onStart() {

        super.onStart()
        try {

            Looper.prepare()

        }catch (e: RuntimeException){

            e.printStackTrace()

        }

        // checkNotNull throws IllegalStateException if onCreateView gave no view, and nothing
        // catches it.
        checkNotNull(view).findViewById<FloatingActionButton>(ViewIds.scan_fab)
                .setOnClickListener(ScanClickListener(this))

        checkNotNull(view).findViewById<FloatingActionButton>(ViewIds.import_fab)
                .setOnClickListener(ImportClickListener(this))

        // A NullPointerException while loading, such as context returning null, schedules one retry
        // through RecyclerLoader after 2000 ms. A WriterException is dropped.
        try {
            val rcv = checkNotNull(view).findViewById<RecyclerView>(ViewIds.qr_recycler)
            loadRecycler(rcv)
        } catch (e: WriterException) {
        } catch (e: NullPointerException) {

            Handler().postDelayed(RecyclerLoader(this), 2000)

        }

    }

    /**
     * context!! throws NullPointerException when the fragment is detached. onStart and
     * RecyclerLoader both catch that exception.
     */
    internal fun loadRecycler(recycler: RecyclerView) {

        populateRecycler(recycler, context!!)

    }

    /** Receiver registration */
    fun register(rcv: BroadcastReceiver, filter: IntentFilter?) {

        // listener is null after onDetach, so calls made then are silently ignored.
        listener?.updateReceiver2(rcv, filter, true)

    }

    fun unregister(rcv: BroadcastReceiver, filter: IntentFilter?) {

        listener?.updateReceiver2(rcv, filter, false)

    }

    /**
     * visible true means add mode: the delete button hides and fades to 0 while the scan button
     * shows and fades to 1. false does the reverse and wires the delete button to
     * DeleteClickListener(false). That listener calls setFabsVisible(true) on click, which brings
     * back add mode. The end-of-fade listeners repeat the same show or hide, so the final state
     * stays consistent with the alpha.
     */
    fun setFabsVisible(visible: Boolean) {

        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        val fab = checkNotNull(view).findViewById<FloatingActionButton>(ViewIds.delete_fab)
        val fab2 = checkNotNull(view).findViewById<FloatingActionButton>(ViewIds.scan_fab)

        fab?.let {

            if (visible) {

                it.hide()

            } else {

                it.show()

            }

            it.animate().setDuration(shortAnimTime.toLong()).alpha(if (visible) 0F else 1F)
                    .setListener(FabShowListener(visible, it))

        }

        fab2?.let {

            if (!visible) {

                it.hide()

            } else {

                it.show()

            }

            it.animate().setDuration(shortAnimTime.toLong()).alpha(if (visible) 1F else 0F)
                    .setListener(FabHideListener(visible, it))

        }

        // The delete listener is only set when entering delete mode. The label text changes with
        // the mode.
        if (!visible) {

            checkNotNull(view).findViewById<FloatingActionButton>(ViewIds.delete_fab)
                    .setOnClickListener(DeleteClickListener(this, visible))

            checkNotNull(view).findViewById<TextView>(ViewIds.fabs_label).text = getString(R.string.del_sel_contacts)

        } else {

            checkNotNull(view).findViewById<TextView>(ViewIds.fabs_label).text = getString(R.string.add_contacts)

        }

    }

    /**
     * For each queued contact, broadcasts removeitem with its uid, then posts a ContactRemover 300
     * ms later to delete it locally and remotely. The list is cleared at once, but each posted
     * remover keeps its own contact. With no context the broadcasts are skipped, and the removers
     * do nothing when they run.
     */
    internal fun removeSelectedContacts() {

        val context = context

        items.forEach {
            val b = it

            Intent("callforhelp.contactsrecycleradapter.removeitem").apply {

                this.putExtra("uid", b.uid)
                context?.sendBroadcast(this)

            }

            // Handler() binds to the calling thread's looper, so this must run on a thread that
            // has one.
            Handler().postDelayed(ContactRemover(it, this), 300)
        }

        items.clear()

    }

    fun pickImage() {

        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply {

            startActivityForResult(this, requestCode)

        }

    }

    /**
     * Scanner results must carry SCAN_RESULT. Gallery results are read via the first row's
     * MediaStore DATA path, decoded to a bitmap, and then read as a QR code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Scanner results must carry SCAN_RESULT; a null value or a null context throws here.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                val scanned = data?.getStringExtra("SCAN_RESULT")

                handleScannedPayload(scanned!!, context!!)

            }

        } else if (requestCode == this.requestCode) {

            if (resultCode == Activity.RESULT_OK) {

                // A cancelled or empty pick has no data URI and returns here.
                val selectedImage = data?.data ?: return
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = context?.contentResolver?.query(selectedImage, filePathColumn, null, null, null)
                cursor?.moveToFirst()
                val columnIndex = cursor?.getColumnIndex(filePathColumn[0])
                val picturePath = cursor?.getString(columnIndex!!)
                cursor?.close()
                val bitmap = BitmapFactory.decodeFile(picturePath)
                val code = decodeQrCode(bitmap)

                handleScannedPayload(code, context!!)

            }

        }

    }

    companion object {

        /**
         * Argument keys read in onCreate.
         */
        private const val ARG_PARAM1 = "param1"

        private const val ARG_PARAM2 = "param2"

    }

}
