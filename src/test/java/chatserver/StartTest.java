/*
 * Tests the start of the program in the order set by @Order. startProgram brings up the listing
 * server and the program as far as the setup screen, and every test then drives that one program.
 * The detection test comes first, then the version check, then setup, which ends in a running
 * room. Escape runs after that and ends the program through the trapped exit. The unnumbered
 * region test gets JUnit's default order, so it runs after the numbered ones.
 */
package chatserver;

import static chatserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileInputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The IP detection screen and the room setup screen. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {

    @BeforeAll
    static void start() throws Exception {
        startProgram();
    }

    /**
     * Builds a KEY_PRESSED event and calls each registered KeyListener directly on the calling
     * thread, not through the event queue, so it must be called on the EDT.
     */
    private static void press(JComponent component, int key) {
        KeyEvent event = new KeyEvent(component, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : component.getKeyListeners()) {
            listener.keyPressed(event);
        }
    }

    @Test
    @Order(1)
    void ipDetectionFindsTheAddressesAndHandsOverToSetup() {
        // The setup screen only shows after the detection thread has finished and handed over.
        assertTrue(Main.serverFrame.isShowing());
        // This comes from the ip.php page of the listing server that rs.api points at.
        assertEquals("127.0.0.1", Main.publicIp);
        assertFalse(Main.localIp.isEmpty());
        assertEquals("8889", Main.serverFrame.nextPortField.getText());
    }

    @Test
    @Order(2)
    void versionCheckEndsTheProgramForAnUnlistedReleaseOrAnUnreachableServer() throws Exception {
        // Saved and restored in finally, so later tests use the listing server of startProgram
        // again.
        String listed = System.getProperty("rs.version");
        try {
            int port = freePort();
            // This second listing server lists only one release, so the program's own release
            // counts as outdated.
            startListing(port, "2019-01-01");
            // The second address uses a port that freePort has just released, so nothing listens
            // there and the connection fails.
            for (String[] server : new String[][]{{"http://127.0.0.1:" + port + "/RSversion.php", "Outdated Version"},
                                                  {"http://127.0.0.1:" + freePort() + "/RSversion.php", "Failed to connect"}}) {
                // Cleared so that exits.get(0) belongs to this check.
                exits.clear();
                System.setProperty("rs.version", server[0]);
                // Runs on a thread of its own because checkVersion shows a modal dialog and then
                // exits. The ExitTrapped error ends only that thread, and the default handler
                // stays silent about it.
                Thread check = new Thread(RoomInfo::checkVersion);
                check.start();
                assertTrue(answerDialog(0, null).startsWith(server[1]));
                check.join(10000);
                assertEquals(0, exits.get(0));
            }
        } finally {
            System.setProperty("rs.version", listed);
        }
    }

    @Test
    void officialAddressGetsItsRegionPreset() {
        Main.applyRegionPreset("203.0.113.5");
        assertEquals("Brazil Official Room", Main.regionRoomName);
        assertEquals(3, Main.regionMaxPlayers);
    }

    @Test
    @Order(3)
    void setupChecksTheValuesThenStartsTheServersAndKeepsTheSettings() throws Exception {
        ServerFrame frame = Main.serverFrame;
        onEdt(() -> {
            // Both values are wrong, yet the message names the room name, so the name is checked
            // before the port.
            frame.portField.setText("70000");
            frame.roomNameField.setText("Room [1]");
            frame.submitButton.doClick();
        });
        assertEquals(frame.roomNameCharsText, frame.messageLabel.getText());
        onEdt(() -> {
            frame.roomNameField.setText("Room");
            frame.submitButton.doClick();
        });
        assertEquals("The port must be a number from 1 to 65534.", frame.messageLabel.getText());
        onEdt(() -> {
            // An empty name is only rejected here while the room is to be listed on the forum.
            frame.roomNameField.setText("");
            frame.listOnForumCheckBox.setSelected(true);
            frame.submitButton.doClick();
        });
        assertEquals(frame.roomNameMissingText, frame.messageLabel.getText());
        // None of the failed submits started a server.
        assertNull(Main.roomServer);

        onEdt(() -> frame.languageComboBox.setSelectedIndex(1));
        assertEquals("zh", Main.language);
        assertEquals("呈送", frame.submitButton.getText());
        onEdt(() -> frame.languageComboBox.setSelectedIndex(0));
        assertEquals("Submit", frame.submitButton.getText());

        JButton clear = field(frame, "clearButton");
        onEdt(() -> {
            frame.roomNameField.setText("old");
            clear.doClick();
        });
        assertEquals("", frame.roomNameField.getText());

        int port = freePort();
        onEdt(() -> {
            frame.portField.setText(Integer.toString(port));
            frame.roomNameField.setText("  My Room ");
            frame.listOnForumCheckBox.setSelected(false);
            // Enter in the name field submits just as the button does.
            press(frame.roomNameField, KeyEvent.VK_ENTER);
        });
        // The room server listens on both the port and the port after it.
        waitFor(() -> Main.chatWindow.isShowing() && canConnect(port) && canConnect(port + 1));
        assertFalse(frame.isShowing());
        // The name is trimmed before use.
        assertEquals("My Room", Main.chatWindow.roomNameField.getText());
        assertTrue(Main.chatWindow.getTitle().startsWith("My Room - "));

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("rssettings")) {
            saved.load(in);
        }
        assertEquals(Integer.toString(port), saved.getProperty("port"));
        onEdt(() -> {
            frame.roomNameField.setText("");
            frame.portField.setText("1");
            // The port and name change first, so the test can see that loadSettings really reads
            // the file back.
            frame.loadSettings();
        });
        assertEquals("My Room", frame.roomNameField.getText());
        assertEquals(Integer.toString(port + 1), frame.nextPortField.getText());
    }

    @Test
    @Order(4)
    void escapeOnSetupEndsTheProgram() {
        exits.clear();
        // Queued with later so the ExitTrapped thrown on the EDT reaches the default handler
        // instead of failing this test thread.
        later(() -> press(Main.serverFrame.roomNameField, KeyEvent.VK_ESCAPE));
        waitFor(() -> exits.contains(0));
    }
}
