/*
 * Parcel factory for AndroidConfig.CREATOR: createFromParcel defers to the protected Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AndroidConfigCreator implements Parcelable.Creator<AndroidConfig> {
    @Override
    public AndroidConfig createFromParcel(Parcel in) {
        return new AndroidConfig(in);
    }

    @Override
    public AndroidConfig[] newArray(int size) {
        return new AndroidConfig[size];
    }
}
