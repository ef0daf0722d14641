/*
 * Runs on the Timer thread from KeepMeAliveService.onStartCommand, and each tick sends one
 * explicit broadcast through the service with priority 6.
 */
package za.co.zalvito.callforhelpkt.services;

import android.content.ComponentName;
import android.content.Intent;

import java.util.TimerTask;

/*
Periodically asks the keep-alive receiver to show a "Service ping" message
*/
class ServicePingTask extends TimerTask
{

	/**
	 * The task keeps this reference until its timer is cancelled and uses it only to send
	 * broadcasts.
	 */
	final KeepMeAliveService service;

    ServicePingTask(KeepMeAliveService service) {
			this.service = service;
    }

    public void run() {

        Intent i1 = new Intent("za.co.zalvito.callforhelpkt.action.TOAST_SERVICE");
        i1.setComponent( new ComponentName("za.co.zalvito.callforhelpkt",
                "za.co.zalvito.callforhelpkt.broadcastreceivers.KeepMeAliveBroadcastReceiver") );
        i1.putExtra("message", "Service ping" );
        i1.putExtra("priority", 6 );
        service.sendBroadcast(i1);

    }

}
