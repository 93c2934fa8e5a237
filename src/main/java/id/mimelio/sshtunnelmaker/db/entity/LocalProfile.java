/*
 * Holds one SSH login profile (host, port, user, auth method and optional secrets) and passes it
 * between components as a Parcelable. writeToParcel and the nested creator must keep exactly the
 * same field order, because createFromParcel reads by position. id is written last so it can be
 * set after construction. equals and hashCode cover every field except id, so a stored row and an
 * unsaved copy with the same fields compare equal.
 */
package id.mimelio.sshtunnelmaker.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LocalProfile implements Parcelable {
    public static final ProfileCreator CREATOR = new ProfileCreator(null);
    /**
     * The constructor does not set this field. It stays 0 until assigned, which createFromParcel
     * does after building the object.
     */
    public int id;
    public String name, host;
    public int port;
    public String username, authMethod, password, privateKey, passphrase;

    /**
     * name, host, username and authMethod must be non-null or the checks throw. password,
     * privateKey and passphrase may be null, since each auth method reads only its own secrets.
     */
    public LocalProfile(String name, String host, int port, String username, String authMethod, String password, String privateKey, String passphrase) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(authMethod, "authMethod");
        this.name = name;
        this.host = host;
        this.port = port;
        this.username = username;
        this.authMethod = authMethod;
        this.password = password;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.name);
        parcel.writeString(this.host);
        parcel.writeInt(this.port);
        parcel.writeString(this.username);
        parcel.writeString(this.authMethod);
        parcel.writeString(this.password);
        parcel.writeString(this.privateKey);
        parcel.writeString(this.passphrase);
        // id goes after all constructor arguments, so the reader can build the object first and
        // then assign id from the final int.
        parcel.writeInt(this.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof LocalProfile) {
                LocalProfile localProfile = (LocalProfile) obj;
                if (Intrinsics.areEqual(this.name, localProfile.name) && Intrinsics.areEqual(this.host, localProfile.host) && this.port == localProfile.port && Intrinsics.areEqual(this.username, localProfile.username) && Intrinsics.areEqual(this.authMethod, localProfile.authMethod)
                        && Intrinsics.areEqual(this.password, localProfile.password) && Intrinsics.areEqual(this.privateKey, localProfile.privateKey) && Intrinsics.areEqual(this.passphrase, localProfile.passphrase)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        // Each step computes hash*31 + next field, in the same order equals compares them. A null
        // string counts as 0 and port adds its raw int value. id is left out to stay consistent
        // with equals.
        int hashCode = (name != null ? name.hashCode() : 0) * 31;
        String host = this.host;
        int hashCode2 = (((hashCode + (host != null ? host.hashCode() : 0)) * 31) + this.port) * 31;
        String username = this.username;
        int hashCode3 = (hashCode2 + (username != null ? username.hashCode() : 0)) * 31;
        String authMethod = this.authMethod;
        int hashCode4 = (hashCode3 + (authMethod != null ? authMethod.hashCode() : 0)) * 31;
        String password = this.password;
        int hashCode5 = (hashCode4 + (password != null ? password.hashCode() : 0)) * 31;
        String privateKey = this.privateKey;
        int hashCode6 = (hashCode5 + (privateKey != null ? privateKey.hashCode() : 0)) * 31;
        String passphrase = this.passphrase;
        return hashCode6 + (passphrase != null ? passphrase.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LocalProfile(name=");
        sb.append(this.name);
        sb.append(", host=");
        sb.append(this.host);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(", username=");
        sb.append(this.username);
        sb.append(", authMethod=");
        sb.append(this.authMethod);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(", privateKey=");
        sb.append(this.privateKey);
        sb.append(", passphrase=");
        sb.append(this.passphrase);
        sb.append(")");
        return sb.toString();
    }

    public static final class ProfileCreator implements Parcelable.Creator {
        public ProfileCreator(DefaultConstructorMarker defaultConstructorMarker) {
        }

        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Reads follow the write order exactly. The four required strings pass through
            // String.valueOf, so a null read back becomes the text "null" instead of failing the
            // constructor's non-null checks. The three secrets stay null if they were written as
            // null.
            LocalProfile localProfile = new LocalProfile(String.valueOf(parcel.readString()), String.valueOf(parcel.readString()), parcel.readInt(), String.valueOf(parcel.readString()), String.valueOf(parcel.readString()), parcel.readString(), parcel.readString(), parcel.readString());
            localProfile.id = parcel.readInt();
            return localProfile;
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            // The array is typed as LocalProfile[] even though the declared return type is
            // Object[].
            return new LocalProfile[size];
        }
    }
}
