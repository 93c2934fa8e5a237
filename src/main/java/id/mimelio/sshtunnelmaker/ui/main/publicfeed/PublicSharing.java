/*
 * Holds the public sharing details of a conf as read from Firestore. Each field maps to a
 * snake_case document field through PropertyName, and document fields not declared here are
 * ignored.
 */
package id.mimelio.sshtunnelmaker.ui.main.publicfeed;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;

@IgnoreExtraProperties
public class PublicSharing {
    @PropertyName("country_code")
    public String countryCode;

    @PropertyName("expiration_time")
    public Timestamp expirationTime;

    @PropertyName("shared_at")
    public Timestamp sharedAt;

    @PropertyName("text")
    public String text;
}
