/*
 * Holds the APNs priority header value for JSON under the key apns-priority, omitted when null. It
 * carries the value with an extras map across a Parcel, with instances rebuilt through
 * ApnsHeadersCreator.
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
        "apns-priority"
})
public class ApnsHeaders implements Serializable, Parcelable {

    public static final Parcelable.Creator<ApnsHeaders> CREATOR = new ApnsHeadersCreator();
    // The hyphenated key cannot be a Java field name, so the annotation maps it to apnsPriority.
    @JsonProperty("apns-priority")
    private String apnsPriority;
    // Ignored by Jackson; it only travels through the Parcel.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads in the order writeToParcel writes: the priority first, then the map.
    protected ApnsHeaders(Parcel in) {
        apnsPriority = ((String) in.readValue((String.class.getClassLoader())));
        additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader()))); }

    public ApnsHeaders() {
    }

    @JsonProperty("apns-priority")
    public void setApnsPriority(String apnsPriority) {
        this.apnsPriority = apnsPriority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(apnsPriority);
        dest.writeValue(additionalProperties); }

    @Override
    public int describeContents() {
        return 0;
    }

}
