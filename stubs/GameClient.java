/*
 * STAND-IN for the game client, the fighting game itself, which is not part of this project. It
 * only speaks the room server's wire protocol: each line typed on standard input goes out as one
 * message followed by a NUL byte, each message received is printed on a line of its own, and pings
 * are answered with a pong without being printed. Run: java stubs/GameClient.java HOST PORT
 */
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameClient {

    public static void main(String[] args) throws Exception {
        Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
        OutputStream out = socket.getOutputStream();
        Thread reader = new Thread(() -> {
            try {
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0) {
                        message.write(b);
                        continue;
                    }
                    String text = message.toString(StandardCharsets.UTF_8);
                    message.reset();
                    if (text.equals("<ping></ping>")) {
                        send(out, "<pong></pong>");
                    } else {
                        System.out.println(text);
                    }
                }
            } catch (Exception e) {
                System.out.println("connection ended: " + e.getMessage());
            }
            System.out.println("server closed the connection");
        });
        reader.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                send(out, line.trim());
            }
        }
        // Input ended: keep printing until the server closes the connection.
        reader.join();
    }

    private static void send(OutputStream out, String message) throws Exception {
        synchronized (out) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        }
    }
}
