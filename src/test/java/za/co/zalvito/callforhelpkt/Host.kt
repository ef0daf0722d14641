/*
 * Shared test helpers that stand in for the world around the app. They grant permissions, start
 * MainActivity the way sign-in does, run services Android would start, drive the drawer, serve FCM
 * and pictures locally, and read or write Firebase. Most helpers end by idling the main looper, so
 * posted UI work has run before a test asserts. Replies that arrive on other threads are covered
 * by waitFor's polling.
 */
package za.co.zalvito.callforhelpkt

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.util.Base64
import app.ui.ids.ViewIds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.fcm.FcmEndpoint
import za.co.zalvito.callforhelpkt.activities.MainActivity
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase
import za.co.zalvito.callforhelpkt.services.MessagingService

/**
 * What the host (the device, the user, the account picker, Firebase) does around the app in tests.
 */
object Host {
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! makes a missing database fail the test at once.
     */
    val db: AppDatabase get() = CallForHelpApp.getOrCreateDatabase(app)!!

    val permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.DISABLE_KEYGUARD,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
        Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.WAKE_LOCK,
        Manifest.permission.ACCESS_FINE_LOCATION)

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done] holds; network replies come from other threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep each, so roughly five seconds plus idling time pass
        // before the test fails.
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    fun grantPermissions() = shadowOf(app).grantPermissions(*permissions)

    /** The result the account picker returns for the chosen account, with its Google ID token. */
    fun pickedAccount(uid: String, name: String, email: String, photo: String? = null): Intent {
        val claims = "{\"sub\":\"$uid\",\"name\":\"$name\",\"email\":\"$email\"}"
        // Each part of a JSON web token is URL-safe base64, unwrapped and unpadded.
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        // Only the middle part carries the claims; the other two parts are fixed text.
        val token = "e30." + Base64.encodeToString(claims.toByteArray(), flags) + ".sig"
        return Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, uid).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, token)
            .putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
            .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, photo)
    }

    /** MainActivity as the sign-in screen opens it, with every permission already granted. */
    fun startMain(name: String = "Ann Smith", email: String = "ann@example.com", uid: String = "uid-ann", photo: String? = null): ActivityController<MainActivity> {
        // Permissions are granted before the activity is built, so its permission checks pass
        // during setup.
        grantPermissions()
        val intent = Intent(app, MainActivity::class.java).putExtra("display_name", name)
            .putExtra("email", email).putExtra("uid", uid).putExtra("uri", photo)
        // setup() takes the activity through create, start and resume until it is visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        runMessagingService()
        return controller
    }

    /** Runs the messaging service if FCM started it (with a new token), as Android would; other started services stay recorded. */
    fun runMessagingService() {
        // Clearing the list first and then starting the other services again keeps them recorded
        // for later checks, while the messaging start is used up here.
        val started = shadowOf(app).allStartedServices
        shadowOf(app).clearStartedServices()
        for (intent in started) {
            if (intent.component?.className == MessagingService::class.java.name) {
                // Start id 1 is the first start a real service would receive.
                Robolectric.buildService(MessagingService::class.java, intent).create().startCommand(0, 1)
            } else {
                app.startService(intent)
            }
        }
        idle()
    }

    /** The cached user; the app keeps one. */
    fun user() = db.miscDao().getAllUsers().single()

    /** The app's Files folder in external storage, where it keeps downloaded and shared pictures. */
    val filesDir get() = java.io.File(android.os.Environment.getExternalStorageDirectory(), "Android/data/${app.packageName}/Files")

    /** Opens a screen from MainActivity's drawer, as a tap on its item does. */
    fun openDrawerItem(main: MainActivity, item: Int) {
        // Flags 0 runs the item's normal selection, the same path a tap takes.
        main.findViewById<NavigationView>(ViewIds.nav_view).menu.performIdentifierAction(item, 0)
        idle()
    }

    /** An FCM endpoint on this machine, which the app is pointed at. */
    fun startFcm(): FcmEndpoint {
        val fcm = FcmEndpoint()
        // FirebaseAPI compares its base URL with this value, so the next call there builds a
        // client for the local endpoint.
        CallForHelpApp.fcmBaseUrl = fcm.start()
        return fcm
    }

    /** What the Firebase database holds at [path] now. */
    fun firebase(path: String): Any? {
        var value: Any? = null
        var answered = false
        // Both callbacks set answered, so a cancelled read ends the wait and returns null instead
        // of timing out.
        FirebaseDatabase.getInstance().reference.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; answered = true }
            override fun onCancelled(error: DatabaseError) { answered = true }
        })
        // Firebase delivers the listener's callbacks on the main thread, which waitFor idles.
        waitFor("firebase $path") { answered }
        return value
    }

    /** A web server on this machine answering every GET with a small PNG; counts the requests. */
    class ImageServer {
        val requests = java.util.concurrent.atomic.AtomicInteger()
        /**
         * Port 0 lets the system pick a free port, which url reads back; backlog 0 takes the
         * system default.
         */
        private val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
        val url: String get() = "http://127.0.0.1:${server.address.port}/photo.png"
        init {
            // An 8 by 8 black RGB image, encoded once and sent in answer to every request.
            val png = java.io.ByteArrayOutputStream().also {
                javax.imageio.ImageIO.write(java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
            }.toByteArray()
            // The handler runs on the server's own thread, hence the atomic counter.
            server.createContext("/") { exchange ->
                requests.incrementAndGet()
                exchange.sendResponseHeaders(200, png.size.toLong())
                exchange.responseBody.use { it.write(png) }
            }
            server.start()
        }
        fun stop() = server.stop(0)
    }

    /** One card of the list [list] bound in turn to each row of [positions], as scrolling reuses it: its selection and colour each time. */
    @Suppress("UNCHECKED_CAST")
    fun rebound(main: MainActivity, list: Int, vararg positions: Int): List<Pair<Boolean, Int>> {
        val recycler = main.findViewById<android.support.v7.widget.RecyclerView>(list)
        val adapter = recycler.adapter as android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder>
        // A single holder is created and bound to each position in turn, so anything left over
        // from an earlier row would show in the results. For example, rebound(main, list, 1, 0)
        // after selecting row 1 must give a selected accent card followed by an unselected white
        // one.
        val holder = adapter.createViewHolder(recycler, 0)
        return positions.map { position ->
            adapter.bindViewHolder(holder, position)
            val card = holder.itemView as android.support.v7.widget.CardView
            // cardBackgroundColor is a ColorStateList, and its default colour is what the card
            // shows in its normal state.
            card.isSelected to card.cardBackgroundColor.defaultColor
        }
    }

    /** A selected card's selection and colour, then an unselected one's. */
    fun selectedAndNot(main: MainActivity) = listOf(true to main.getColor(R.color.colorAccentPrimaryTwoLightAlpha), false to main.getColor(R.color.pureWhite))

    fun setFirebase(path: String, value: Any?) {
        // The returned task is ignored, so this returns without waiting for the write.
        FirebaseDatabase.getInstance().reference.child(path).setValue(value)
    }
}
