/*
 * Stops a tunnel on a separate thread once start is called. It first closes the local dynamic port
 * forwarder, then the SSH connection, skipping whichever is null. It then always reports state 0
 * to the service, even when neither existed.
 */
package app.service.stop;

import id.mimelio.sshtunnelmaker.service.SSHTMService;

import com.trilead.ssh2.Connection;
import com.trilead.ssh2.DynamicPortForwarder;

public final class ServiceStopper extends Thread {
    public final SSHTMService service;

    public ServiceStopper(SSHTMService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DynamicPortForwarder sshSession = this.service.session;
        if (sshSession != null) {
            // closes the local SOCKS listening socket
            sshSession.close();
        }
        Connection sshClient = this.service.client;
        if (sshClient != null) {
            sshClient.close();
        }
        SSHTMService.Companion.sendState(this.service, 0);
    }
}
