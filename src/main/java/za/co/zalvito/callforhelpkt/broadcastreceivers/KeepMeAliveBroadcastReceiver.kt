package za.co.zalvito.callforhelpkt.broadcastreceivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import app.cloud.sync.KeepAliveServiceHelper
import java.util.Calendar
import za.co.zalvito.callforhelpkt.services.KeepMeAliveService

class KeepMeAliveBroadcastReceiver : BroadcastReceiver() {

    private var alarmManager: AlarmManager? = null
    private var pendingIntent: PendingIntent? = null

    private fun scheduleAlarm(context: Context) {
        /**
         * Initialise the AlarmManager
         */
        if (alarmManager == null) {
            alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }
        /**
         * Cancel alarms if any exists
         */
        try {
            // A NullPointerException from cancel ends the method before any new alarm is set.
            // cancel(null) throws one whenever an alarm is set (on Android N and later always), so a
            // receiver that has set no alarm yet cancels nothing.
            if (pendingIntent != null)
                alarmManager?.cancel(pendingIntent)
        } catch (e: NullPointerException) {
            return
        }
        // This action matches the ALARM_SERVICE branch of onReceive, which schedules again, so
        // each alarm sets the next one.
        val intent = Intent("za.co.zalvito.callforhelpkt.action.ALARM_SERVICE")
        /**
         * Specific broadcast receiver
         */
        intent.component = ComponentName("za.co.zalvito.callforhelpkt",
                "za.co.zalvito.callforhelpkt.broadcastreceivers.KeepMeAliveBroadcastReceiver")
        /**
         * Update pending intent
         */
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)

        /**
         * Initialize date
         */
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var min = calendar.get(Calendar.MINUTE)
        // Sets the next alarm three minutes ahead, rolling over the hour and day. Example: 14:58
        // gives 15:01 and 23:58 gives 00:01 the next day. Seconds and milliseconds stay as they
        // are now.
        if (min >= 57) {
            if (hour >= 23) {
                hour = 0
                // The next alarm falls on the following day
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            } else {
                hour++
            }
            min -= 57
        } else {
            min += 3
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, min)
        /**
         * Set the intent to be alarm
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the exact alarm may also fire while the device is idle. RTC_WAKEUP uses
            // wall-clock time and wakes the device.
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        } else {
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Every broadcast refreshes a running service here, including one with a null or unmatched
        // action. The matching branch below refreshes it again. A null context throws at the next
        // check.
        val service = KeepAliveServiceHelper()
        /**
         * If keep alive services is running, refresh it
         */
        if (service.isServiceRunning(KeepMeAliveService::class.java, context!!)) {
            /**
             * Start keep alive service
             */
            service.startKeepAliveService(context)
        }
        if (action != null) {
            // Actions are compared ignoring case. Unmatched actions get no further handling.
            when {
                action.equals(Intent.ACTION_BOOT_COMPLETED, ignoreCase = true) -> {
                    Toast.makeText(context, "Booted", Toast.LENGTH_SHORT).show()
                    /**
                     * If keep alive services is running, refresh it
                     */
                    if (service.isServiceRunning(KeepMeAliveService::class.java, context)) {
                        /**
                         * Start keep alive service
                         */
                        service.startKeepAliveService(context)
                    }
                }
                action.equals("za.co.zalvito.callforhelpkt.action.LAUNCH_SERVICE", ignoreCase = true) -> {
                    /**
                     * If keep alive services is running, refresh it
                     */
                    if (service.isServiceRunning(KeepMeAliveService::class.java, context)) {
                        /**
                         * Start keep alive service
                         */
                        service.startKeepAliveService(context)
                    }
                }
                action.equals("za.co.zalvito.callforhelpkt.action.ALARM_SERVICE", ignoreCase = true) -> {
                    /**
                     * If keep alive services is running, refresh it
                     */
                    if (service.isServiceRunning(KeepMeAliveService::class.java, context)) {
                        /**
                         * Start keep alive service
                         */
                        service.startKeepAliveService(context)
                    }
                    /**
                     * Schedule next alarm
                     */
                    scheduleAlarm(context)
                }
                action.equals("za.co.zalvito.callforhelpkt.action.TOAST_SERVICE", ignoreCase = true) -> {
                    /**
                     * If keep alive services is running, refresh it
                     */
                    if (service.isServiceRunning(KeepMeAliveService::class.java, context)) {
                        /**
                         * Start keep alive service
                         */
                        service.startKeepAliveService(context)
                    }

                    val message = intent?.getStringExtra("message")
                    // Priority defaults to 1. A toast is shown only for priority 10 or more with a
                    // non-empty message.
                    val priority = intent?.getIntExtra("priority", 1) ?: 1
                    if (priority > 9 && message != null && message.isNotEmpty()) {
                        KeepMeAliveService().showToast(context, message)
                    }
                }
            }
        }
    }
}
