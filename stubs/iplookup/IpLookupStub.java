/*
 * Stand-in for the three outside lookup servers of the My IP tab (bot.whatismyipaddress.com,
 * freegeoip.app, ip-api.com), which this machine cannot reach. It is an HTTP proxy on 127.0.0.1:
 * a JVM whose http.proxyHost/Port and https.proxyHost/Port point at it sends those requests here,
 * URLs unchanged. An https request comes as CONNECT; the stub then speaks TLS itself with the
 * self-signed certificate for freegeoip.app in iplookup.p12 (password "iplookup"), which the
 * caller trusts through javax.net.ssl.trustStore. The answers are computed from the request: the
 * caller's address, and that address looked up in the small table below; anything else is 404.
 * Alone: java -cp target/classes iplookup.IpLookupStub PORT
 */
package iplookup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class IpLookupStub implements Runnable {

    public static final String KEYSTORE = "stubs/iplookup/iplookup.p12";

    // address -> country code, country, region code, region, city, time zone, ISP
    private static final Map<String, String[]> TABLE = Collections.singletonMap("127.0.0.1",
            new String[]{"ID", "Indonesia", "JK", "Jakarta", "Jakarta", "Asia/Jakarta", "Loopback Net"});

    private final ServerSocket server;
    private final SSLSocketFactory tls;

    public IpLookupStub(int port) throws Exception {
        char[] password = "iplookup".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tls = context.getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this).start();
    }

    public static void main(String[] args) throws Exception {
        new IpLookupStub(Integer.parseInt(args[0]));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String caller = socket.getInetAddress().getHostAddress();
        try (Socket plain = socket) {
            String[] request = readRequestLine(plain.getInputStream());
            Socket s = plain;
            String url = request[1];
            if (request[0].equals("CONNECT")) {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket server = (SSLSocket) tls.createSocket(plain, caller, plain.getPort(), true);
                server.setUseClientMode(false);
                s = server;
                url = "https://" + request[1].replaceFirst(":443$", "") + readRequestLine(s.getInputStream())[1];
            }
            String body = answer(URI.create(url), caller);
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
                    + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the caller sees the connection close
        }
    }

    private static String[] readRequestLine(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
        String first = reader.readLine();
        for (String line = first; line != null && !line.isEmpty(); ) {
            line = reader.readLine();
        }
        return first.split(" ");
    }

    private static String answer(URI url, String caller) {
        String host = url.getHost(), path = url.getPath();
        if (host.equals("bot.whatismyipaddress.com") && path.equals("/")) {
            return caller;
        }
        if (host.equals("freegeoip.app") && path.startsWith("/json/") && TABLE.containsKey(path.substring(6))) {
            String ip = path.substring(6);
            String[] r = TABLE.get(ip);
            // The real freegeoip.app answer also carries zip_code, latitude, longitude and
            // metro_code, which this one leaves out.
            return String.format("{\"ip\":\"%s\",\"country_code\":\"%s\",\"country_name\":\"%s\",\"region_code\":\"%s\","
                    + "\"region_name\":\"%s\",\"city\":\"%s\",\"time_zone\":\"%s\"}", ip, r[0], r[1], r[2], r[3], r[4], r[5]);
        }
        if (host.equals("ip-api.com") && path.equals("/json/") && TABLE.containsKey(caller)) {
            String[] r = TABLE.get(caller);
            // The real ip-api.com answer also includes zip, lat, lon, org and as, which are left
            // out here.
            return String.format("{\"status\":\"success\",\"country\":\"%s\",\"countryCode\":\"%s\",\"region\":\"%s\","
                    + "\"regionName\":\"%s\",\"city\":\"%s\",\"timezone\":\"%s\",\"isp\":\"%s\",\"query\":\"%s\"}",
                    r[1], r[0], r[2], r[3], r[4], r[5], r[6], caller);
        }
        return null;
    }
}
