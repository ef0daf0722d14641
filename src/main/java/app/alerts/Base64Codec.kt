/*
 * Converts strings to and from Base64 with Android's DEFAULT flags, mapping each byte to one char
 * rather than decoding through a charset.
 */
package app.alerts

import android.util.Base64

class Base64Codec {
    companion object {
        fun decodeBase64(base64Str: String): String {
            val decode = Base64.decode(base64Str, Base64.DEFAULT)
            var clearText = ""

            for (element in decode) {
                clearText += element.toInt().toChar()
            }

            return clearText
        }

        fun encodeBase64(data: String): String {
            // The input is turned into bytes with Kotlin's default UTF-8.
            val result = Base64.encode(data.toByteArray(), Base64.DEFAULT)
            var obfuscatedText = ""

            for (element in result) {
                obfuscatedText += element.toInt().toChar()
            }

            return obfuscatedText
        }
    }
}
