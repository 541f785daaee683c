/*
 * Runs a listener that serves one connection at a time. It reads the request up to a NUL byte or
 * the end of the stream. When the trimmed text is exactly the policy request, it answers with a
 * policy that allows any domain on the room server port and the port after it, followed by a NUL.
 * An error on one connection is logged and the loop goes on; an error on the listening socket ends
 * the thread.
 */
package chatserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Answers socket policy requests on the port after the room server's, so that game clients may
 * connect to both ports.
 */
public final class AuthServer extends Thread {

    private int port;

    public AuthServer(int port) {
        this.port = port;
    }

    private void log(String message) {
        Main.logMessage("Auth Server Port (" + this.port + ")", message);
    }

    @Override
    public final void run() {
        // The accept loop has no exit of its own, so the socket is closed here only when an
        // exception leaves the loop.
        try (ServerSocket serverSocket = new ServerSocket(this.port)) {
            this.log("listening");
            while (true) {
                try (Socket socket = serverSocket.accept()) {
                    // A client that sends nothing and never closes would hold the one-at-a-time
                    // loop forever; after five seconds the read throws, the error is logged and
                    // the next client is accepted.
                    socket.setSoTimeout(5000);
                    InputStream in = socket.getInputStream();
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    int b;
                    // The condition is greater than zero, so reading stops at the NUL terminator
                    // (0) as well as at the end of the stream (-1).
                    while ((b = in.read()) > 0) {
                        request.write(b);
                    }
                    if (request.toString("UTF-8").trim().equals("<policy-file-request/>")) {
                        OutputStream out = socket.getOutputStream();
                        out.write(("<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"" + Main.serverPort + "," + (Main.serverPort + 1)
                                + "\"/></cross-domain-policy>").getBytes(StandardCharsets.UTF_8));
                        out.write(0);
                        out.flush();
                    }
                } catch (Exception ex) {
                    this.log("Exception (client): " + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            this.log(ex.getMessage());
            Main.sendLog("auth server exception: " + ex.getMessage());
        }
        this.log("stopped");
    }
}
