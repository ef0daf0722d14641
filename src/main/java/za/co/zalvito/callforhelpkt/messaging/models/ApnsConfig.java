/*
 * Wraps an ApnsHeaders object under the JSON key headers, which is omitted when null, and exposes
 * it through a getter and a setter. The object is parcelled with an extras map, and CREATOR is
 * built from ApnsConfigCreator.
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
        "headers"
})
public class ApnsConfig implements Serializable, Parcelable {

    public static final Parcelable.Creator<ApnsConfig> CREATOR = new ApnsConfigCreator();
    @JsonProperty("headers")
    private ApnsHeaders headers;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    protected ApnsConfig(Parcel in) {
        // The nested ApnsHeaders is read with its own class loader. Because writeValue stores a
        // Parcelable along with its class, readValue rebuilds it through ApnsHeaders.CREATOR, and
        // a null headers field reads back as null.
        headers = ((ApnsHeaders) in.readValue((ApnsHeaders.class.getClassLoader())));
        additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader()))); }

    public ApnsConfig() {
    }

    @JsonProperty("headers")
    public ApnsHeaders getHeaders() {
        return headers;
    }

    // Order must match the Parcel constructor: headers first, then the map.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(headers);
        dest.writeValue(additionalProperties); }

    @Override
    public int describeContents() {
        return 0;
    }

    @JsonProperty("headers")
    public void setHeaders(ApnsHeaders headers) {
        this.headers = headers;
    }

}
