/*
 * Firestore model for a shared conf: its name, the nested public sharing map, and a reference to
 * the owning user document, which the adapter uses for the picture and the username.
 */
package id.mimelio.sshtunnelmaker.ui.main.publicfeed;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.PropertyName;

@IgnoreExtraProperties
public class STMConf {
    @PropertyName("name")
    public String name;

    @PropertyName("public_sharing")
    public PublicSharing publicSharing;

    @PropertyName("user")
    public DocumentReference user;
}
