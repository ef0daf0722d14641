/*
 * Parcel factory for ApnsHeaders.CREATOR: it builds instances through the protected Parcel
 * constructor and makes typed arrays of the requested size.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

final class ApnsHeadersCreator implements Parcelable.Creator<ApnsHeaders> {
    @Override
    public ApnsHeaders createFromParcel(Parcel in) {
        return new ApnsHeaders(in);
    }

    @Override
    public ApnsHeaders[] newArray(int size) {
        return new ApnsHeaders[size];
    }
}
