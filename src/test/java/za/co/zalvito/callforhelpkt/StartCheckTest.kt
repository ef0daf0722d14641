/*
 * Checks the Play services check made when the main screen starts. The first test sets the
 * application to CallForHelpApp itself, so TestApp's onCreate, which installs the Play services
 * package, never runs. The error dialog must then appear, and the screen must finish once the
 * dialog is dismissed. The second test keeps the Play services package, and neither a dialog nor
 * finishing may follow.
 */
package za.co.zalvito.callforhelpkt

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import za.co.zalvito.callforhelpkt.app.CallForHelpApp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartCheckTest {

    @Test
    @Config(application = CallForHelpApp::class)
    fun withoutPlayServicesTheMainScreenShowsTheErrorAndCloses() {
        // TestApp did not start here, so its reset() is called by hand to clear the process-wide
        // state that an earlier test left.
        TestApp.reset()
        val main = Host.startMain().get()
        // Advances the main looper by 500 ms, so work posted with a delay of up to that much runs
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.toString().startsWith("This app requires google play services to be installed"))
        // The screen stays open while the dialog is up. Only dismissing the dialog finishes the
        // activity.
        assertFalse(main.isFinishing)
        dialog.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(main.isFinishing)
    }

    @Test
    fun withPlayServicesTheAppCarriesOn() {
        val main = Host.startMain().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(main.isFinishing)
        assertEquals(false, CallForHelpApp.isActive)
    }
}
