/*
 * Fetches a URL with a plain GET and returns the body as text.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Plain HTTP GET: the body of the answer, or null when the request fails.
 */
public class HttpFetcher {

    public String makeServiceCall(String reqUrl) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream in = new URL(reqUrl).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            // The bytes are decoded as UTF-8, whatever charset the server names.
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
