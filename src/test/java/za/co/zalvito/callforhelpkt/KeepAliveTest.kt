/*
 * Checks the keep-alive service and its broadcast receiver against a device clock the test sets.
 * Once started, the service shows a foreground notification, schedules a wake-up alarm three
 * minutes ahead and pings the receiver from a timer. The receiver restarts the service on boot,
 * launch and alarm broadcasts unless it is already running, schedules the next alarm, and shows
 * toasts only when their priority is high enough and their message is not empty.
 */
package za.co.zalvito.callforhelpkt

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import app.cloud.sync.KeepAliveServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import za.co.zalvito.callforhelpkt.services.KeepMeAliveService
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/** The service and the receiver are instrumented, so the clock they read is the device's (SystemClock). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["za.co.zalvito.callforhelpkt.services", "za.co.zalvito.callforhelpkt.broadcastreceivers"])
class KeepAliveTest {

    private val threeMinutes = 180_000L
    /**
     * Prefix of the app's custom broadcast actions.
     */
    private val action = "za.co.zalvito.callforhelpkt.action."

    /** Sets the device's clock, which the service and the receiver read, to this local time in 2026. */
    private fun clock(month: Int, day: Int, hour: Int, minute: Int): Long {
        // Calendar months count from 0, hence the Calendar constants; seconds are fixed at 20 and
        // milliseconds are cleared, so trigger times compare exactly.
        val time = Calendar.getInstance().apply { set(2026, month, day, hour, minute, 20); set(Calendar.MILLISECOND, 0) }.timeInMillis
        SystemClock.setCurrentTimeMillis(time)
        return time
    }

    /**
     * The !! fails the test when no alarm is scheduled.
     */
    private fun nextAlarm() = shadowOf(Host.app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!

    /** Delivers a broadcast as Android does, to the receiver the manifest registers. */
    private fun broadcast(name: String, message: String? = null, priority: Int = 1) {
        Host.app.sendBroadcast(Intent(name).putExtra("message", message).putExtra("priority", priority))
        Host.idle()
    }

    /** The services started since the last call. */
    private fun started() = generateSequence { shadowOf(Host.app).nextStartedService }.map { it.component!!.className }.toList()

    @Test
    fun theServiceShowsItsNotificationSetsAnAlarmAndPings() {
        val now = clock(Calendar.MAY, 12, 14, 20)
        KeepAliveServiceHelper().startKeepAliveService(Host.app)
        // The helper only records the start, so the test builds the service from that intent and
        // runs it.
        val controller = Robolectric.buildService(KeepMeAliveService::class.java, shadowOf(Host.app).nextStartedService)
        val service = controller.create().startCommand(0, 1).get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("bootstrapper_channel", notification.channelId)
        assertEquals("Call for Help is running", notification.extras.getString("android.title"))
        assertEquals("Call for Help is running", Host.app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("bootstrapper_channel").name)
        val alarm = nextAlarm()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // A wall-clock wake-up alarm set three minutes after the clock's time.
        assertEquals(now + threeMinutes, alarm.triggerAtTime)
        assertEquals(action + "ALARM_SERVICE", shadowOf(alarm.operation).savedIntent.action)
        // the timer pings the receiver, which shows no toast for it
        Host.waitFor("a ping") { shadowOf(Host.app).broadcastIntents.any { it.getStringExtra("message") == "Service ping" } }
        // The timer pings from its own thread, hence the polling above; this idle lets the
        // receiver handle the ping before the toasts are counted.
        Host.idle()
        assertEquals(0, ShadowToast.shownToastCount())

        // a second start replaces the ping timer, and the end of the service stops it
        val timer = { KeepMeAliveService::class.java.getDeclaredField("timer").apply { isAccessible = true }.get(service) as Timer }
        val first = timer()
        controller.startCommand(0, 2)
        val second = timer()
        controller.destroy()
        // java.util.Timer refuses new tasks once it is cancelled, so each throw proves that timer
        // was stopped.
        for (cancelled in listOf(first, second)) assertThrows(IllegalStateException::class.java) { cancelled.schedule(object : TimerTask() { override fun run() {} }, 1) }
    }

    @Test
    fun theReceiverRestartsAStoppedServiceAndSchedulesTheNextAlarm() {
        val now = clock(Calendar.MAY, 12, 9, 10)
        broadcast(Intent.ACTION_BOOT_COMPLETED)
        assertEquals("Booted", ShadowToast.getTextOfLatestToast())
        assertTrue(started().contains(KeepMeAliveService::class.java.name))
        broadcast(action + "LAUNCH_SERVICE")
        assertTrue(started().contains(KeepMeAliveService::class.java.name))
        broadcast(action + "ALARM_SERVICE")
        assertTrue(started().contains(KeepMeAliveService::class.java.name))
        // The alarm broadcast also schedules the next alarm three minutes ahead.
        assertEquals(now + threeMinutes, nextAlarm().triggerAtTime)
        // Priority 10 shows the message.
        broadcast(action + "TOAST_SERVICE", "Hello", 10)
        assertEquals("Hello", ShadowToast.getTextOfLatestToast())

        // a running service is left alone
        shadowOf(Host.app.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(Host.app, KeepMeAliveService::class.java)
        }))
        // Once the service is reported as running, every broadcast below skips the restart; this
        // call first empties the earlier starts.
        started()
        for (name in listOf(Intent.ACTION_BOOT_COMPLETED, action + "LAUNCH_SERVICE", action + "ALARM_SERVICE", action + "TOAST_SERVICE")) broadcast(name)
        assertEquals(emptyList<String>(), started())
    }

    @Test
    fun theAlarmRollsOverTheHourAndTheDayAndLowPrioritiesShowNoToast() {
        // at :57 the next hour, from the service and from the receiver
        var now = clock(Calendar.MAY, 31, 14, 57)
        // Creating the service is enough to schedule the alarm: from 14:57:20 it falls at
        // 15:00:20.
        Robolectric.buildService(KeepMeAliveService::class.java).create()
        assertEquals(now + threeMinutes, nextAlarm().triggerAtTime)
        now = clock(Calendar.MAY, 31, 15, 57)
        // An hour later the receiver gives the same result, 16:00:20.
        broadcast(action + "ALARM_SERVICE")
        assertEquals(now + threeMinutes, nextAlarm().triggerAtTime)
        // at 23:57 the next day, here also the next month
        now = clock(Calendar.MAY, 31, 23, 57)
        Robolectric.buildService(KeepMeAliveService::class.java).create()
        assertEquals(now + threeMinutes, nextAlarm().triggerAtTime)
        // One minute later the receiver still lands three minutes ahead.
        now = clock(Calendar.MAY, 31, 23, 58)
        broadcast(action + "ALARM_SERVICE")
        assertEquals(now + threeMinutes, nextAlarm().triggerAtTime)

        val shown = ShadowToast.shownToastCount()
        // Priority 9 shows no toast, while 10 did in the previous test.
        broadcast(action + "TOAST_SERVICE", "Low", 9)
        // Priority 10 with an empty message shows no toast either.
        broadcast(action + "TOAST_SERVICE", "", 10)
        assertEquals(shown, ShadowToast.shownToastCount())
    }
}
