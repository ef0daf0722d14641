/*
 * Decodes a scanned Base64 payload and saves the contact it describes.
 */
@file:JvmName("PayloadHandler")

package app.cloud.sync

import android.content.Context
import app.alerts.Base64Codec
import za.co.zalvito.callforhelpkt.R

/**
 * Handles a scanned payload to add a new contact
 */
fun handleScannedPayload(input: String, context: Context) {
    var data = ""
    if (input.isNotEmpty()) data = Base64Codec.decodeBase64(input).orEmpty()
    else data = context.getString(R.string.null_token)
    if (data.isNotEmpty()) {
        // Fields are split on |: a decoded CALLFORHELP!|n|s|e|u1 calls saveContact with uid u1,
        // name n, surname s and email e. Fewer than five fields or another marker does nothing,
        // and extra fields are ignored.
        val dataArray = data.split("|")
        if (dataArray.isNotEmpty()) {
            if (dataArray[0] == "CALLFORHELP!" && dataArray.size >= 5) {
                val name = dataArray[1]
                val surname = dataArray[2]
                val email = dataArray[3]
                val uid = dataArray[4]
                saveContact(context, uid, name, surname, email)
            }
        }
    }
}
