/*
 * Writes the tunnel's files into the app's files folder and stops native helpers by their pid
 * files. Write errors are printed and swallowed, so callers go on as if the file was written.
 */
package app.util;

import android.content.Context;

import com.google.gson.Gson;

import id.mimelio.sshtunnelmaker.db.entity.LocalProfile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * Files the tunnel keeps in the app's files folder: the profile to connect with, pdnsd's
 * configuration, and the pid files of the native helpers.
 */
public final class FileUtils {

    public static void writeProfile(Context context, LocalProfile profile) {
        // The profile is written as Gson's JSON of LocalProfile's fields, replacing any earlier
        // file.
        write(new File(context.getFilesDir(), "profile.json"), new Gson().toJson(profile));
    }

    // pdnsd answers tun2socks' DNS gateway (26.26.26.1:8091) from the given server over TCP
    public static void writePdnsdConfig(Context context, String dns, int port) {
        String dir = context.getFilesDir().getAbsolutePath();
        // Locale.US keeps the port in ASCII digits. The folder fills both %1$s slots, so the pid
        // file sits beside the config, and a port of 53 gives port = 53;.
        write(new File(dir, "pdnsd.conf"), String.format(Locale.US,
                "global {\n perm_cache = 2048;\n cache_dir = \"%1$s\";\n server_ip = 26.26.26.1;\n"
                        + " server_port = 8091;\n query_method = tcp_only;\n min_ttl = 15m;\n max_ttl = 1w;\n"
                        + " timeout = 10;\n daemon = on;\n pid_file = \"%1$s/pdnsd.pid\";\n}\n"
                        + "server {\n label = \"remote\";\n ip = %2$s;\n port = %3$d;\n uptest = none;\n}\n",
                dir, dns, port));
    }

    public static void killByPidFile(String path) {
        File file = new File(path);
        try {
            // The text is trimmed before parsing, so 1234 followed by a newline gives pid 1234; an
            // absent file or non-numeric text kills nothing.
            int pid = Integer.parseInt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
            android.os.Process.killProcess(pid);
        } catch (IOException | NumberFormatException ignored) {
            // no helper running
        }
        // The file is deleted whether or not a pid was read.
        file.delete();
    }

    private static void write(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
