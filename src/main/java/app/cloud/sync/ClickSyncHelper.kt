package app.cloud.sync

import android.content.Context
import app.cloud.model.FirebaseUser
import app.database.model.CachedUser
import app.database.model.Contact
import com.android.billingclient.api.n
import com.google.firebase.database.FirebaseDatabase
import java.util.Date
import za.co.zalvito.callforhelpkt.R
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import za.co.zalvito.callforhelpkt.database.database.AppDatabase

fun getFreeClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return 0

    return users.first().freeClicks
}

fun getFreeTestClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return 0

    return users.first().freeTestClicks
}

fun getPaidClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return 0

    return users.first().paidClicks
}

fun getPaidTestClicks(context: Context): Int {
    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return 0

    return users.first().paidTestClicks
}

fun hasActiveSubscription(context: Context): Boolean {
    var hasActiveSubscription: Boolean
    val curTime: Date = Date()
    val oneMonth: Long = 2678400000
    val oneQuarter: Long = 7948800000
    val oneSemester: Long = 15811200000
    val oneYear: Long = 31536000000
    var timeDiff: Long = 0

    if (CallForHelpApp.getPurchases() == null || CallForHelpApp.getPurchases()!!.isEmpty()) {
        hasActiveSubscription = CallForHelpApp.getPurchaseHistory() == null || CallForHelpApp.getPurchaseHistory()!!.isEmpty()

        if (hasActiveSubscription) {
            hasActiveSubscription = false
        } else {
            val records: List<n> = CallForHelpApp.getPurchaseHistory()!!

            for (record: n in records) {
                val recordDate: Date = Date(record.b())

                when (record.e()) {
                    context.getString(R.string.unlimited_month_product) -> timeDiff = oneMonth
                    context.getString(R.string.unlimited_quarter_product) -> timeDiff = oneQuarter
                    context.getString(R.string.unlimited_semester_product) -> timeDiff = oneSemester
                    context.getString(R.string.unlimited_year_product) -> timeDiff = oneYear
                }

                val dateDiff: Long = curTime.time - recordDate.time

                if (dateDiff <= timeDiff) {
                    hasActiveSubscription = true

                    CallForHelpApp.setAuthToken(record.e())
                }
            }
        }
    }
    else {
        val user: n = CallForHelpApp.getPurchases()!![0]
        CallForHelpApp.setAuthToken(user.e())
        hasActiveSubscription = true
    }

    return hasActiveSubscription
}

fun incrementFreeClicks(context: Context) {
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()
    myUser.freeClicks = myUser.freeClicks + 1                       // increment

    myUser.paidClicks = myUser.paidClicks
    myUser.freeClicks = myUser.freeClicks
    myUser.paidClicks = myUser.paidClicks
    myUser.freeTestClicks = myUser.freeTestClicks
    myUser.paidTestClicks = myUser.paidTestClicks
    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.update(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicks
    firebaseUser.paid_clicks_available = myUser.paidClicks
    firebaseUser.free_test_clicks_available = myUser.freeTestClicks
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicks
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAll()

    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}

fun incrementFreeTestClicks(context: Context) {
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()

    myUser.freeClicks = myUser.freeClicks
    myUser.paidClicks = myUser.paidClicks
    myUser.freeTestClicks = myUser.freeTestClicks + 1                       // increment
    myUser.paidTestClicks = myUser.paidTestClicks

    myUser.freeTestClicks = myUser.freeTestClicks
    myUser.paidTestClicks = myUser.paidTestClicks
    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.update(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicks
    firebaseUser.paid_clicks_available = myUser.paidClicks
    firebaseUser.free_test_clicks_available = myUser.freeTestClicks
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicks
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAll()

    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}

fun hasClicks(context: Context): Boolean {
    var hasClicks: Boolean

    if (hasActiveSubscription(context)) {
        hasClicks = true
    } else {
        val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
        val users: List<CachedUser>? = database?.miscDao()?.getAll()

        if (users == null || users.isEmpty()) {
            hasClicks = false
        }
        else {
            val user: CachedUser = users.first()
            hasClicks = user.freeClicks > 0 || user.paidClicks > 0
        }
    }

    return hasClicks
}

fun hasTestClicks(context: Context): Boolean {
    var hasTestClicks: Boolean

    if (hasActiveSubscription(context)) {
        hasTestClicks = true
    } else {
        val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
        val users: List<CachedUser>? = database?.miscDao()?.getAll()

        if (users == null || users.isEmpty()) {
            hasTestClicks = false
        }
        else {
            val user: CachedUser = users.first()
            hasTestClicks = user.freeTestClicks > 0 || user.paidTestClicks > 0
        }
    }

    return hasTestClicks
}

/* consume free clicks before paid clicks */
fun decrementClicks(context: Context) {
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()

    if (myUser.freeClicks > 0) {
        myUser.freeClicks = myUser.freeClicks - 1                       // decrement
        myUser.paidClicks = myUser.paidClicks
    }
    else if (myUser.paidClicks > 0) {
        myUser.freeClicks = myUser.freeClicks
        myUser.paidClicks = myUser.paidClicks - 1                       // decrement
    }

    myUser.freeTestClicks = myUser.freeTestClicks
    myUser.paidTestClicks = myUser.paidTestClicks
    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.update(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicks
    firebaseUser.paid_clicks_available = myUser.paidClicks
    firebaseUser.free_test_clicks_available = myUser.freeTestClicks
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicks
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAll()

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
fun decrementTestClicks(context: Context) {
    if (hasActiveSubscription(context))
        return

    val database: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    val users: List<CachedUser>? = database?.miscDao()?.getAll()

    if (users == null || users.isEmpty())
        return

    val myUser: CachedUser = users.first()

    myUser.freeClicks = myUser.freeClicks
    myUser.paidClicks = myUser.paidClicks

    if (myUser.freeTestClicks > 0) {
        myUser.freeTestClicks = myUser.freeTestClicks - 1                       // decrement
        myUser.paidTestClicks = myUser.paidTestClicks
    }
    else if (myUser.paidTestClicks > 0) {
        myUser.freeTestClicks = myUser.freeTestClicks
        myUser.paidTestClicks = myUser.paidTestClicks - 1                       // decrement
    }

    myUser.dateClicksLastReset = myUser.dateClicksLastReset

    val updatedDatabase: AppDatabase? = CallForHelpApp.getOrCreateDatabase(context)
    updatedDatabase?.miscDao()?.update(myUser)

    /* Create a new sync object from the cached user */
    val firebaseUser: FirebaseUser = FirebaseUser()

    firebaseUser.email = myUser.email
    firebaseUser.name = myUser.name
    firebaseUser.surname = myUser.surname
    firebaseUser.uid = myUser.uid
    firebaseUser.fcm_token = myUser.fcmToken

    if (myUser.profileImage != null && !myUser.profileImage.isNullOrEmpty())
        firebaseUser.profile_image = myUser.profileImage

    firebaseUser.free_clicks_available = myUser.freeClicks
    firebaseUser.paid_clicks_available = myUser.paidClicks
    firebaseUser.free_test_clicks_available = myUser.freeTestClicks
    firebaseUser.paid_test_clicks_available = myUser.paidTestClicks
    firebaseUser.date_clicks_last_reset = myUser.dateClicksLastReset

    // collect the uids of the stored contacts
    val daoContacts: List<Contact>? = database?.userDao()?.getAll()

    firebaseUser.contacts = ArrayList()

    if (daoContacts != null && daoContacts.isNotEmpty()) {
        for (contact: Contact in daoContacts) {
            firebaseUser.contacts.add(firebaseUser.contacts.size, contact.uid)
        }
    }

    val firebase: FirebaseDatabase = FirebaseDatabase.getInstance()
    firebase.reference.child("users").child(firebaseUser.uid).setValue(firebaseUser)
}
