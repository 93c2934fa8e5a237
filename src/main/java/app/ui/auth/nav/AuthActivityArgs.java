/*
 * Carries the navigation arguments for the auth activity: exactly one required, non-null
 * AuthAction stored under the key "authAction". fromBundle is the only place that fills the map.
 * getAuthAction, equals, hashCode and toString all read that single entry, so two instances are
 * equal when their actions are.
 */
package app.ui.auth.nav;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import id.mimelio.sshtunnelmaker.ui.me.auth.AuthActivity.AuthAction;

import java.io.Serializable;
import java.util.HashMap;

public class AuthActivityArgs implements NavArgs {
    public final HashMap arguments = new HashMap();

    public static AuthActivityArgs fromBundle(Bundle bundle) {
        AuthActivityArgs authActivityArgs = new AuthActivityArgs();
        // Makes the Bundle unmarshal stored objects with the app's class loader, so the AuthAction
        // class can be found.
        bundle.setClassLoader(AuthActivityArgs.class.getClassLoader());
        // A missing key throws IllegalArgumentException, because the argument has no default.
        if (!bundle.containsKey("authAction")) {
            throw new IllegalArgumentException("Required argument \"authAction\" is missing and does not have an android:defaultValue");
        }
        // Enums are Serializable, so an enum AuthAction passes this check; a type that is neither
        // Parcelable nor Serializable ends in the UnsupportedOperationException below.
        if (Parcelable.class.isAssignableFrom(AuthAction.class) || Serializable.class.isAssignableFrom(AuthAction.class)) {
            AuthAction authAction = (AuthAction) bundle.get("authAction");
            // A key that is present but holds null is rejected too.
            if (authAction == null) {
                throw new IllegalArgumentException("Argument \"authAction\" is marked as non-null but was passed a null value.");
            }
            authActivityArgs.arguments.put("authAction", authAction);
            return authActivityArgs;
        }
        throw new UnsupportedOperationException(AuthAction.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
    }

    public AuthAction getAuthAction() {
        return (AuthAction) this.arguments.get("authAction");
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || AuthActivityArgs.class != obj.getClass()) {
            return false;
        }
        AuthActivityArgs authActivityArgs = (AuthActivityArgs) obj;
        // Differing key presence means unequal; otherwise the two actions are compared
        // null-safely.
        if (this.arguments.containsKey("authAction") != authActivityArgs.arguments.containsKey("authAction")) {
            return false;
        }
        if (getAuthAction() == null ? authActivityArgs.getAuthAction() == null : getAuthAction().equals(authActivityArgs.getAuthAction())) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        // With no action the hash is 31 + 0 = 31.
        return 31 + (getAuthAction() != null ? getAuthAction().hashCode() : 0);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("AuthActivityArgs{authAction=");
        builder.append(getAuthAction());
        builder.append("}");
        return builder.toString();
    }
}
