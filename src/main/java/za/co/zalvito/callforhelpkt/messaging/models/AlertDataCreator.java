/*
 * Parcel factory behind AlertData.CREATOR: builds one AlertData from a Parcel through its
 * protected constructor, or makes an array of the requested size.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

final class AlertDataCreator implements Parcelable.Creator<AlertData> {
    @Override
    public AlertData createFromParcel(Parcel in) {
        return new AlertData(in);
    }

    @Override
    public AlertData[] newArray(int size) {
        return new AlertData[size];
    }
}
