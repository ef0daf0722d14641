/*
 * Top-level push message: a target string under to, AlertData under data, and per-platform
 * settings under android, apns and webpush. Jackson writes the keys in that order and drops any
 * that are null. The same five values, plus an extras map, travel through a Parcel and are rebuilt
 * by MessageCreator via the protected constructor. Callers fill the message through the setters;
 * each nested object handles its own JSON and Parcel form.
 */
package za.co.zalvito.callforhelpkt.messaging.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "to",
        "data",
        "android",
        "apns",
        "webpush",
})
public class PushMessage implements Serializable, Parcelable {

    @JsonProperty("to")
    private String to;
    @JsonProperty("data")
    private AlertData data;
    @JsonProperty("android")
    private AndroidConfig android;
    @JsonProperty("apns")
    private ApnsConfig apns;
    @JsonProperty("webpush")
    private HeaderBundle webpush;

    // Static, so neither Jackson nor the Parcel methods treat it as message content, although it
    // sits among the fields.
    public static final Parcelable.Creator<PushMessage> CREATOR = new MessageCreator();

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads in write order: to, data, android, apns, webpush, then the map. Nested values come
    // back through the class loader of their declared type, and a field that was null when written
    // reads back as null.
    protected PushMessage(Parcel in) {
        this.to = ((String) in.readValue((String.class.getClassLoader())));
        this.data = ((AlertData) in.readValue((AlertData.class.getClassLoader())));
        this.android = ((AndroidConfig) in.readValue((AndroidConfig.class.getClassLoader())));
        this.apns = ((ApnsConfig) in.readValue((ApnsConfig.class.getClassLoader())));
        this.webpush = ((HeaderBundle) in.readValue((HeaderBundle.class.getClassLoader())));
        this.additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader()))); }

    public PushMessage() {
    }

    @JsonProperty("to")
    public void setTo(String to) {
        this.to = to;
    }

    @JsonProperty("apns")
    public ApnsConfig getApns() {
        return apns;
    }

    @JsonProperty("data")
    public AlertData getData() {
        return data;
    }

    @JsonProperty("webpush")
    public HeaderBundle getWebpush() {
        return webpush;
    }

    // Keep this order identical to the Parcel constructor; each nested value is written along with
    // its type so that readValue can rebuild it.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(to);
        dest.writeValue(data);
        dest.writeValue(android);
        dest.writeValue(apns);
        dest.writeValue(webpush);
        dest.writeValue(additionalProperties); }

    @Override
    public int describeContents() {
        return 0;
    }

    @JsonProperty("data")
    public void setData(AlertData data) {
        this.data = data;
    }

    @JsonProperty("android")
    public AndroidConfig getAndroid() {
        return android;
    }

    @JsonProperty("android")
    public void setAndroid(AndroidConfig android) {
        this.android = android;
    }

    @JsonProperty("apns")
    public void setApns(ApnsConfig apns) {
        this.apns = apns;
    }

    @JsonProperty("webpush")
    public void setWebpush(HeaderBundle webpush) {
        this.webpush = webpush;
    }

}
