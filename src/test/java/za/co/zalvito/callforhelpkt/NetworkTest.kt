/*
 * Tests for the My network screen, where contacts are added by scanning a code or importing a
 * gallery picture of one, and removed by selecting them. Scans and imports click a button and
 * check the intent the activity started for a result. They then feed a result back through the
 * Robolectric shadow and let Host run the pending work. Each result is checked in three places:
 * the local contacts table, the cards the RecyclerView lays out, and the contacts list in the
 * signed-in user's Firebase record. payload builds codes in the same '|'-separated, Base64-encoded
 * form the settings screen shows.
 */
package za.co.zalvito.callforhelpkt

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.alerts.Base64Codec
import app.alerts.encodeQrCode
import app.data.entity.Contact
import app.ui.ids.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import za.co.zalvito.callforhelpkt.activities.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    /**
     * The directory where a contact's picture is expected as "<uid>.png".
     */
    private fun files() = Host.filesDir

    private fun contacts() = Host.db.userDao().getAllContacts()

    /**
     * Reads the contacts field of the signed-in user's record; the cast fails if the record is not
     * a map.
     */
    private fun myList() = (Host.firebase("users/uid-ann") as Map<*, *>)["contacts"]

    /**
     * Only the name and uid vary, so a test can tell an update apart by the name.
     */
    private fun payload(uid: String, name: String = "Bo") =
        Base64Codec.encodeBase64("CALLFORHELP!|$name|Ng|bo@example.com|$uid")

    /** The main screen (Ann signed in) showing My network from the drawer. */
    private fun openNetwork(): MainActivity {
        val main = Host.startMain().get()
        Host.openDrawerItem(main, R.id.nav_network)
        return main
    }

    /** The contact cards as the list lays them out now. */
    private fun cards(main: MainActivity): List<View> {
        // The list binds cards only after it is measured and laid out. Measuring exactly 1080 by
        // 1920 and laying out at that size lets the adapter create the visible cards, and
        // childCount counts only those.
        val list = main.findViewById<RecyclerView>(ViewIds.qr_recycler)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Scan button, then the scanner returns [result] to the screen. */
    private fun scan(main: MainActivity, result: String) {
        main.findViewById<View>(ViewIds.scan_fab).performClick()
        val scanner = shadowOf(main).nextStartedActivityForResult
        // Any action other than the scanner's SCAN action fails the test here.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.action)
        // The code comes back as the SCAN_RESULT extra with RESULT_OK, the way the scanner returns
        // it.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", result))
        Host.idle()
    }

    /** Import button, then the gallery returns a picture saved from [picture]. */
    private fun import(main: MainActivity, picture: Bitmap) {
        // The picture is saved as a PNG in the cache directory so that the screen can load it from
        // a file path.
        val file = File(Host.app.cacheDir, "picked.png")
        FileOutputStream(file).use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers a provider for the "media" authority. Every query on it returns one row whose
        // DATA column is that file's path, so resolving the picked URI leads to the file. The
        // other operations return nothing.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file.path)) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        main.findViewById<View>(ViewIds.import_fab).performClick()
        val gallery = shadowOf(main).nextStartedActivityForResult
        // The import button must open a pick on the external images URI.
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.intent.data)
        // The appended id is never read: the provider answers any query with the same row.
        val picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))
        Host.idle()
    }

    @Test
    fun scanningAContactsCodeAddsThemToMyNetwork() {
        // Host.ImageServer serves a picture at photo.url and is stopped at the end of the test.
        val photo = Host.ImageServer()
        // The scanned uid's Firebase record supplies the token and picture URL the new contact
        // should get.
        Host.setFirebase("users/uid-bo", mapOf("uid" to "uid-bo", "fcm_token" to "tok-bo", "profile_image" to photo.url))
        val main = openNetwork()
        scan(main, payload("uid-bo"))
        // The picture is saved as "<uid>.png" in the files directory; the test waits for that file
        // before checking.
        Host.waitFor("Bo's picture") { File(files(), "uid-bo.png").exists() }
        Host.idle()

        val bo = contacts().single()
        // Name, surname and email come from the scanned payload; the token and picture URL come
        // from Firebase.
        assertEquals(listOf("Bo", "Ng", "bo@example.com", "tok-bo", photo.url), listOf(bo.name, bo.surname, bo.email, bo.fcmToken, bo.profileImage))
        assertEquals(listOf("uid-bo"), myList())
        val card = cards(main).single()
        assertEquals("Bo Ng", card.text(R.id.contact_name_surname))
        assertEquals("bo@example.com", card.text(R.id.contact_email))
        // The card shows a bitmap drawable once the picture has been saved.
        assertTrue(card.findViewById<ImageView>(R.id.icon_image).drawable is BitmapDrawable)
        photo.stop()
    }

    @Test
    fun removingASelectedContactTakesThemOutOfMyNetwork() {
        // Two contacts are stored directly, each with its uid as its name, so the first word on a
        // card identifies it later.
        listOf("uid-bo", "uid-cy").forEach { uid -> Host.db.userDao().insertContact(Contact().apply { this.uid = uid; name = uid }) }
        val main = openNetwork()
        // The Firebase values are set after the screen opens; the paid count is checked afterwards
        // to show that deleting leaves it alone.
        Host.setFirebase("users/uid-ann/contacts", listOf("uid-bo", "uid-cy"))
        Host.setFirebase("users/uid-ann/paid_clicks_available", 3)
        val delete = main.findViewById<View>(ViewIds.delete_fab)
        val scan = main.findViewById<View>(ViewIds.scan_fab)
        // Before anything is selected, the delete button is hidden and the scan button is shown.
        assertEquals(listOf(false, true), listOf(delete.isShown, scan.isShown))

        // A long click selects the first card. idleFor then runs one second of main-looper time so
        // the button changes finish.
        cards(main)[0].performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(true, false), listOf(delete.isShown, scan.isShown))
        // a card scrolled back into use shows the selection, and the colour, of the contact it shows now
        assertEquals(Host.selectedAndNot(main), Host.rebound(main, ViewIds.qr_recycler, 0, 1))
        // While a card is selected, the label switches to the delete text.
        assertEquals(main.getString(R.string.del_sel_contacts), main.findViewById<TextView>(ViewIds.fabs_label).text)
        delete.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Host.idle()

        // Only the first card's contact is gone: from the table, from the cards and from the
        // Firebase list.
        assertEquals(listOf("uid-cy"), contacts().map { it.uid })
        assertEquals(listOf("uid-cy"), cards(main).map { it.text(R.id.contact_name_surname).substringBefore(" ") })
        assertEquals(listOf("uid-cy"), myList())
        // The paid count is untouched and comes back from Firebase as a Long, hence 3L.
        assertEquals(3L, (Host.firebase("users/uid-ann") as Map<*, *>)["paid_clicks_available"])
        // Once nothing is selected, the label and buttons return to the add state.
        assertEquals(main.getString(R.string.add_contacts), main.findViewById<TextView>(ViewIds.fabs_label).text)
        assertEquals(listOf(false, true), listOf(delete.isShown, scan.isShown))
    }

    @Test
    fun importingAPictureOfACodeAddsTheContactAndAPictureWithoutOneNothing() {
        // This record has no profile_image, so the contact gets no picture URL.
        Host.setFirebase("users/uid-bo", mapOf("uid" to "uid-bo", "fcm_token" to "tok-bo"))
        val main = openNetwork()
        // my first contact, with clicks bought before
        Host.setFirebase("users/uid-ann/contacts", null)
        Host.setFirebase("users/uid-ann/paid_clicks_available", 3)
        import(main, Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) })
        // A blank picture holds no code, so nothing is stored.
        assertTrue(contacts().isEmpty())

        import(main, encodeQrCode(payload("uid-bo"), 300, 300)!!)
        // Without a profile_image in Firebase, the stored profileImage is the empty string.
        assertEquals(listOf("uid-bo", ""), contacts().flatMap { listOf(it.uid, it.profileImage) })
        assertEquals(listOf("uid-bo"), myList())
        // Adding a contact leaves the paid count unchanged.
        assertEquals(3L, (Host.firebase("users/uid-ann") as Map<*, *>)["paid_clicks_available"])
    }

    @Test
    fun aStoredContactIsUpdatedAndAForeignCodeOrAnUnknownUidAddsNothing() {
        val photo = Host.ImageServer()
        Host.db.userDao().insertContact(Contact().apply { uid = "uid-bo"; name = "Bo"; surname = "Ng"; fcmToken = "tok-bo" })
        // The directory may not exist yet, so it is created before the file is written.
        files().mkdirs()
        // A picture already exists for this uid. Together with the zero request count checked at
        // the end, this shows that an existing picture is not downloaded again.
        FileOutputStream(File(files(), "uid-bo.png")).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        Host.setFirebase("users/uid-bo", mapOf("uid" to "uid-bo", "fcm_token" to "tok-bo-2", "profile_image" to photo.url))
        val main = openNetwork()
        Host.setFirebase("users/uid-ann/contacts", listOf("uid-bo"))

        // This uid has no Firebase record.
        scan(main, payload("uid-nobody"))
        // A code with a different prefix is ignored even though its uid is stored.
        scan(main, Base64Codec.encodeBase64("SOMEAPP!|Cy|Ng|cy@example.com|uid-bo"))
        // After both scans the stored contact still has its old name and token.
        assertEquals(listOf("Bo", "tok-bo"), contacts().flatMap { listOf(it.name, it.fcmToken) })
        // A valid rescan of a stored uid updates that row rather than adding a second one.
        scan(main, payload("uid-bo", name = "Bob"))

        // The name comes from the new payload and the token from the Firebase record.
        assertEquals(listOf("Bob", "tok-bo-2"), contacts().flatMap { listOf(it.name, it.fcmToken) })
        assertEquals(listOf("Bob Ng"), cards(main).map { it.text(R.id.contact_name_surname) })
        // The uid appears in the list only once after the rescan.
        assertEquals(listOf("uid-bo"), myList())
        assertEquals(0, photo.requests.get())
        photo.stop()
    }
}
