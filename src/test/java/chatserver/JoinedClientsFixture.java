/*
 * Starts the program and one room for each test class, and keeps the chat window and its row
 * labels for the tests. Each test's clients are recorded in the list and closed after it; the hook
 * then waits until no row is started, so the next test finds an empty room and its first PC
 * becomes admin.
 */
package chatserver;

import static chatserver.TestSupport.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** A started room for tests with game clients; the clients of each test leave after it. */
abstract class JoinedClientsFixture {

    static int port;
    static ChatServerWindow window;
    static JLabel[] rows;
    final List<Client> clients = new ArrayList<>();

    @BeforeAll
    static void startRoomServer() throws Exception {
        startProgram();
        port = startRoom(false);
        window = Main.chatWindow;
        rows = field(window, "joinedPcLabels");
    }

    @AfterEach
    void closeClients() throws Exception {
        for (Client client : clients) {
            client.close();
        }
        waitFor(() -> {
            for (int i = 0; i < Main.maxPlayers; i++) {
                if (Main.rooms[i].started) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * The pong delay is set before login so the first ping is already answered late; the method
     * returns once the welcome arrives.
     */
    Client join(String name, long pongDelay) throws Exception {
        Client client = new Client(port);
        client.pongDelay = pongDelay;
        clients.add(client.login(name, ""));
        client.await("<welcome>");
        return client;
    }
}
