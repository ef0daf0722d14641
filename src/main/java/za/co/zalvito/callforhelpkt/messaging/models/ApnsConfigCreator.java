/*
 * Parcelable creator that lets Android rebuild ApnsConfig objects, singly or as arrays, when they
 * cross a Parcel.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an ApnsConfig through its protected Parcel constructor; used as ApnsConfig.CREATOR.
 */
final class ApnsConfigCreator implements Parcelable.Creator<ApnsConfig> {
    @Override
    public ApnsConfig createFromParcel(Parcel in) {
        return new ApnsConfig(in);
    }

    @Override
    public ApnsConfig[] newArray(int size) {
        // The array's slots start out null.
        return new ApnsConfig[size];
    }
}
