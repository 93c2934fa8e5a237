/*
 * Starts an embedded SSH server on a random loopback port that accepts one user and password and
 * allows all port forwarding. It also starts a loopback echo server that tunnelled connections can
 * target. close stops both servers, and freePort finds a port number that is currently unused.
 */
package id.mimelio.sshtunnelmaker.service

import org.apache.sshd.server.SshServer
import org.apache.sshd.server.forward.AcceptAllForwardingFilter
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.concurrent.thread

/** A real SSH server on 127.0.0.1 (Apache MINA SSHD) with one user, and a local echo server to tunnel to. */
class TestSshServer(val user: String, val password: String) : AutoCloseable {
    private val server: SshServer = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        // Port 0 lets the OS choose a port; the actual port is read back from server.port after
        // start.
        port = 0
        // The temp file is created and then deleted, which gives the key provider a fresh path
        // where it writes a newly generated host key.
        keyPairProvider = SimpleGeneratorHostKeyProvider(Files.createTempFile("hostkey", ".ser").also { Files.delete(it) })
        setPasswordAuthenticator { u, p, _ -> u == user && p == password }
        forwardingFilter = AcceptAllForwardingFilter.INSTANCE
        start()
    }
    val port: Int get() = server.port

    val echo = ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1")).also { socket ->
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                // accept throws once close shuts the socket, which ends the loop; each connection
                // is then echoed on its own daemon thread.
                val c = try { socket.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) { c.use { it.getInputStream().copyTo(it.getOutputStream()) } }
            }
        }
    }

    override fun close() {
        echo.close()
        server.stop(true)
    }

    companion object {
        /**
         * Binds a socket to port 0 and closes it again, only to learn an unused port number.
         */
        fun freePort(): Int = ServerSocket(0).use { it.localPort }
    }
}
