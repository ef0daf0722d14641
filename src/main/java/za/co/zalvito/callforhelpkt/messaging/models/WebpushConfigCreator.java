/*
 * Parcel creator typed for HeaderBundle: builds one from a Parcel through its Parcel-taking
 * constructor, or returns an array of the requested size.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

final class WebpushConfigCreator implements Parcelable.Creator<HeaderBundle> {
    @Override
    public HeaderBundle createFromParcel(Parcel in) {
        return new HeaderBundle(in);
    }

    @Override
    public HeaderBundle[] newArray(int size) {
        return new HeaderBundle[size];
    }
}
