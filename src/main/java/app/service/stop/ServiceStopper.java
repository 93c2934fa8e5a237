package app.service.stop;

import id.mimelio.sshtunnelmaker.service.SSHTMService;

import j.i.a.d;
import j.i.a.h_2;
import j.i.a.m.f_2;

import java.io.IOException;

/**
 * Runs the shutdown on its own thread. The state update comes last, after both closes.
 */
public final class ServiceStopper extends Thread {
    public final SSHTMService service;

    public ServiceStopper(SSHTMService service) {
        this.service = service;
    }

    @Override
    public void run() {
        h_2 sshSession = this.service.session;
        if (sshSession != null) {
            f_2 sshTransport = sshSession.a;
            // A session with no transport ends the thread here, so the client is not closed and
            // the state is not updated.
            if (sshTransport == null) {
                throw null;
            }
            try {
                sshTransport.f.close();
            } catch (IOException ignored) {
                // closing errors are ignored during shutdown
            }
        }
        // Runs even when closing the transport stream threw an IOException.
        d sshClient = this.service.client;
        if (sshClient != null) {
            sshClient.close();
        }
        SSHTMService.updateState(this.service, 0);
    }
}
