// Stand-in for the fused location client: forwards Android LocationManager's GPS updates
// (and the provider being enabled or disabled) to the app's LocationCallback. Registrations are
// process-wide, keyed by callback, so any client instance can remove them. The fastest interval
// is the LocationManager's minimum time between fixes, as it is the fused client's throttle.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback,
                                             Looper looper) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        try {
            synchronized (LISTENERS) {
                LocationListener old = LISTENERS.remove(callback);
                if (old != null) {
                    manager.removeUpdates(old);
                }
                // Priority and interval are ignored here and fixes always come from GPS, while the
                // fused client picks its sources by priority; a null looper there means the
                // calling thread's, not the main one.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f,
                        listener, looper != null ? looper : Looper.getMainLooper());
                LISTENERS.put(callback, listener);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (LISTENERS) {
            LocationListener listener = LISTENERS.remove(callback);
            if (listener != null) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
