/*
 * Checks the sign-in screen's three outcomes. A picked account starts MainActivity with the
 * account in its extras and closes the sign-in screen. A user already signed in to Firebase goes
 * on without a click. A cancelled or unusable result leaves the screen open. The picker's answer
 * is given through Robolectric's shadow, using an Intent from Host.pickedAccount that carries the
 * extras GoogleSignIn reads.
 */
package za.co.zalvito.callforhelpkt

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.zalvito.callforhelpkt.activities.GoogleAuthActivity
import za.co.zalvito.callforhelpkt.activities.MainActivity

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Test
    fun signingInWithGoogleOpensTheMainScreen() {
        val activity = Robolectric.buildActivity(GoogleAuthActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.sign_in_button).performClick()
        // The click starts the picker for a result, and receiveResult needs that recorded intent
        // to answer the same request.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Host.pickedAccount("uid-ann", "Ann Smith", "ann@example.com", "http://127.0.0.1/ann.png"))
        Host.idle()

        val main = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // display_name, email, uid and uri are the extras MainActivity is built from, as
        // SessionTest does by hand.
        assertEquals("Ann Smith", main.getStringExtra("display_name"))
        assertEquals("ann@example.com", main.getStringExtra("email"))
        assertEquals("uid-ann", main.getStringExtra("uid"))
        assertEquals("http://127.0.0.1/ann.png", main.getStringExtra("uri"))
        // The sign-in screen finishes itself, so it leaves the back stack once the main screen is
        // started.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSignedInUserGoesStraightOn() {
        // Signs Bo in to Firebase before the activity is created, using the ID token from a
        // picked-account Intent, so the activity finds a current user while it is being set up.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
            Host.pickedAccount("uid-bo", "Bo", "bo@example.com").getStringExtra("id_token"), null))
        val activity = Robolectric.buildActivity(GoogleAuthActivity::class.java).setup().get()

        // No click: the main screen has already been started during setup().
        val main = shadowOf(activity).nextStartedActivity
        assertEquals("uid-bo", main.getStringExtra("uid"))
        // With no photo URL, the uri extra is left out altogether.
        assertFalse(main.hasExtra("uri"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aCancelledOrRefusedSignInStaysOnTheSignInScreen() {
        val activity = Robolectric.buildActivity(GoogleAuthActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.sign_in_button).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Takes the picker launch off the started-activity queue, so the assertNull at the end
        // sees only what the two results started.
        shadowOf(activity).nextStartedActivity
        // Null data has no account id or ID token, so GoogleSignIn reports a cancelled sign-in.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        // an account whose ID token Firebase cannot read
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Host.pickedAccount("uid-ann", "Ann", "ann@example.com").putExtra("id_token", "not-a-token"))
        Host.idle()

        assertNull(shadowOf(activity).nextStartedActivity)
        // Neither result may leave a Firebase user signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(activity.isFinishing)
    }
}
