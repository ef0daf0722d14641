/*
 * Starts KeepMeAliveService and checks whether it appears among the services that ActivityManager
 * reports.
 */
package app.cloud.sync

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import za.co.zalvito.callforhelpkt.services.KeepMeAliveService

/**
 * Helper/util class for keep-alive service
 */
class KeepAliveServiceHelper {

    fun startKeepAliveService(context: Context) {
        // From Android O on, the service is started with startForegroundService, and the started
        // service must then promote itself with startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(Intent(context, KeepMeAliveService::class.java))
        } else {
            context.startService(Intent(context, KeepMeAliveService::class.java))
        }
    }

    fun isServiceRunning(serviceClass: Class<*>, context: Context) : Boolean{
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            // Compares class names against every running service entry; an exception while listing
            // is printed and the method falls through to the final return.
            manager.getRunningServices(Integer.MAX_VALUE).forEach {
                if (serviceClass.name == it.service.className) {
                    Log.i("isMyServiceDead?", "true")
                    return false
                }
            }
        }
        catch (ex : Exception) {
            ex.printStackTrace()
        }
        Log.i("isMyServiceDead?", "false")
        return true
    }
}
