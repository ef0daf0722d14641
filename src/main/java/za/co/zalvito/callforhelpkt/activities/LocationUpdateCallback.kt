/*
 * Receives fused location updates and stores each latest fix in CallForHelpApp.lastLocation. When
 * location is reported unavailable, it asks the activity to restart updates.
 */
package za.co.zalvito.callforhelpkt.activities

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import za.co.zalvito.callforhelpkt.app.CallForHelpApp

class LocationUpdateCallback(private val mainActivity: MainActivity) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        CallForHelpApp.lastLocation = locationResult.lastLocation
    }

    override fun onLocationAvailability(availability: LocationAvailability?) {
        super.onLocationAvailability(availability)
        // A null availability skips the restart; only an explicit unavailable report calls
        // startLocationUpdates with true.
        if(availability?.isLocationAvailable != null && !availability.isLocationAvailable) {
            mainActivity.startLocationUpdates(true)
        }
    }
}
