/*
 * When run, puts the message under the extra key "message" and broadcasts the intent from the
 * application.
 */
package za.co.zalvito.callforhelpkt.app

import android.content.Intent

internal class DelayedBroadcastRunnable(val app: CallForHelpApp, val intent: Intent, val message: String) : Runnable {
    override fun run() {
        intent.putExtra("message", message)
        app.sendBroadcast(intent)
    }
}
