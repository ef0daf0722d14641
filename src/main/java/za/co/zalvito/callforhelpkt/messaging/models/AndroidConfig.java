/*
 * Holds one priority string, written to JSON under the key priority when not null. It is copied,
 * together with an extras map, to and from a Parcel; CREATOR reaches the Parcel constructor
 * through AndroidConfigCreator.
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
        "priority"
})
public class AndroidConfig implements Serializable, Parcelable {

    public static final Parcelable.Creator<AndroidConfig> CREATOR = new AndroidConfigCreator();
    @JsonProperty("priority")
    private String priority;
    // Ignored by Jackson; it only travels through the Parcel.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads priority and then the map, the same order in which writeToParcel writes them, so the
    // two methods must stay in step.
    protected AndroidConfig(Parcel in) {
        priority = ((String) in.readValue((String.class.getClassLoader())));
        additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader()))); }

    public AndroidConfig() {
    }

    @JsonProperty("priority")
    public void setPriority(String priority) {
        this.priority = priority;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(priority);
        dest.writeValue(additionalProperties); }

    @Override
    public int describeContents() {
        return 0;
    }

}
