/*
 * Helpers that move SSH tunnel settings between encrypted configuration data and the default
 * SharedPreferences. restoreConfig and decodeConfFromCloud follow one path: decrypt into a
 * temporary file in the app's files directory, parse it as JSON, delete the temporary file, then
 * map host_text, port_text, username_text, password_text and compression_switch onto pref_tunnel_*
 * keys. The password undergoes a second decryption through Crypton.sshPassProcessor. restoreConfig
 * writes the result to preferences, while decodeConfFromCloud returns it as a map.
 * loadConfigFromCloud calls resetConfig first and then records the cloud source.
 */
package id.mimelio.sshtunnelmaker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.Toast;

import com.google.common.io.Files;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class Utils {

    public static boolean restoreConfig(Context context, File file) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String suffix = ".tmp";
        // The plaintext goes next to the app's private files under the input name plus ".tmp";
        // "tunnel.cfg" becomes "tunnel.cfg.tmp".
        File plaintextFile = new File(context.getFilesDir(), file.getName() + suffix);
        JsonParser parser = new JsonParser();
        JsonElement jsonElement = null;
        // A RuntimeException from decryption or a parse error leaves jsonElement null, which leads
        // to the failure toast below.
        try {
            Crypton.sshConfigProcessor(Cipher.DECRYPT_MODE, file, plaintextFile);
            jsonElement = parser.parse(new FileReader(plaintextFile.getAbsolutePath()));
        } catch (Exception ignored) {}
        // Deleted before the result is checked, so the plaintext file is removed on both success
        // and failure.
        plaintextFile.delete();
        if (jsonElement == null) {
            Toast.makeText(context, "Failed to import configuration file!",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // The JSON must be an object containing all five fields. A missing key makes json.get
        // return null and the following getAs call throw.
        JsonObject json = jsonElement.getAsJsonObject();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_tunnel_host", json.get("host_text").getAsString());
        editor.putString("pref_tunnel_port", json.get("port_text").getAsString());
        editor.putString("pref_tunnel_username", json.get("username_text").getAsString());
        // Always set to "Password", whatever the file contains.
        editor.putString("pref_tunnel_auth_method", "Password");
        // password_text holds Base64 text of the Blowfish-encrypted password, and it is decrypted
        // to plain text before being stored.
        editor.putString("pref_tunnel_password", Crypton.sshPassProcessor(
                Cipher.DECRYPT_MODE, json.get("password_text").getAsString()));
        editor.putBoolean("pref_tunnel_compression", json.get("compression_switch").getAsBoolean());
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
        Toast.makeText(context, "File imported successfully!",
                Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Decodes Base64 text into the encrypted bytes and writes them to "cloconf.tmp", so the
     * file-based AES path can be reused; the plaintext lands in "cloconf.tmp.tmp". Returns a map
     * holding String values and a Boolean for compression, or null on any failure.
     */
    public static Map<String, Object> decodeConfFromCloud(Context context, String rawCloudData) {
        try {
            byte[] decoded = Base64.decode(rawCloudData, Base64.DEFAULT);
            File cloudData = new File(context.getFilesDir(), "cloconf.tmp");
            Files.write(decoded, cloudData);

            // Decrypt to JSON
            String suffix = ".tmp";
            File plaintextFile = new File(context.getFilesDir(), cloudData.getName() + suffix);
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = null;

            // Then, we convert the JSON to java object
            try {
                Crypton.sshConfigProcessor(Cipher.DECRYPT_MODE, cloudData, plaintextFile);
                jsonElement = parser.parse(new FileReader(plaintextFile.getAbsolutePath()));
            } catch (Exception ignored) {}
            plaintextFile.delete();
            // Both temporary files are removed before the result is checked.
            cloudData.delete();
            if (jsonElement == null) {
                Toast.makeText(context, "Failed to import configuration file!",
                        Toast.LENGTH_LONG).show();
                return null;
            }
            JsonObject json = jsonElement.getAsJsonObject();
            Map<String, Object> prefsMap = new HashMap<>();
            prefsMap.put("pref_tunnel_host", json.get("host_text").getAsString());
            prefsMap.put("pref_tunnel_port", json.get("port_text").getAsString());
            prefsMap.put("pref_tunnel_username", json.get("username_text").getAsString());
            prefsMap.put("pref_tunnel_auth_method", "Password");
            prefsMap.put("pref_tunnel_password", Crypton.sshPassProcessor(
                    Cipher.DECRYPT_MODE, json.get("password_text").getAsString()));
            prefsMap.put("pref_tunnel_compression", json.get("compression_switch").getAsBoolean());
            return prefsMap;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Only records where the configuration comes from; it fetches nothing. resetConfig applies
     * first and this edit applies after it, so the three source keys end up as "cloud", cloudId
     * and isOwner, replacing the reset values "local", "" and true.
     */
    public static void loadConfigFromCloud(Context context, String cloudId, boolean isOwner) {
        resetConfig(context);
        SharedPreferences.Editor prefsEditor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        prefsEditor.putString("pref_tunnel_conf_source", "cloud");
        prefsEditor.putString("pref_tunnel_conf_source_cloud_id", cloudId);
        prefsEditor.putBoolean("pref_tunnel_conf_source_cloud_mine", isOwner);
        prefsEditor.apply();
        Toast.makeText(context, "Configuration loaded successfully!",
                Toast.LENGTH_LONG).show();
    }

    /**
     * Restores placeholder tunnel values and marks the source as local with no cloud id. The port
     * is stored as the string "22", matching the string type used for it on import.
     */
    public static void resetConfig(Context context) {
        SharedPreferences.Editor prefsEditor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        prefsEditor.putString("pref_tunnel_host", "Hostname / IP Adress");
        prefsEditor.putString("pref_tunnel_port", "22");
        prefsEditor.putString("pref_tunnel_username", "username");
        prefsEditor.putString("pref_tunnel_auth_method", "Password");
        prefsEditor.putString("pref_tunnel_password", "password");
        prefsEditor.putBoolean("pref_tunnel_compression", false);
        prefsEditor.putString("pref_tunnel_conf_source", "local");
        prefsEditor.putString("pref_tunnel_conf_source_cloud_id", "");
        prefsEditor.putBoolean("pref_tunnel_conf_source_cloud_mine", true);
        prefsEditor.apply();
    }
}
