// Stand-in for the fused location request. Its setters carry the short names the app calls:
// i(int) sets the priority, i(long) the interval, h(long) the fastest interval.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3_600_000L;
    private long fastestInterval = 600_000L;

    public LocationRequest() {
    }

    /** Sets the priority. */
    public LocationRequest i(int priority) {
        this.priority = priority;
        return this;
    }

    /** Sets the interval in milliseconds. */
    public LocationRequest i(long millis) {
        // Unlike Play services, negatives pass and the fastest interval is never set to a sixth of
        // this.
        this.interval = millis;
        return this;
    }

    /** Sets the fastest interval in milliseconds. */
    public LocationRequest h(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
