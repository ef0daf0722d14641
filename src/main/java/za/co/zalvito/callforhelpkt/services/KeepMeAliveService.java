/*
 * Keeps a notification up for the app, as a foreground service on Android O and later or a plain
 * notification before that. On creation it also sets an exact wake-up alarm about three minutes
 * ahead aimed at KeepMeAliveBroadcastReceiver, and broadcasts a message showing the current and
 * target times. Each start command replaces a Timer that runs ServicePingTask at a random period.
 * On destruction it removes the notification, timer and alarm, then sends a launch-service action
 * to the same receiver. Binding is not supported.
 */
package za.co.zalvito.callforhelpkt.services;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;
import java.util.Timer;

import za.co.zalvito.callforhelpkt.R;

public class KeepMeAliveService extends Service
{

    /**
     * The same id names the channel registered in onCreate and is set on the O+ notification, so
     * the notification lands in that channel.
     */
    static String channelId = "bootstrapper_channel";
    CharSequence mChannelName;
    String  mChannelDescription;
    int mChannelImportance;
    NotificationChannel mChannel;
    /**
     * Created by onStartCommand and cancelled both on the next start and in onDestroy, so at most
     * one ping timer stays live.
     */
    Timer timer;

    /**
     * Its text is passed as the builder's channel argument; on O+ setChannelId(channelId) later
     * overrides it.
     */
    public int startedTextId = R.string.local_service_started;

    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;
    /**
     * Held so the exact PendingIntent that was scheduled can be cancelled later.
     */
    private PendingIntent mAlarmIntent;

    /**
     * Any attempt to bind throws, so the service works only when started.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26, so older devices skip channel setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mChannelName = getString(R.string.main_channel_name);
            mChannelDescription = getString(R.string.main_channel_description);
            mChannelImportance = NotificationManager.IMPORTANCE_MAX;
            mChannel = new NotificationChannel(channelId, mChannelName, mChannelImportance);
            mChannel.setDescription(mChannelDescription);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            mNotificationManager.createNotificationChannel(mChannel);

        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        getString(startedTextId));
            builder.setSmallIcon(R.drawable.panic_scaled);
            builder.setContentTitle(getString(R.string.main_channel_name));
            builder.setContentText(getString(R.string.main_channel_description));
            // The values 2 and 1 match NotificationCompat's PRIORITY_MAX and VISIBILITY_PUBLIC.
            builder.setPriority(2);
            builder.setAutoCancel(false);
            builder.setChannelId(channelId);
            builder.setVisibility(1);

            // Id 10 is shared by both branches, so the single cancel(10) in onDestroy removes
            // whichever notification was shown.
            startForeground(10,
                    builder.build());

        }
        else
        {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        getString(startedTextId));
            builder.setSmallIcon(R.drawable.panic_scaled);
            builder.setContentTitle(getString(R.string.main_channel_name));
            builder.setContentText(getString(R.string.main_channel_description));
            builder.setPriority(2);
            builder.setAutoCancel(false);
            builder.setVisibility(1);

            NotificationManagerCompat.from(this).notify(10, builder.build() );

        }

        super.onCreate();

        // Schedule a new Alarm
        scheduleNextAlarm();

    }

    @Override
    public void onDestroy()
    {
        // The alarm is cancelled before the launch broadcast so that no earlier scheduled alarm
        // fires after this point.
        mNotificationManager.cancel(10);

        // The ping timer's thread would otherwise outlive the service.
        if (timer != null) {
            timer.cancel();
        }

        if (mAlarmManager != null) {
            mAlarmManager.cancel(mAlarmIntent);
            mAlarmManager = null;
        }

        // Any failure while broadcasting is only printed, so super.onDestroy still runs.
        try
        {
            Intent intent = new Intent("za.co.zalvito.callforhelpkt.action.LAUNCH_SERVICE");

            intent.setComponent(
                    new ComponentName( "za.co.zalvito.callforhelpkt",
                                        "za.co.zalvito.callforhelpkt.broadcastreceivers.KeepMeAliveBroadcastReceiver")
                                        );

            this.sendBroadcast(intent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Worked range: nextInt(15360) gives 0 to 15359, so the period runs from 5120 to 20479 ms, and
     * the first ping waits a jitter of 100 to 499 ms. Fixed-rate scheduling keeps later pings tied
     * to that first start time.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Random random = new Random();

        /* Range 5-20 secs */
        int period = 5120 + random.nextInt(15360);
        int jitter = 100 + random.nextInt(400);

        // A new start replaces the running timer, so pings never multiply.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new ServicePingTask(this),jitter,period);

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    /** Schedule an exact alarm about three minutes from now */
    private void scheduleNextAlarm() {

        // Cancels any alarm left from an earlier call so that only one stays pending.
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mAlarmIntent);
            mAlarmManager = null;
        }

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("za.co.zalvito.callforhelpkt.action.ALARM_SERVICE");
        i.setComponent(
                new ComponentName("za.co.zalvito.callforhelpkt",
                        "za.co.zalvito.callforhelpkt.broadcastreceivers.KeepMeAliveBroadcastReceiver") );

        mAlarmIntent = PendingIntent.getBroadcast(this, 0, i, 0  );


        // Seconds and milliseconds keep their current values, so the target is three minutes from
        // now, give or take the wrap. Examples: 14:20 becomes 14:23; 10:58 becomes 11:01; 23:58
        // becomes 00:01, with the date moved forward a day.
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());
        int hrOfDay = cal.get(Calendar.HOUR_OF_DAY);
        int minCx = cal.get(Calendar.MINUTE);
        String now = "NOW(Hr:"+hrOfDay+"|min:"+minCx+")";

        // Move three minutes ahead, wrapping into the next hour (and day) when needed
        if (minCx >= 57)
        {
            if (hrOfDay >= 23)
            {
                hrOfDay = 0;
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }else{
                hrOfDay++;
            }
            minCx = 3 - (60 - minCx);
        }else{
            minCx+=3;
        }

        cal.set(Calendar.HOUR_OF_DAY,hrOfDay);
        cal.set(Calendar.MINUTE,minCx);

        String later = "LATER(Hr:"+hrOfDay+"|min:"+minCx+")";

        // From API 23, setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions
        // use setExact.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmIntent);
        }else{
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), mAlarmIntent);
        }

        // The receiver gets the time text before and after the shift as one string, with priority
        // 1.
        Intent i1 = new Intent("za.co.zalvito.callforhelpkt.action.TOAST_SERVICE");
        i1.setComponent( new ComponentName("za.co.zalvito.callforhelpkt",
                "za.co.zalvito.callforhelpkt.broadcastreceivers.KeepMeAliveBroadcastReceiver")
        );
        i1.putExtra("message", now+later );
        i1.putExtra("priority", 1);
        sendBroadcast(i1);

    }

    public void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


}
