/*
 * Holds the three navigation arguments id, name and url, read from a Bundle into a map. fromBundle
 * checks them in that order and throws IllegalArgumentException at the first one that is missing
 * or null. A ViewerArgs built that way therefore always holds all three as non-null strings.
 * equals, hashCode and toString all read through the typed getters.
 */
package app.sshtunnel.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ViewerArgs implements NavArgs {
    /**
     * The map is raw, so the getters cast each value back to String.
     */
    public final HashMap values = new HashMap();

    @SuppressWarnings("unchecked")
    public static ViewerArgs fromBundle(Bundle bundle) {
        ViewerArgs result = new ViewerArgs();
        // The class loader is set before the Bundle is read, so its contents can be unparcelled
        // with this app's classes.
        bundle.setClassLoader(ViewerArgs.class.getClassLoader());
        // containsKey and the null check are separate tests: a key that is present but holds null
        // is rejected with its own message.
        if (bundle.containsKey("id")) {
            String id;
            id = bundle.getString("id");
            if (id == null) {
                throw new IllegalArgumentException(
                        "Argument \"id\" is marked as non-null but was passed a null value.");
            }
            result.values.put("id", id);
        } else {
            throw new IllegalArgumentException(
                    "Required argument \"id\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("name")) {
            String name;
            name = bundle.getString("name");
            if (name == null) {
                throw new IllegalArgumentException(
                        "Argument \"name\" is marked as non-null but was passed a null value.");
            }
            result.values.put("name", name);
        } else {
            throw new IllegalArgumentException(
                    "Required argument \"name\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("url")) {
            String url;
            url = bundle.getString("url");
            if (url == null) {
                throw new IllegalArgumentException(
                        "Argument \"url\" is marked as non-null but was passed a null value.");
            }
            result.values.put("url", url);
        } else {
            throw new IllegalArgumentException(
                    "Required argument \"url\" is missing and does not have an android:defaultValue");
        }
        return result;
    }

    public String getId() {
        return (String) values.get("id");
    }

    public String getName() {
        return (String) values.get("name");
    }

    public String getUrl() {
        return (String) values.get("url");
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ViewerArgs.class != object.getClass()) {
            return false;
        }
        ViewerArgs that = (ViewerArgs) object;
        // Key presence is compared first, so an instance without a key does not equal one whose
        // value for that key is null.
        if (values.containsKey("id") != that.values.containsKey("id")) {
            return false;
        }
        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) {
            return false;
        }
        if (values.containsKey("name") != that.values.containsKey("name")) {
            return false;
        }
        if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
            return false;
        }
        if (values.containsKey("url") != that.values.containsKey("url")) {
            return false;
        }
        if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the three values with multiplier 31, and a null counts as 0; with all three null
        // the result is ((1·31)·31)·31 = 29791.
        int result = 1;
        result = 31 * result + (getId() != null ? getId().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label is a fixed string, and each value is printed as null when absent.
        return "WebViewerSSHActivityArgs{"
                + "id=" + getId()
                + ", name=" + getName()
                + ", url=" + getUrl()
                + "}";
    }
}
