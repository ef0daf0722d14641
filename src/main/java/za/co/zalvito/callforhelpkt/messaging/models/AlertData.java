/*
 * Carries an alert's sender name, surname, email and uid, along with its level, location and time,
 * all as strings, in two forms. For JSON, Jackson uses the snake_case keys and the order given in
 * the annotations and leaves out null fields. For Android Parcels, writeToParcel writes the fields
 * and the protected Parcel constructor reads them back; CREATOR reaches that constructor through
 * AlertDataCreator. Only setters are exposed; Jackson reads the private fields through their own
 * @JsonProperty marks.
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
        "from_name",
        "from_surname",
        "from_email",
        "from_uid",
        "alert_level",
        "location",
        "time"
})
public class AlertData implements Serializable, Parcelable {

    public static final Parcelable.Creator<AlertData> CREATOR = new AlertDataCreator();
    @JsonProperty("from_name")
    private String fromName;
    @JsonProperty("from_surname")
    private String fromSurname;
    @JsonProperty("from_email")
    private String fromEmail;
    @JsonProperty("from_uid")
    private String fromUid;
    @JsonProperty("alert_level")
    private String alertLevel;
    @JsonProperty("location")
    private String location;
    @JsonProperty("time")
    private String time;
    // Excluded from JSON but still written to and read from the Parcel as the last value.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
    // a field in one method without the other shifts every later value into the wrong field or
    // fails a cast.
    protected AlertData(Parcel in) {
        fromName = ((String) in.readValue((String.class.getClassLoader())));
        fromSurname = ((String) in.readValue((String.class.getClassLoader())));
        fromEmail = ((String) in.readValue((String.class.getClassLoader())));
        fromUid = ((String) in.readValue((String.class.getClassLoader())));
        alertLevel = ((String) in.readValue((String.class.getClassLoader())));
        location = ((String) in.readValue((String.class.getClassLoader())));
        time = ((String) in.readValue((String.class.getClassLoader())));
        additionalProperties = ((Map<String, Object>) in.readValue((Map.class.getClassLoader()))); }

    public AlertData() {
    }

    @JsonProperty("alert_level")
    public void setAlertLevel(String alertLevel) {
        this.alertLevel = alertLevel;
    }

    @JsonProperty("from_email")
    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    @JsonProperty("from_name")
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    @JsonProperty("from_surname")
    public void setFromSurname(String fromSurname) {
        this.fromSurname = fromSurname;
    }

    @JsonProperty("from_uid")
    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    @JsonProperty("location")
    public void setLocation(String location) {
        this.location = location;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    // writeValue tags each value with its type, so a null field is written as null and readValue
    // returns null for it.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(fromName);
        dest.writeValue(fromSurname);
        dest.writeValue(fromEmail);
        dest.writeValue(fromUid);
        dest.writeValue(alertLevel);
        dest.writeValue(location);
        dest.writeValue(time);
        dest.writeValue(additionalProperties); }

    // 0 because nothing here holds a file descriptor.
    @Override
    public int describeContents() {
        return 0;
    }
}
