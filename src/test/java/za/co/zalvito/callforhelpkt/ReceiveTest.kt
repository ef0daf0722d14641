/*
 * Tests for receiving alerts. The messaging service takes a data message, stores an incoming alert
 * and starts the alert screen. That screen raises the volumes and plays a looping siren until it
 * is muted or left. Before each test, five audio streams are set to 3 and the media player shadow
 * reports a 5000 ms length so that any source plays. Each test calls the service directly, takes
 * the started intent from the application shadow and builds AlertActivity with it, and the siren
 * is read by reflection from the screen's private mediaPlayer field.
 */
package za.co.zalvito.callforhelpkt

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.data.entity.CachedUser
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPowerManager
import za.co.zalvito.callforhelpkt.activities.AlertActivity
import za.co.zalvito.callforhelpkt.services.MessagingService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReceiveTest {
    /**
     * Fetched on each access, so it always reads the current application's audio service.
     */
    private val audio get() = Host.app.getSystemService(AudioManager::class.java)
    /**
     * The streams whose volumes the alert raises and later restores.
     */
    private val streams = listOf(AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
        AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION)

    /** The user's volumes; Robolectric's player plays any source it is told the length of. */
    @Before
    fun userVolumesAndASirenThatPlays() {
        // Flags 0 show no volume UI. Using 3 keeps the restored level apart from the maximum.
        streams.forEach { audio.setStreamVolume(it, 3, 0) }
        // MediaInfo(5000, 0) gives every source a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
    }

    private fun volumes() = streams.map { audio.getStreamVolume(it) }
    private fun maxVolumes() = streams.map { audio.getStreamMaxVolume(it) }

    /**
     * The minus operator drops the key named by without; null drops nothing. The surname holds a
     * space and a comma, and the time is URL-encoded with '+' and %3A, so the checks show the
     * stored values are unsplit and decoded.
     */
    private fun message(level: String = "2", location: String = "-33.9|18.4", without: String? = null) = RemoteMessage(mapOf(
        "alert_level" to level, "from_name" to "Bo", "from_surname" to "van Ng, Jr", "from_email" to "bo@example.com",
        "from_uid" to "uid-bo", "location" to location, "time" to "2025-03-04+05%3A06%3A07") - without)

    /** The messaging host: it creates the service and hands it the message. */
    private fun service() = Robolectric.buildService(MessagingService::class.java).create().get()

    /** The alert screen the service opened, shown until its siren would have started. */
    private fun openedAlert(): ActivityController<AlertActivity> {
        // nextStartedActivity takes the next recorded start; anything other than AlertActivity
        // fails the test.
        val intent = shadowOf(Host.app).nextStartedActivity
        assertEquals(AlertActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(AlertActivity::class.java, intent).setup()
        // Runs 300 ms of main-looper time so that delayed work scheduled by the screen takes
        // place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return controller
    }

    /**
     * Null once the screen has muted or released its player.
     */
    private fun siren(activity: AlertActivity) =
        AlertActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(activity) as MediaPlayer?

    private fun shown(activity: AlertActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aReceivedAlertIsStoredAndShownAndItsSirenSoundsUntilMuted() {
        // Direction "0" marks the stored alert as incoming.
        service().onMessageReceived(message())

        val stored = Host.db.alertDao().getIncomingAlerts().single()
        assertEquals(listOf("0", "2", "Bo", "van Ng, Jr", "bo@example.com", "uid-bo", "-33.9|18.4", "2025-03-04 05:06:07"),
            listOf(stored.direction, stored.level, stored.name, stored.surname, stored.email, stored.fbUid, stored.location, stored.time))
        val screen = openedAlert()
        val alert = screen.get()
        assertEquals(listOf("Bo", "van Ng, Jr", "bo@example.com", "2025-03-04 05:06:07"),
            listOf(R.id.name_edit, R.id.surname_edit, R.id.email_edit, R.id.time_edit).map { alert.findViewById<TextView>(it).text.toString() })
        assertTrue(shown(alert, R.id.location_button) && shown(alert, R.id.navigate_button) && shown(alert, R.id.mute_button))
        // While the siren sounds, every stream is at its maximum.
        assertEquals(maxVolumes(), volumes())
        assertTrue(siren(alert)!!.isPlaying && siren(alert)!!.isLooping)

        val player = siren(alert)!!
        // Muting releases the player, so it reaches END, the field is cleared and the volumes
        // return to 3.
        alert.findViewById<View>(R.id.mute_button).performClick()
        assertNull(siren(alert))
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertEquals(listOf(3, 3, 3, 3, 3), volumes())

        // covered for a moment and shown again: the screen holds one wake lock, not two
        val lock = ShadowPowerManager.getLatestWakeLock()
        // After a pause and resume, the earlier lock is released and a new one is held.
        screen.pause().resume()
        assertFalse(lock.isHeld)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun aNewTokenIsSavedAndPushedWithTheCachedUser() {
        Host.db.miscDao().insertUser(CachedUser().apply { uid = "uid-ann"; name = "Ann"; email = "ann@example.com"; fcmToken = "old" })
        // A new token is stored in preferences, in the cached user and in the Firebase record,
        // along with the user's name and email.
        service().onNewToken("tok-2")
        Host.idle()

        assertEquals("tok-2", Host.app.getSharedPreferences("Properties", 0).getString("token", null))
        assertEquals("tok-2", Host.db.miscDao().getAllUsers().single().fcmToken)
        @Suppress("UNCHECKED_CAST") val record = Host.firebase("users/uid-ann") as Map<String, Any?>
        assertEquals(listOf("tok-2", "Ann", "ann@example.com"), listOf(record["fcm_token"], record["name"], record["email"]))

        // an empty token is pushed nowhere
        service().onNewToken("")
        Host.idle()
        // After an empty token, the cached user and the Firebase record keep the earlier token.
        assertEquals("tok-2", Host.db.miscDao().getAllUsers().single().fcmToken)
        assertEquals("tok-2", (Host.firebase("users/uid-ann") as Map<*, *>)["fcm_token"])
    }

    @Test
    fun aMessageLackingAFieldOrWithOnlyANotificationStoresNothingAndOpensNothing() {
        // Each required field is left out in turn, and every such message must be dropped.
        for (field in listOf("alert_level", "from_name", "from_surname", "from_email", "from_uid", "location", "time")) {
            service().onMessageReceived(message(without = field))
        }
        // A message with null data and only a notification must also be dropped.
        service().onMessageReceived(RemoteMessage(null, RemoteMessage.Notification("Hello", "Only a notification")))
        assertTrue(Host.db.alertDao().getIncomingAlerts().isEmpty())
        // A null means no activity was started for any of these messages.
        assertNull(shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun levelZeroFromAnUnknownPlaceShowsNoMapAndNoSiren() {
        // A level "0" alert from location "unknown".
        service().onMessageReceived(message(level = "0", location = "unknown"))

        val alert = openedAlert().get()
        assertEquals("Bo", alert.findViewById<TextView>(R.id.name_edit).text.toString())
        // The map, navigate and mute buttons are hidden, the volumes are untouched and no player
        // is created.
        assertTrue(listOf(R.id.location_button, R.id.navigate_button, R.id.mute_button).none { shown(alert, it) })
        assertEquals(listOf(3, 3, 3, 3, 3), volumes())
        assertNull(siren(alert))
    }

    @Test
    fun leavingTheAlertScreenStopsTheSirenAndRestoresTheVolumes() {
        service().onMessageReceived(message())
        val first = openedAlert()
        // a second alert comes while the first one sounds: its screen covers the first
        service().onMessageReceived(message(level = "1"))
        // The first screen is paused before the second is built, as happens when a new screen
        // covers it.
        first.pause()
        val intent = shadowOf(Host.app).nextStartedActivity
        val second = Robolectric.buildActivity(AlertActivity::class.java, intent).setup()
        // Stopping the first screen releases its siren, but the volumes stay at maximum while the
        // second one sounds.
        first.stop()
        assertNull(siren(first.get()))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(maxVolumes(), volumes())
        assertTrue(siren(second.get())!!.isPlaying)

        // Leaving the second screen restores the volumes; both alerts stay stored.
        second.pause().stop()
        assertNull(siren(second.get()))
        assertEquals(listOf(3, 3, 3, 3, 3), volumes())
        assertEquals(2, Host.db.alertDao().getIncomingAlerts().size)
    }
}
