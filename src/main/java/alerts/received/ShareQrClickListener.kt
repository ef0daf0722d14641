/*
 * Shares the QR bitmap by saving it as a PNG under the app's folder on external storage and
 * sending it as an email attachment through a chooser. A null bitmap makes a click do nothing; any
 * exception is printed and reported with two toasts, a generic one and then the exception message.
 */
package alerts.received

import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.view.View
import android.widget.Toast
import app.data.entity.CachedUser
import java.io.File
import java.io.FileOutputStream
import za.co.zalvito.callforhelpkt.R

/**
 * OnClickListener invoked when the share button in SettingsFragment is clicked
 */
internal class ShareQrClickListener(private val fragment: SettingsFragment,
                                    private val bitmap: Bitmap?,
                                    private val user : CachedUser) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            if (bitmap == null) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
            }

            val path = Environment.getExternalStorageDirectory()
                    .absolutePath + "/Android/data/${fragment.context?.packageName}/Files/myqr.png"

            val outputFile = File(path)

            // The file is rewritten on every share, so the code shown now is what gets
            // shared.
            // The Files folder is there only once an image was downloaded into it: make it first.
            outputFile.parentFile?.mkdirs()
            // PNG is lossless, so the quality value 100 has no effect here.
            FileOutputStream(path).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.email_subject))

            emailIntent.putExtra(Intent.EXTRA_TEXT, "CallForHelp QR code from ${user.name} ${user.surname} (${user.email})")

            val fileLocation = File(path)
            // Checks the written file before attaching it; if it is missing or unreadable, only an
            // error toast is shown.
            if (fileLocation.exists() && fileLocation.canRead()) {
                val uri = Uri.fromFile(fileLocation)
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
                // The message/rfc822 type narrows the chooser toward email clients.
                emailIntent.type = "message/rfc822"
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                fragment.startActivityForResult(
                        Intent.createChooser(emailIntent, "Choose a sharing client:"),
                        fragment.requestCode)
            } else {
                Toast.makeText(fragment.context, fragment.getString(R.string.email_error), Toast.LENGTH_SHORT).show()
            }
        } catch (err: Exception) {
            err.printStackTrace()
            Toast.makeText(fragment.context, fragment.getString(R.string.dump_qr_err), Toast.LENGTH_SHORT).show()
            Toast.makeText(fragment.context, err.message, Toast.LENGTH_LONG).show()
        }
    }
}
