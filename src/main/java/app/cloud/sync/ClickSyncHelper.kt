/*
 * Keeps the click counters of the locally cached user in step with the Firebase "users" node, and
 * decides when a subscription makes those counters irrelevant. Every read and write uses only the
 * first row from getAllUsers. The increment and decrement methods first ask hasActiveSubscription,
 * then change one counter on that row and save it with updateUsers. They then rebuild a
 * FirebaseUser from the row plus the uids of all stored contacts and write it over users/<uid>.
 * hasActiveSubscription also writes CallForHelpApp.authToken, so any check or spend can change
 * that token.
 */
package app.cloud.sync

import android.content.Context
import app.cloud.model.FirebaseUser
import app.data.entity.CachedUser
import app.data.entity.Contact
import com.android.billingclient.api.Purchase
import com.google.firebase.database.FirebaseDatabase
import java.util.Date
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase

/**
 * Reads and spends the cached user's clicks, and tells whether a subscription is active.
 */
object ClickSyncHelper {

/**
 * Returns the first cached user's free clicks, or 0 when getOrCreateDatabase gives null or no
 * users are cached, so a caller cannot tell "no user" from "no clicks left"; the three getters
 * below follow the same pattern.
 */
fun getFreeClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return 0

    return users.first().freeClicksAvailable
}

fun getFreeTestClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return 0

    return users.first().freeTestClicksAvailable
}

/**
 * Paid clicks are the ones decrementClicks spends only after the free count has reached 0.
 */
fun getPaidClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return 0

    return users.first().paidClicksAvailable
}

fun getPaidTestClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return 0

    return users.first().paidTestClicksAvailable
}

/**
 * Decides in three steps: a current purchase means active; otherwise a null or empty history means
 * inactive; otherwise a history record is active if the time since it is within the window of its
 * matching unlimited product. Besides answering, it stores e() of the deciding purchase in
 * CallForHelpApp.authToken.
 */
fun hasActiveSubscription(context: Context): Boolean {
    var hasActiveSubscription: Boolean
    val curTime: Date = Date()
    // These windows are milliseconds, since they are compared with the difference of two Date.time
    // values; 2678400000 is 31 × 86400000, so oneMonth is 31 days and oneYear is 365 days.
    val oneMonth: Long = 2678400000
    val oneQuarter: Long = 7948800000
    val oneSemester: Long = 15811200000
    val oneYear: Long = 31536000000
    var timeDiff: Long = 0

    // When there is a current purchase, only that decides, and the history is examined only when
    // purchases is null or empty.
    if (CallForHelpApp.purchases == null || CallForHelpApp.purchases!!.isEmpty()) {
        // The flag briefly holds "history is missing or empty"; when that is true it is flipped to
        // false, because no history means no subscription.
        hasActiveSubscription = CallForHelpApp.purchaseHistory == null || CallForHelpApp.purchaseHistory!!.isEmpty()

        if (hasActiveSubscription) {
            hasActiveSubscription = false
        } else {
            val records: List<Purchase> = CallForHelpApp.purchaseHistory!!

            // The loop never breaks, so when several records are still inside their window,
            // authToken ends up as e() of the last such record in list order.
            for (record: Purchase in records) {
                val recordDate: Date = Date(record.b())

                when (record.e()) {
                    context.getString(R.string.unlimited_month_product) -> timeDiff = oneMonth
                    context.getString(R.string.unlimited_quarter_product) -> timeDiff = oneQuarter
                    context.getString(R.string.unlimited_semester_product) -> timeDiff = oneSemester
                    context.getString(R.string.unlimited_year_product) -> timeDiff = oneYear
                }

                // Example: a record from 10 days ago gives a dateDiff of 864000000; with the month
                // product timeDiff is 2678400000, and 864000000 <= 2678400000, so the subscription
                // counts as active.
                val dateDiff: Long = curTime.time - recordDate.time

                if (dateDiff <= timeDiff) {
                    hasActiveSubscription = true

                    CallForHelpApp.authToken = record.e()
                }
            }
        }
    }
    else {
        // Only the first current purchase is used; its e() becomes the authToken and the answer is
        // true without any time check.
        val user: Purchase = CallForHelpApp.purchases!![0]
        CallForHelpApp.authToken = user.e()
        hasActiveSubscription = true
    }

    return hasActiveSubscription
}

/**
 * Adds one free click unless a subscription is active; with no cached user nothing is saved or
 * sent.
 */
fun incrementFreeClicks(context: Context) {
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()
    myUser.freeClicksAvailable = myUser.freeClicksAvailable + 1                       // increment

    myUser.paidClicksAvailable = myUser.paidClicksAvailable
    myUser.freeClicksAvailable = myUser.freeClicksAvailable
    myUser.paidClicksAvailable = myUser.paidClicksAvailable
    myUser.freeTestClicksAvailable = myUser.freeTestClicksAvailable
    myUser.paidTestClicksAvailable = myUser.paidTestClicksAvailable
    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    // The local save runs before the Firebase write is started, so the cached row already holds
    // the new count whatever happens to the remote write.
    updatedDatabase?.miscDao()?.updateUsers(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    // profile_image is only set when the cached image is non-empty; otherwise the FirebaseUser
    // keeps its own default.
    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicksAvailable
    firebaseUser.paid_clicks_available = myUser.paidClicksAvailable
    firebaseUser.free_test_clicks_available = myUser.freeTestClicksAvailable
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicksAvailable
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAllContacts()

    // The list is rebuilt on every write, so the uids sent are exactly those in the local contact
    // table at this moment, and an empty list is sent when there are none.
    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            // Adding at index size appends, which keeps the order returned by getAllContacts.
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    // setValue replaces the whole users/<uid> node with this object, so children the object does
    // not carry are removed.
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}

/**
 * Same flow as incrementFreeClicks but for the free test counter; the other counters are written
 * back unchanged.
 */
fun incrementFreeTestClicks(context: Context) {
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()

    myUser.freeClicksAvailable = myUser.freeClicksAvailable
    myUser.paidClicksAvailable = myUser.paidClicksAvailable
    myUser.freeTestClicksAvailable = myUser.freeTestClicksAvailable + 1                       // increment
    myUser.paidTestClicksAvailable = myUser.paidTestClicksAvailable

    myUser.freeTestClicksAvailable = myUser.freeTestClicksAvailable
    myUser.paidTestClicksAvailable = myUser.paidTestClicksAvailable
    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.updateUsers(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicksAvailable
    firebaseUser.paid_clicks_available = myUser.paidClicksAvailable
    firebaseUser.free_test_clicks_available = myUser.freeTestClicksAvailable
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicksAvailable
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAllContacts()

    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}

/**
 * An active subscription counts as having clicks whatever the counters hold; otherwise any free or
 * paid click above 0 is enough, and no cached user gives false.
 */
fun hasClicks(context: Context): Boolean {
    var hasClicks: Boolean

    if (hasActiveSubscription(context)) {
        hasClicks = true
    } else {
        val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
        val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

        if (users == null || users.isEmpty()) {
            hasClicks = false
        }
        else {
            val user: CachedUser = users.first()
            hasClicks = user.freeClicksAvailable > 0 || user.paidClicksAvailable > 0
        }
    }

    return hasClicks
}

@JvmStatic
fun hasTestClicks(context: Context): Boolean {
    var hasTestClicks: Boolean

    if (hasActiveSubscription(context)) {
        hasTestClicks = true
    } else {
        val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
        val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

        if (users == null || users.isEmpty()) {
            hasTestClicks = false
        }
        else {
            val user: CachedUser = users.first()
            hasTestClicks = user.freeTestClicksAvailable > 0 || user.paidTestClicksAvailable > 0
        }
    }

    return hasTestClicks
}

/* consume free clicks before paid clicks */
fun decrementClicks(context: Context) {
    // With an active subscription nothing is spent and no write happens.
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()

    // Example: free 1 and paid 3 become free 0 and paid 3; the next call finds free at 0 and
    // leaves paid 2. When both are 0 nothing changes, yet the row is still saved and pushed.
    if (myUser.freeClicksAvailable > 0) {
        myUser.freeClicksAvailable = myUser.freeClicksAvailable - 1                       // decrement
        myUser.paidClicksAvailable = myUser.paidClicksAvailable
    }
    else if (myUser.paidClicksAvailable > 0) {
        myUser.freeClicksAvailable = myUser.freeClicksAvailable
        myUser.paidClicksAvailable = myUser.paidClicksAvailable - 1                       // decrement
    }

    myUser.freeTestClicksAvailable = myUser.freeTestClicksAvailable
    myUser.paidTestClicksAvailable = myUser.paidTestClicksAvailable
    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.updateUsers(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicksAvailable
    firebaseUser.paid_clicks_available = myUser.paidClicksAvailable
    firebaseUser.free_test_clicks_available = myUser.freeTestClicksAvailable
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicksAvailable
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAllContacts()

    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}

/* consume free test clicks before paid test clicks */
@JvmStatic
fun decrementTestClicks(context: Context) {
    // Test clicks are spent the same way, free before paid and only without an active
    // subscription; the regular counters pass through untouched.
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAllUsers()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()

    myUser.freeClicksAvailable = myUser.freeClicksAvailable
    myUser.paidClicksAvailable = myUser.paidClicksAvailable

    // Example: free test 0 and paid test 2 skip this branch and leave paid test at 1.
    if (myUser.freeTestClicksAvailable > 0) {
        myUser.freeTestClicksAvailable = myUser.freeTestClicksAvailable - 1                       // decrement
        myUser.paidTestClicksAvailable = myUser.paidTestClicksAvailable
    }
    else if (myUser.paidTestClicksAvailable > 0) {
        myUser.freeTestClicksAvailable = myUser.freeTestClicksAvailable
        myUser.paidTestClicksAvailable = myUser.paidTestClicksAvailable - 1                       // decrement
    }

    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.updateUsers(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicksAvailable
    firebaseUser.paid_clicks_available = myUser.paidClicksAvailable
    firebaseUser.free_test_clicks_available = myUser.freeTestClicksAvailable
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicksAvailable
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAllContacts()

    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}
}
