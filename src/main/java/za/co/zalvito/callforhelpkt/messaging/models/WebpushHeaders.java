/*
 * Holds a web push urgency value, written to JSON under the capitalised key Urgency and omitted
 * when null. It is carried, with an extras map, across a Parcel; CREATOR comes from
 * WebpushHeadersCreator.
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
        "Urgency"
})
public class WebpushHeaders implements Serializable, Parcelable {

    public static final Parcelable.Creator<WebpushHeaders> CREATOR = new WebpushHeadersCreator();
    // The key's capital U differs from the field name, so this annotation is what gives the JSON
    // its Urgency key.
    @JsonProperty("Urgency")
    private String urgency;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Order must match writeToParcel: urgency first, then the map.
    protected WebpushHeaders(Parcel in) {
        urgency = ((String) in.readValue((String.class.getClassLoader())));
        additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader()))); }

    public WebpushHeaders() {
    }

    @JsonProperty("Urgency")
    public void setUrgency(String urgency) {
        this.urgency = urgency;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(urgency);
        dest.writeValue(additionalProperties); }

    @Override
    public int describeContents() {
        return 0;
    }

}
