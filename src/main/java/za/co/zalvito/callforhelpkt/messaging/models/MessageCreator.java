/*
 * Parcel factory behind PushMessage.CREATOR: rebuilds a PushMessage through its protected Parcel
 * constructor, or makes an array of the requested size.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageCreator implements Parcelable.Creator<PushMessage> {


    @Override
    public PushMessage createFromParcel(Parcel in) {
        return new PushMessage(in);
    }

    @Override
    public PushMessage[] newArray(int size) {
        return new PushMessage[size];
    }
}
