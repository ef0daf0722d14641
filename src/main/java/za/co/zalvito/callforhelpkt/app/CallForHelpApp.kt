/*
 * Application class that keeps process-wide mutable state in its companion object, which other
 * classes read and write directly: the activity flag, retry settings, profile fields, billing
 * details, auth token, last location and database handle. At startup it checks Google Play
 * services. If they are not usable, it broadcasts a panicandexit intent with a user message after
 * a short delay, and Crashlytics is not initialised.
 */
package za.co.zalvito.callforhelpkt.app

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.support.multidex.MultiDexApplication
import android.util.Base64
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.crashlytics.android.Crashlytics
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.fabric.sdk.android.Fabric
import za.co.zalvito.callforhelpkt.database.database.AppDatabase

open class CallForHelpApp : MultiDexApplication() {
    companion object {
        /**
         * DialogDismissListener finishes the activity only while this is true.
         */
        var isActive: Boolean = false

        var maxRetries: Int = 10
        var retryIntervalSeconds: Int = 30

        var keyPart1 = "QUFBQUlCRGtHNms6QVBBOTFiR283akgyQ2xMZkZDeVRsaVZUMi1vWAo="
        var keyPart2 = "OE9Ham1ONEpJb2xGTWhhc0hwVTRreHMtWER5RGlsb2lIdENOX3VMdwo="
        var keyPart3 = "N1lZR0ZQSS1nM1BOUzN1RzZibFdtZFJaZlI0aWFRa0pBR0MwZnJDbwo="
        var keyPart4 = "NVlBQzZQQVR6MnVuRWQ5WkdnY0p4aXEzS2JPWGhhMEMK"

        var accountName: String = ""
        var accountEmail: String = ""
        var profileName: String = ""
        var profileEmail: String = ""
        var contactNumber: String = ""
        var emergencyContact: String = ""
        var emergencyNumber: String = ""
        var extraInfo: String = ""

        var pendingAction: Int = -1

        var premiumSku : SkuDetails? = null
        var monthlySku : SkuDetails? = null
        var yearlySku : SkuDetails? = null
        var lifetimeSku : SkuDetails? = null
        var purchases: MutableList<Purchase>? = null
        var purchaseHistory: MutableList<Purchase>? = null

        var authToken : String? = null

        var lastLocation : Location? = null

        var database : AppDatabase? = null
        @JvmField var fcmBaseUrl : String = "https://fcm.googleapis.com/fcm/"

        /**
         * Base64-decodes the four parts in order, drops one trailing newline from each, and
         * concatenates them into a single string.
         */
        fun getApiKey(): String {
            val key1 = String(Base64.decode(keyPart1, Base64.NO_WRAP)).removeSuffix("\n")
            val key2 = String(Base64.decode(keyPart2, Base64.NO_WRAP)).removeSuffix("\n")
            val key3 = String(Base64.decode(keyPart3, Base64.NO_WRAP)).removeSuffix("\n")
            val key4 = String(Base64.decode(keyPart4, Base64.NO_WRAP)).removeSuffix("\n")
            return key1 + key2 + key3 + key4
        }

        /**
         * The monthly allowances a user gets back when the month changes, the defaults of the
         * database's click columns.
         */
        fun getDefaultFreeClicks(): Int = 1

        fun getDefaultFreeTestClicks(): Int = 10

        fun closeDatabase() {
            AppDatabase.clearInstance()
        }

        /**
         * Caches the first AppDatabase.getDatabase result in the database field; later calls
         * return that cached value and ignore the context.
         */
        fun getOrCreateDatabase(context: Context): AppDatabase? {
            if (database == null) {
                val db = AppDatabase.getDatabase(context)
                database = db
            }
            return database
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Reset on each process start, before the Play services check.
        isActive = false
        // Only SUCCESS initialises Crashlytics through Fabric. Every other status sends the same
        // panicandexit action with a message that matches the failure: missing, disabled or
        // invalid asks for installation, update-required or updating asks for an update, and
        // anything else suggests a reboot.
        when(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)) {
            ConnectionResult.SUCCESS -> Fabric.with(this, Crashlytics())
            ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_DISABLED, ConnectionResult.SERVICE_INVALID -> {
                val intent = Intent("mainactivity.panicandexit")
                val msg = "This app requires google play services to be installed, please install it before using this app."
                sendDelayedBroadcast(intent, msg)
                return
            }
            ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, ConnectionResult.SERVICE_UPDATING -> {
                val intent = Intent("mainactivity.panicandexit")
                val msg = "This app requires google play services to be updated, please update it before using this app."
                sendDelayedBroadcast(intent, msg)
                return
            }
            else -> {
                val intent = Intent("mainactivity.panicandexit")
                val msg = "There appears to be a problem with google play services. Please try rebooting your device."
                sendDelayedBroadcast(intent, msg)
                return
            }
        }
    }

    /**
     * A no-argument Handler binds to the calling thread's looper, the main thread here from
     * onCreate, so the broadcast goes out 500 ms later on that thread.
     */
    private fun sendDelayedBroadcast(intent: Intent, msg: String)  {
        Handler().postDelayed(DelayedBroadcastRunnable(this, intent, msg), 500)
    }
}
