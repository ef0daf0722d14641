/*
 * Parcel factory for WebpushHeaders.CREATOR: createFromParcel uses the protected Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

final class WebpushHeadersCreator implements Parcelable.Creator<WebpushHeaders> {
    @Override
    public WebpushHeaders createFromParcel(Parcel in) {
        return new WebpushHeaders(in);
    }

    @Override
    public WebpushHeaders[] newArray(int size) {
        return new WebpushHeaders[size];
    }
}
