/*
 * Hosts the app's main screen: a navigation drawer that swaps fragments into one content frame, a
 * panic action that sends alerts to stored contacts, location updates, a local panic broadcast
 * receiver and a subscription billing connection. Startup reads user details from the launching
 * intent's extras and checks a fixed set of permissions. Once they are granted, it builds the
 * location callback and the user session, which covers the drawer header, the user record and the
 * keep-alive service. The panic receiver is registered on create and resume and dropped on stop
 * and destroy, and its field is nulled so the next registration starts fresh. Billing is driven by
 * callbacks: connecting triggers the product, purchase and history queries, and their results are
 * stored in static fields on CallForHelpApp. A nested AsyncTask downloads a profile image and
 * writes it as a PNG under external storage.
 */
package za.co.zalvito.callforhelpkt.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.NavigationView
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.firebase.iid.FirebaseInstanceId

import android.support.v4.content.ContextCompat

import app.ui.ids.ViewIds
import app.alerts.AlertSender
import alerts.received.AlertsOutFragment
import alerts.received.BalanceFragment
import alerts.received.MyNetworkFragment
import alerts.received.PanicButtonFragment
import alerts.received.ReceivedAlertsFragment
import alerts.received.SettingsFragment
import app.cloud.sync.ClickSyncHelper
import app.cloud.sync.KeepAliveServiceHelper
import app.cloud.sync.PermissionHelper
import app.cloud.sync.UserSync

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList

import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.services.KeepMeAliveService

/**
 * Each fragment reaches the activity through the listener interfaces implemented here, and the
 * billing client reports back through the four billing callbacks, all of which this class handles
 * itself.
 */
class MainActivity :
    AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    PanicButtonFragment.PanicListener,
    SettingsFragment.SettingsListener,
    MyNetworkFragment.ReceiverRegistrar,
    AlertsOutFragment.AlertsOutListener,
    ReceivedAlertsFragment.OnFragmentInteractionListener,
    BalanceFragment.BillingFlowListener,
    BillingClientStateListener,
    PurchasesUpdatedListener,
    SkuDetailsResponseListener,
    PurchaseHistoryResponseListener {
	companion object

	/**
	 * Set from the display_name extra in onCreate, then replaced in setupSession by the first word
	 * of that name; readable from outside, but only this class writes it.
	 */
	var firstName: String = ""
		private set(name) {
			field = name
		}

	/**
	 * Cleared in onCreate and filled in setupSession from the last word of the display name, or
	 * "N/A" when the name has a single word.
	 */
	var lastName: String = ""
		private set(name) {
			field = name
		}

	private var uid: String = ""
	private var email: String = ""
	/**
	 * Stays empty unless the launching intent carries a "uri" extra.
	 */
	private var photoUri: String = ""

	/**
	 * Words of the display name split on single spaces; setupSession derives firstName and
	 * lastName from it, so it must be filled before checkPermissions(true) runs.
	 */
	private var nameParts = emptyList<String>()

	/**
	 * Non-null only while a receiver is registered; registerPanicReceiver and
	 * unregisterPanicReceiver rely on this null check to avoid registering twice or unregistering
	 * nothing.
	 */
	private var panicReceiver: PanicReceiver? = null
		get() {
			return field
		}

	/**
	 * Replaced by a new, reconnecting client whenever the service disconnects, so code should read
	 * this field each time rather than keep its own reference.
	 */
	private lateinit var billingClient: BillingClient

	/**
	 * Product ids sent with the SKU details query; cleared on each setup so a reconnect does not
	 * append duplicates.
	 */
	private val skuList = ArrayList<String>()

	/**
	 * Location data
	 */
	lateinit var mLocationRequest: LocationRequest
	/**
	 * Set only by createLocationCallback; startLocationUpdates and onDestroy read it, and reading
	 * it before it is set throws.
	 */
	lateinit var mLocationCallback: LocationCallback
	/**
	 * Fetched again in startLocationUpdates and in onDestroy instead of being kept from one call
	 * to the next.
	 */
	lateinit var mFusedLocationClient: FusedLocationProviderClient

	/**
	 * Order matters here: the extras and nameParts must be filled before checkPermissions(true),
	 * because when every permission is already granted it runs setupSession at once, and that
	 * reads nameParts, email, uid and photoUri.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)
		setSupportActionBar(findViewById(ViewIds.toolbar))
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

		// Clearing the field first makes registerPanicReceiver create and register a new receiver.
		panicReceiver = null
		registerPanicReceiver()

		firstName = intent.getStringExtra("display_name")
		uid = intent.getStringExtra("uid")
		if (intent.getStringExtra("uri") != null) {
			photoUri = intent.getStringExtra("uri")
		}
		email = intent.getStringExtra("email")

		nameParts = firstName.split(" ")
		lastName = ""
		checkPermissions(true)
		// Notification channels exist only from Android O on; recreating the channel with the same
		// id on each launch does not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channelId = getString(R.string.default_notification_channel_id)
			val channelName = getString(R.string.default_notification_channel_name)
			val notificationManager = getSystemService(NotificationManager::class.java)
			        ?.createNotificationChannel(
				        NotificationChannel(
					        channelId,
					        channelName, NotificationManager.IMPORTANCE_LOW
				        )
			        )
		}

		// The app opens on the panic screen.
		showFragment(R.id.nav_panic)

		// The connection is asynchronous; onBillingSetupFinished or onBillingServiceDisconnected
		// follows.
		billingClient = BillingClient.newBuilder(this).setListener(this).build().also {
			it.startConnection(this)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.action_settings -> true
			else -> super.onOptionsItemSelected(item)
		}
	}

	/**
	 * PermissionHelper decides whether the request succeeded. On success the same steps as the
	 * all-granted path of checkPermissions run, including setupSession; otherwise
	 * checkPermissions(true) checks again and asks again.
	 */
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		if (PermissionHelper().checkPermissionsResult(requestCode, permissions, grantResults, this)) {
			val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isNotificationPolicyAccessGranted) {
				// Assigning to intent replaces the activity's own intent, so later reads of intent
				// see this settings action instead of the launch extras; the user is taken to the
				// screen that grants notification policy (Do Not Disturb) access.
				intent = Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
				startActivity(intent)
			}
			createLocationCallback()
			setupSession()
			Toast.makeText(this, getString(R.string.permissions_confirmed), Toast.LENGTH_SHORT).show()
		} else {
			checkPermissions(true)
		}
	}

	override fun onResume() {
		// The null check inside registerPanicReceiver keeps this from adding a second receiver
		// after onCreate.
		registerPanicReceiver()
		super.onResume()
	}

	override fun onStop() {
		// Panic broadcasts are therefore handled only between resume and stop.
		unregisterPanicReceiver()
		super.onStop()
	}

	override fun onDestroy() {
		// mLocationCallback is never set if permissions were never granted; reading it then
		// throws, and the try catches that.
		unregisterPanicReceiver()
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
		try {
			mFusedLocationClient.removeLocationUpdates(mLocationCallback)
		} catch (e: Exception) {
			e.printStackTrace()
		}
		super.onDestroy()
	}

	override fun onNavigationItemSelected(item: MenuItem): Boolean {
		// Handle navigation view item clicks here.
		showFragment(item.itemId)
		// The drawer is closed after the fragment swap; returning true marks the item as selected.
		findViewById<DrawerLayout>(ViewIds.drawer_layout).closeDrawer(8388611)
		return true
	}

	/**
	 * Registers rcv with filter, or unregisters it when unregister is true, in which case filter
	 * is not used; setReceiverRegistered and updateReceiver2 do the same for other fragment
	 * interfaces.
	 */
	override fun updateReceiver(rcv: BroadcastReceiver, filter: IntentFilter?, unregister: Boolean) {
		if (unregister)
			unregisterReceiver(rcv)
		else
			registerReceiver(rcv, filter)
	}

	/**
	 * bo says whether setupSession runs when everything is already granted: it is true from
	 * onCreate and from the permission result, and false from startLocationUpdates, which only
	 * needs the location callback rebuilt.
	 */
	private fun checkPermissions(bo: Boolean) {
		// hasPermission is true when at least one listed permission is not granted;
		// FOREGROUND_SERVICE is checked only on Android P and later.
		val hasPermission: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.RECEIVE_BOOT_COMPLETED
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.WRITE_EXTERNAL_STORAGE
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.DISABLE_KEYGUARD
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.ACCESS_COARSE_LOCATION
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.FOREGROUND_SERVICE
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.ACCESS_FINE_LOCATION
			        ) != PackageManager.PERMISSION_GRANTED
		} else {
			ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.RECEIVE_BOOT_COMPLETED
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.WRITE_EXTERNAL_STORAGE
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.DISABLE_KEYGUARD
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.ACCESS_COARSE_LOCATION
			        ) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
			        ContextCompat.checkSelfPermission(
				        this,
				        Manifest.permission.ACCESS_FINE_LOCATION
			        ) != PackageManager.PERMISSION_GRANTED
		}

		// Application permissions exist
		if (!hasPermission) {
			// Everything is granted, so location updates start right away.
			createLocationCallback()
			if (bo) {
				setupSession()
			}
			return
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Requests the same list that was checked, under request code 5; the answer arrives in
			// onRequestPermissionsResult.
			ActivityCompat.requestPermissions(
				this,
				arrayOf(
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECEIVE_BOOT_COMPLETED,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.DISABLE_KEYGUARD,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.INTERNET,
					Manifest.permission.FOREGROUND_SERVICE,
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.ACCESS_FINE_LOCATION
				), 5
			)
		} else {
			ActivityCompat.requestPermissions(
				this,
				arrayOf(
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.RECEIVE_BOOT_COMPLETED,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.DISABLE_KEYGUARD,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.INTERNET,
					Manifest.permission.WAKE_LOCK,
					Manifest.permission.ACCESS_FINE_LOCATION
				), 5
			)
		}
	}

	override fun onBackPressed() {
		if (findViewById<DrawerLayout>(ViewIds.drawer_layout).isDrawerOpen(8388611)) {
			findViewById<DrawerLayout>(ViewIds.drawer_layout).closeDrawer(8388611)
		} else {
			// With the drawer closed, the database is closed before the default back handling
			// runs.
			CallForHelpApp.closeDatabase()
			super.onBackPressed()
		}
	}

	/**
	 * Shows the message in a dialog on this activity. If building or showing the dialog throws, it
	 * falls back to a toast on ctx, and a failure there is only logged.
	 */
	fun showError(message: String, ctx: Context) {
		var bViewed = false
		try {
			AlertDialog.Builder(this).setTitle("Error").setMessage(message)
				.setPositiveButton(android.R.string.ok, DismissClickListener)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setOnDismissListener(DialogDismissListener(this)).show()
			bViewed = true
		} catch (e: Exception) {
			e.printStackTrace()
		}

		if (!bViewed) {
			try {
				Toast.makeText(ctx, "There was a problem: $message", Toast.LENGTH_SHORT).show()
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	override fun setReceiverRegistered(rcv: BroadcastReceiver, filter: IntentFilter?, unregister: Boolean) {
		if (unregister) {
			unregisterReceiver(rcv)
		} else {
			registerReceiver(rcv, filter)
		}
	}

	/**
	 * A new client and request are built on each call, and overZngAccuracy picks between two sets
	 * of values for the request. Updates are requested only when both coarse and fine location are
	 * granted; otherwise checkPermissions(false) asks for permissions without rebuilding the
	 * session.
	 */
	fun startLocationUpdates(overZngAccuracy: Boolean) {
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
		mLocationRequest = LocationRequest()
		if (overZngAccuracy) {
			mLocationRequest.i(LocationRequest.PRIORITY_HIGH_ACCURACY)
			mLocationRequest.i((15000).toLong())
			mLocationRequest.h((5000).toLong())
		} else {
			mLocationRequest.i(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
			mLocationRequest.i((30000).toLong())
			mLocationRequest.h((15000).toLong())
		}

		val locationGranted = ContextCompat.checkSelfPermission(
			this,
			Manifest.permission.ACCESS_COARSE_LOCATION
		) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(
					this,
					Manifest.permission.ACCESS_FINE_LOCATION
				) == PackageManager.PERMISSION_GRANTED
		if (locationGranted) {
			mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null)
		} else {
			checkPermissions(false)
		}
	}

	/**
	 * Resolves the token and the name parts, records the first run, creates the user through
	 * UserSync, wires the drawer toggle and the menu listener, and may start the keep-alive
	 * service.
	 */
	fun setupSession() {
		val settings = getSharedPreferences("Properties", 0)
		// When no token is stored, the null_token string resource is used.
		val token = settings?.getString("token", null) ?: getString(R.string.null_token)

		// An empty token is replaced by a fixed non-empty value before it reaches UserSync.
		val orginalToken = if (token.isEmpty()) {
			"999999999999999999999999999999999999999999999"
		} else {
			token
		}

		// For "Jane Mary Doe" the parts are Jane, Mary and Doe, giving firstName Jane and lastName
		// Doe, so middle words are dropped. "Cher" gives Cher and N/A. An empty name splits into
		// one empty part, giving an empty firstName and N/A.
		if (nameParts.isEmpty()) {
			firstName = "N/A"
			lastName = "N/A"
		} else {
			if (nameParts.size > 1) {
				firstName = nameParts.first()
				lastName = nameParts.last()
			} else if (nameParts.size == 1) {
				firstName = nameParts.first()
				lastName = "N/A"
			}
		}

		// The result arrives later in TokenCallback, so createUser below gets the token read from
		// preferences, not this new one.
		FirebaseInstanceId.getInstance().instanceId
			.addOnCompleteListener(TokenCallback(this))

		// The flag defaults to true and is cleared at once, so only the first session after
		// install passes isFirstRun as true to createUser.
		val isFirstRun = settings!!.getBoolean("firstRun", true)
		if (isFirstRun) {
			settings.edit().run {
				putBoolean("firstRun", false)
				apply()
			}
		}

		val user = UserSync.createUser(
			firstName, lastName, email, orginalToken, uid, photoUri, this,
			isFirstRun
		)
		// The toggle is given the created user and added as a drawer listener; syncState matches
		// the toolbar icon to the drawer's current state.
		val toggle = NavDrawerToggle(
			this, user, this,
			findViewById(ViewIds.drawer_layout),
			findViewById(ViewIds.toolbar),
			R.string.navigation_drawer_open,
			R.string.navigation_drawer_close
		)
		findViewById<DrawerLayout>(ViewIds.drawer_layout).addDrawerListener(toggle)
		toggle.syncState()
		findViewById<NavigationView>(ViewIds.nav_view).setNavigationItemSelectedListener(this)

		val serviceHelper = KeepAliveServiceHelper()
		// The keep-alive service is started only when isServiceRunning reports KeepMeAliveService
		// as running.
		if (serviceHelper.isServiceRunning(KeepMeAliveService::class.java, this)) {
			serviceHelper.startKeepAliveService(this)
		}
	}

	/**
	 * Must run before startLocationUpdates, which hands mLocationCallback to the client; updates
	 * start with the false setting.
	 */
	fun createLocationCallback() {
		mLocationCallback = LocationUpdateCallback(this)
		startLocationUpdates(false)
	}

	/**
	 * Each alert sent costs one click. When contacts exist and ClickSyncHelper.hasClicks is true,
	 * the alert goes out and the count is decremented. A missing database, a missing DAO or an
	 * empty list shows no_contacts instead.
	 */
	fun sendPanic() {
		val contactDao = CallForHelpApp.getOrCreateDatabase(this)?.userDao()
		val dbContacts = contactDao?.getAllContacts()
		if (dbContacts == null || dbContacts.isEmpty()) {
			Toast.makeText(this, getString(R.string.no_contacts), Toast.LENGTH_SHORT).show()
		} else {
			if (ClickSyncHelper.hasClicks(this)) {
				Toast.makeText(this, getString(R.string.panic_sending), Toast.LENGTH_SHORT).show()
				AlertSender.sendAlertToContacts(dbContacts, this)
				ClickSyncHelper.decrementClicks(this)
			} else {
				Toast.makeText(this, getString(R.string.clicks_depleted), Toast.LENGTH_LONG).show()
			}
		}
	}

	override fun onPanic() {
		sendPanic()
	}

	override fun updateReceiver2(rcv: BroadcastReceiver, filter: IntentFilter?, unregister: Boolean) {
		if (unregister)
			unregisterReceiver(rcv)
		else
			registerReceiver(rcv, filter)
	}

	private fun registerPanicReceiver() {
		// If registerReceiver throws, the field stays set, so later calls skip registration until
		// unregisterPanicReceiver clears it; the error is only logged.
		try {
			if (panicReceiver == null) {
				panicReceiver = PanicReceiver()
				val broadcastFilter = IntentFilter("mainactivity.panicandexit")
				if (Build.VERSION.SDK_INT >= 33) {
					// Context.RECEIVER_NOT_EXPORTED: only broadcasts from this app are delivered
					registerReceiver(panicReceiver, broadcastFilter, 4)
				} else {
					// The receiver is exported here: only senders holding the app's signature permission reach it
					registerReceiver(panicReceiver, broadcastFilter, "za.co.zalvito.callforhelpkt.permission.PANIC", null)
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	private fun unregisterPanicReceiver() {
		try {
			if (panicReceiver != null) {
				unregisterReceiver(panicReceiver)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

		// Cleared even if unregistering threw, so the next registerPanicReceiver creates a new
		// receiver.
		panicReceiver = null
	}

	/**
	 * Maps a drawer item id to a fragment and a title. An id outside the when replaces no
	 * fragment, yet the title is still reset to the app name.
	 */
	private fun showFragment(id: Int) {
		var fragmentToShow: Fragment? = null
		var screenTitle = getString(R.string.app_name)

		when (id) {
			R.id.nav_panic -> {
				fragmentToShow = PanicButtonFragment()
				screenTitle = getString(R.string.nav_panic)
			}
			R.id.nav_alerts_in -> {
				fragmentToShow = ReceivedAlertsFragment()
				screenTitle = getString(R.string.nav_alerts_in)
			}
			R.id.nav_alerts_out -> {
				fragmentToShow = AlertsOutFragment()
				screenTitle = getString(R.string.nav_alerts_out)
			}
			R.id.nav_balances -> {
				fragmentToShow = BalanceFragment()
				screenTitle = getString(R.string.nav_click_balances)
			}
			R.id.nav_network -> {
				fragmentToShow = MyNetworkFragment()
				screenTitle = getString(R.string.nav_network)
			}
			R.id.nav_settings -> {
				fragmentToShow = SettingsFragment()
				screenTitle = getString(R.string.nav_settings)
			}
		}

		if (fragmentToShow != null) {
			supportFragmentManager.beginTransaction().also {
				// replace removes whatever fragment is in content_frame; commit schedules the
				// transaction rather than running it immediately.
				it.replace(R.id.content_frame, fragmentToShow)
				it.commit()
			}
		}

		supportActionBar?.title = screenTitle
	}

	/**
	 * Handles the panicandexit broadcast: it marks the app active and shows the "message" extra
	 * through showError, which uses this activity's window.
	 */
	inner class PanicReceiver : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val msg = intent.getStringExtra("message")

			CallForHelpApp.isActive = true
			showError(msg, this@MainActivity)
		}
	}

	override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
		Toast.makeText(this@MainActivity, "Purchases Updated", Toast.LENGTH_SHORT).show()
		// The list passed in is not used; CallForHelpApp.purchases is refilled from
		// billingClient.b("subs").a(), the same call made after setup.
		var purch = billingClient.b("subs")
		var pp = purch.a()
		CallForHelpApp.purchases = pp
	}

	override fun onBillingServiceDisconnected() {
		// Building and connecting a fresh client makes onBillingSetupFinished run again and repeat
		// the queries.
		billingClient = BillingClient.newBuilder(this).setListener(this).build().also {
			it.startConnection(this@MainActivity)
		}
	}

	override fun onBillingFlowRequested(flowParams: BillingFlowParams) {
		// BalanceFragment asks for a purchase, and the flow is launched on this activity.
		billingClient.launchBillingFlow(this@MainActivity, flowParams)
	}

	override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
		// Only response code 0 with a non-null list is handled. Each of the four product ids
		// stores its sku, its price and the details object in a fixed trio of CallForHelpApp
		// fields; for example, the quarter product writes accountEmail, emergencyContact and
		// monthlySku. Ids outside the four are skipped.
		if (responseCode == 0 && skuDetailsList != null) {
			for (skuDetails in skuDetailsList) {
				val sku = skuDetails.c()
				val price = skuDetails.b()
				when (sku) {
					getString(R.string.unlimited_month_product) -> {
						CallForHelpApp.accountName = price
						CallForHelpApp.contactNumber = sku
						CallForHelpApp.premiumSku = skuDetails
					}
					getString(R.string.unlimited_quarter_product) -> {
						CallForHelpApp.accountEmail = price
						CallForHelpApp.emergencyContact = sku
						CallForHelpApp.monthlySku = skuDetails
					}
					getString(R.string.unlimited_semester_product) -> {
						CallForHelpApp.profileName = price
						CallForHelpApp.emergencyNumber = sku
						CallForHelpApp.yearlySku = skuDetails
					}
					getString(R.string.unlimited_year_product) -> {
						CallForHelpApp.profileEmail = price
						CallForHelpApp.extraInfo = sku
						CallForHelpApp.lifetimeSku = skuDetails
					}
				}
			}
		}
	}

	override fun onPurchaseHistoryResponse(responseCode: Int, purchasesList: MutableList<Purchase>?) {
		// History is stored only on code 0; a null list with code 0 is stored as null.
		if (responseCode == 0) {
			CallForHelpApp.purchaseHistory = purchasesList
		}
	}

	/**
	 * Runs after every connection, including reconnects from onBillingServiceDisconnected;
	 * responseCode is not checked before the queries below.
	 */
	override fun onBillingSetupFinished(responseCode: Int) {
		// Create SKU list
		skuList.clear()
		skuList.add(getString(R.string.unlimited_month_product))
		skuList.add(getString(R.string.unlimited_quarter_product))
		skuList.add(getString(R.string.unlimited_semester_product))
		skuList.add(getString(R.string.unlimited_year_product))

		//Query sku details
		billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build(), this)

		// The values returned by billingClient.a and b are copied into CallForHelpApp statics.
		CallForHelpApp.pendingAction = billingClient.a("subscriptions")
		var purch = billingClient.b("subs")
		CallForHelpApp.purchases = purch.a()

		// The result arrives in onPurchaseHistoryResponse.
		billingClient.queryPurchaseHistoryAsync("subs", this)
	}

	/**
	 * Downloads an image and saves it as the profile image in the app's external files folder.
	 */
	class ProfileImageTask : AsyncTask<String, Void, Bitmap>() {
		/**
		 * getOutputMediaFile reads the package name from this context, so setContext must be
		 * called before execute. The context is cleared once the path is built, when a download
		 * fails, or when no bitmap arrives.
		 */
		@SuppressLint("StaticFieldLeak")
		private var context: Context? = null
		private var url: String = ""

		/**
		 * Writes the bitmap as a PNG to the path from getOutputMediaFile; the quality value 90 has
		 * no effect on PNG output. Write errors are only logged.
		 */
		private fun saveBitmap(bitmap: Bitmap) {
			val pictureFile = getOutputMediaFile()
			if (pictureFile == null) {
				Log.d("MainActivity", "Error creating media file, check storage permissions: ")
				return
			}
			try {
				val stream = FileOutputStream(pictureFile)
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
				stream.close()
			} catch (e: FileNotFoundException) {
				e.printStackTrace()
			} catch (e: IOException) {
				e.printStackTrace()
			}
		}

		fun setContext(ctx: Context) {
			context = ctx
		}

		/**
		 * params[0] is the image URL, and an empty params array throws into the catch. A body that
		 * BitmapFactory cannot decode gives null, which the non-null Bitmap type turns into an
		 * exception caught here, so the task yields null.
		 */
		override fun doInBackground(vararg params: String): Bitmap? {
			try {
				url = params[0]
				val connection = URL(url).openConnection() as HttpURLConnection
				connection.doInput = true
				connection.connect()
				val input: InputStream = connection.inputStream
				val bitmap: Bitmap = input.use { BitmapFactory.decodeStream(it) }
				return bitmap
			} catch (e: Exception) {
				e.printStackTrace()
				context = null
				return null
			}
		}

		/**
		 * Runs on the main thread, so the file write happens there.
		 */
		override fun onPostExecute(bitmap: Bitmap?) {
			super.onPostExecute(bitmap)
			if (bitmap != null) {
				saveBitmap(bitmap)
			}
			if (bitmap == null) {
				context = null
			}
		}

		private fun getOutputMediaFile(): File? {
			// The path is external storage plus /Android/data/<package>/Files/ followed by "//";
			// java.io.File collapses the repeated slashes, so the image ends up at
			// .../Files/profile_image.png. Returns null when the folder is missing and cannot be
			// created.
			val mediaStorageDir = File(
				Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" +
						context?.packageName + "/Files/" + "//"
			)
			// Cleared once the package name has been read; the task keeps no context after this
			// point.
			context = null
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				return null
			}
			return File(mediaStorageDir.path + File.separator + "profile_image.png")
		}
	}
}
