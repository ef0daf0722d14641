/*
 * Robolectric tests for the settings screen opened from the drawer, which shows the signed-in
 * user's details and a QR code built from them. Each test starts the main activity through Host
 * and opens the settings item. It then reads the code back from the ImageView's bitmap by
 * QR-decoding and then Base64-decoding it, so assertions compare plain text. Sharing is checked
 * through the chooser intent Robolectric records and through the PNG written to the files
 * directory. The token tests work through the "token" key in the "Properties" shared preferences
 * and through the cached-user table.
 */
package za.co.zalvito.callforhelpkt

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import alerts.received.SettingsFragment
import app.alerts.Base64Codec
import app.alerts.decodeQrCode
import app.alerts.encodeQrCode
import app.ui.ids.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.zalvito.callforhelpkt.activities.MainActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyCodeTest {

    /**
     * Returns the same activity so it chains after startMain().get(). It is also called again on
     * an open activity so the screen redraws its code from the current state.
     */
    private fun openMyCode(main: MainActivity): MainActivity {
        Host.openDrawerItem(main, R.id.nav_settings)
        return main
    }

    /**
     * Turns a TextView's text into a String so that lists of fields can be compared with
     * assertEquals.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** What the QR code on the screen says, read back as the app reads codes. */
    private fun MainActivity.code() =
        Base64Codec.decodeBase64(decodeQrCode((findViewById<ImageView>(ViewIds.qr_view).drawable as BitmapDrawable).bitmap))

    /**
     * Private-mode (0) preferences named "Properties"; the tests read and remove the "token" key
     * here.
     */
    private fun token() = Host.app.getSharedPreferences("Properties", 0)

    @Test
    fun myCodeShowsMyDetails() {
        val main = openMyCode(Host.startMain().get())

        // Fields are read in name, surname, email order and mapped to their text.
        assertEquals(listOf("Ann", "Smith", "ann@example.com"), listOf(ViewIds.name_edit, ViewIds.surname_edit, ViewIds.email_edit).map { main.text(it) })
        // The payload is the prefix followed by name, surname, email and uid, joined with '|'.
        assertEquals("CALLFORHELP!|Ann|Smith|ann@example.com|uid-ann", main.code())
        // drawn smaller than the code needs, it comes out at the code's own size and still reads
        assertEquals(main.code(), Base64Codec.decodeBase64(decodeQrCode(encodeQrCode(Base64Codec.encodeBase64(main.code()), 20, 20)!!)))
    }

    @Test
    fun sharingMyCodeSendsItsPicture() {
        val main = openMyCode(Host.startMain().get())
        // The share button must start a chooser for a result; the recorded intent is read below.
        main.findViewById<View>(ViewIds.share_code_fab).performClick()

        // The path the share is expected to write the picture to, in Host's files directory.
        val file = File(Host.filesDir, "myqr.png")
        // nextStartedActivityForResult takes the next recorded start, so the second click's
        // chooser is read on its own further down.
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The real send intent is wrapped in the chooser's EXTRA_INTENT; the !! fails the test if
        // it is missing.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The attached stream must be a file URI to that PNG.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("ann@example.com"))
        // Decoding the written file must give the same text as the code on screen, so the shared
        // picture is the one shown.
        assertEquals(main.code(), Base64Codec.decodeBase64(decodeQrCode(android.graphics.BitmapFactory.decodeFile(file.path))))

        // a picture left from an earlier share is replaced by the code shown now
        file.writeBytes(byteArrayOf(1, 2, 3))
        // Junk bytes were written just before this click, so the decode below passes only if the
        // share rewrote the file.
        main.findViewById<View>(ViewIds.share_code_fab).performClick()
        assertEquals(Uri.fromFile(file), shadowOf(main).nextStartedActivityForResult.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertEquals(main.code(), Base64Codec.decodeBase64(decodeQrCode(android.graphics.BitmapFactory.decodeFile(file.path))))
    }

    @Test
    fun withoutAnEmailTheCodeHoldsMyTokenOrTheNoTokenText() {
        // With an empty email the code holds the token alone instead of the joined payload.
        val main = openMyCode(Host.startMain(email = "").get())
        // The token must already be stored when the screen opens; the !! fails the test otherwise.
        val token = token().getString("token", null)!!
        assertEquals(token, main.code())

        // commit() writes synchronously, so the removal is in place before the screen is reopened.
        token().edit().remove("token").commit()
        openMyCode(main)
        // With no token stored, the code holds the null_token string resource.
        assertEquals(main.getString(R.string.null_token), main.code())
    }

    @Test
    fun withNoCachedUserAPlaceholderHoldingTheTokenIsStored() {
        // The token is stored before the activity starts, so the placeholder user can take it.
        token().edit().putString("token", "tok-1").commit()
        // no permissions yet, so no session has stored a user
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(Host.app, MainActivity::class.java)
            .putExtra("display_name", "Ann Smith").putExtra("email", "ann@example.com").putExtra("uid", "uid-ann")).setup().get()
        // The settings fragment is swapped in directly rather than through the drawer. Host.idle()
        // then runs before the database is read.
        main.supportFragmentManager.beginTransaction().replace(R.id.content_frame, SettingsFragment()).commit()
        Host.idle()

        // single() fails unless exactly one cached user was stored.
        val user = Host.db.miscDao().getAllUsers().single()
        // The placeholder has an empty name, surname and email, and the stored token as its FCM
        // token.
        assertEquals(listOf("", "", "", "tok-1"), listOf(user.name, user.surname, user.email, user.fcmToken))
        assertEquals(listOf("", "", ""), listOf(ViewIds.name_edit, ViewIds.surname_edit, ViewIds.email_edit).map { main.text(it) })
        // With empty details no QR bitmap is set on the view.
        assertNull(main.findViewById<ImageView>(ViewIds.qr_view).drawable)
    }
}
