/*
 * Wraps a WebpushHeaders value under the JSON key "headers" for Jackson, which leaves it out when
 * null, and also lets the bundle travel through Android Parcels. The attributes map is skipped by
 * Jackson but is parcelled together with headers. The parcel is read back in the same order it is
 * written: headers first, then attributes.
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
@JsonPropertyOrder({"headers"})
public class HeaderBundle implements Serializable, Parcelable
{

    public HeaderBundle() {
    }

    @JsonProperty("headers")
    public WebpushHeaders getHeaders() {
        return headers;
    }

    @JsonProperty("headers")
    public void setHeaders(WebpushHeaders headers) {
        this.headers = headers;
    }

    @JsonProperty("headers")
    private WebpushHeaders headers;

    // Reads fields in exactly the order writeToParcel wrote them; swapping the two reads would
    // cast the headers value to Map and fail.
    protected HeaderBundle(Parcel in)
    {
        this.headers = (WebpushHeaders)in.readValue(WebpushHeaders.class.getClassLoader());
        this.attributes = (Map)in.readValue(Map.class.getClassLoader());
    }


    // Excluded from JSON and never set through a shown method, so it is normally the empty map
    // created here.
    @JsonIgnore
    private Map<String, Object> attributes = new HashMap<String, Object>();


    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(this.headers);
        dest.writeValue(this.attributes);
    }

    // Android uses this creator to rebuild bundles, and arrays of them, from a Parcel through the
    // protected constructor.
    public static final Parcelable.Creator<HeaderBundle> CREATOR = new Parcelable.Creator<HeaderBundle>()
    {
        @SuppressWarnings({"unchecked"})
        public HeaderBundle createFromParcel(Parcel in)
        {
            return new HeaderBundle(in);
        }

        public HeaderBundle[] newArray(int size)
        {
            return new HeaderBundle[size];
        }
    };
}
