/*
 * Adds a package named com.google.android.gms to Robolectric's package manager and clears
 * process-wide state, then lets the app start. The app therefore sees Play services and finds no
 * values left by another test. Tests that set a different application call reset() themselves.
 */
package za.co.zalvito.callforhelpkt

import android.content.pm.PackageInfo
import com.android.billingclient.api.BillingClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.robolectric.Shadows.shadowOf
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase

/**
 * The app as a device with Google Play services starts it. Robolectric makes one per test, so the
 * process-wide state of the app and of the stand-ins starts empty here too.
 */
class TestApp : CallForHelpApp() {
    override fun onCreate() {
        shadowOf(packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // Called before super.onCreate(), so that nothing the app sets up while starting is wiped
        // afterwards.
        reset()
        super.onCreate()
    }

    companion object {
        /** Empties the process-wide state that outlives one test's application. */
        fun reset() = with(CallForHelpApp) {
            database = null
            // Both the app's database field and AppDatabase's own instance are dropped, so neither
            // can keep a database from an earlier test.
            AppDatabase.clearInstance()
            purchases = null
            purchaseHistory = null
            authToken = null
            // Tests start from -1, which SessionTest expects to have become 0 once a session
            // starts.
            pendingAction = -1
            lastLocation = null
            premiumSku = null; monthlySku = null; yearlySku = null; lifetimeSku = null
            // Setting the root reference to null empties the whole Firebase tree.
            FirebaseDatabase.getInstance().reference.setValue(null)
            FirebaseAuth.getInstance().signOut()
            BillingClient.clearPurchases()
        }
    }
}
