/*
 * Drives the bans, settings and log tabs of the chat window by clicking their buttons on the event
 * thread and checking the fields of Main, the list models and the files the tabs keep. Dialogs and
 * file choosers that block are opened with later and answered through TestSupport. One room is
 * started for the class, and the tests do not depend on each other's order.
 */
package chatserver;

import static chatserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The bans, settings and log tabs of the chat server window. */
class RoomWindowTest {

    static ChatServerWindow window;

    @BeforeAll
    static void start() throws Exception {
        startProgram();
        startRoom(false);
        window = Main.chatWindow;
    }

    /**
     * Reads the whole ban file as UTF-8.
     */
    private static String rsban() throws Exception {
        return Files.readString(new File("rsban").toPath(), StandardCharsets.UTF_8);
    }

    @Test
    void bansTabKeepsRsbanWithoutDuplicates() throws Exception {
        // The file already holds dave, so banning carol and dave permanently appends only carol,
        // lines joined with CRLF, and leaves erin alone in the temporary list.
        Files.writeString(new File("rsban").toPath(), "dave", StandardCharsets.UTF_8);
        JButton refresh = field(window, "refreshBansButton");
        JButton banPermanently = field(window, "banPermanentlyButton");
        JButton removeTemp = field(window, "removeTempBanButton");
        JButton removePerm = field(window, "removePermBanButton");
        onEdt(() -> {
            refresh.doClick();
            window.tempBanModel.addElement("carol");
            window.tempBanModel.addElement("dave");
            window.tempBanModel.addElement("erin");
            window.tempBanList.setSelectedIndices(new int[]{0, 1});
            banPermanently.doClick();
        });
        assertEquals("dave\r\ncarol", rsban());
        assertEquals("[erin]", window.tempBanModel.toString());

        // After erin is removed, refresh and removing the first permanent ban take dave out of the
        // file.
        onEdt(() -> {
            window.tempBanList.setSelectedIndex(0);
            removeTemp.doClick();
            refresh.doClick();
            window.permBanList.setSelectedIndex(0);
            removePerm.doClick();
        });
        assertEquals(0, window.tempBanModel.size());
        assertEquals("carol", rsban());
        assertEquals("[carol]", window.permBanModel.toString());
    }

    @Test
    void settingsTabChecksNameDescriptionAndPassword() throws Exception {
        JButton submit = field(window, "submitButton");
        onEdt(() -> {
            // A name with brackets is refused with the setup screen's message and the room name
            // stays as it was.
            window.roomNameField.setText("Bad [name]");
            submit.doClick();
        });
        assertEquals(Main.serverFrame.roomNameCharsText, window.messageLabel.getText());
        assertEquals("Test Room", Main.roomName);
        onEdt(() -> {
            window.roomNameField.setText("Good name");
            window.roomDescriptionField.setText("no ] here");
            submit.doClick();
        });
        assertEquals(Main.serverFrame.descriptionCharsText, window.messageLabel.getText());
        onEdt(() -> {
            // Surrounding spaces are trimmed before the description is stored.
            window.roomDescriptionField.setText("  fine ");
            submit.doClick();
        });
        assertEquals("Good name", Main.roomName);
        assertEquals("fine", Main.roomDescription);
        assertTrue(window.getTitle().startsWith("Good name - "));

        // Turning the password on with an empty field shows the missing-password message and the
        // field.
        onEdt(() -> window.requirePasswordCheckBox.doClick());
        assertEquals(Main.serverFrame.passwordMissingText, window.messageLabel.getText());
        assertTrue(window.roomPasswordField.isVisible());
        onEdt(() -> {
            // A password with angle brackets is refused and the requirement is not switched on.
            window.roomPasswordField.setText("no<tags>");
            submit.doClick();
        });
        assertEquals(Main.serverFrame.passwordCharsText, window.messageLabel.getText());
        assertNotEquals("1", Main.passwordRequired);
        onEdt(() -> {
            window.roomPasswordField.setText("open sesame");
            // The countdown from the spinner is applied by the same submit as the password.
            window.countdownSpinner.setValue(4);
            submit.doClick();
        });
        assertEquals("1", Main.passwordRequired);
        assertEquals("open sesame", Main.joinPassword);
        assertEquals(4, CommandThread.countdownReset);
        // Unchecking turns the requirement off at once, with no submit.
        onEdt(() -> window.requirePasswordCheckBox.doClick());
        assertEquals("0", Main.passwordRequired);
    }

    @Test
    void logIsClearedAfterYesAndExportedAndImportedWithItsPassword() throws Exception {
        Main.logToChatWindow("secret line");
        // Each log line starts with a date and time stamp.
        assertTrue(log().matches("(?s).*\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d: secret line\n.*"));
        // The buffer entries hold no plain text, so the log is kept encrypted.
        for (byte[] entry : window.logBuffer) {
            assertFalse(new String(entry, StandardCharsets.ISO_8859_1).contains("secret"));
        }
        File file = new File("test.rslog").getAbsoluteFile();
        file.delete();
        later(() -> window.exportLogButton.doClick());
        // Export asks for a password first, then for the file, which also holds no plain text.
        answerDialog(0, "pass1");
        chooseFile(file);
        waitFor(() -> file.length() > 0);
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("secret"));

        JButton clear = field(window, "clearLogButton");
        later(clear::doClick);
        // Choosing the second option keeps the log; the first clears it down to the title line.
        assertTrue(answerDialog(1, null).startsWith("Clear log?"));
        assertTrue(log().contains("secret line"));
        later(clear::doClick);
        answerDialog(0, null);
        waitFor(() -> !log().contains("secret line"));
        assertEquals(Main.TITLE + " (" + Main.releaseDate + ")\n", log());

        later(() -> window.importLogButton.doClick());
        chooseFile(file);
        // A wrong password shows an error and leaves the cleared log as it is.
        answerDialog(0, "wrong");
        assertTrue(answerDialog(0, null).startsWith("Error"));
        assertFalse(log().contains("secret line"));

        later(() -> window.importLogButton.doClick());
        chooseFile(file);
        answerDialog(0, "pass1");
        waitFor(() -> log().contains("secret line"));
        // After the import, the first buffer entry decrypts to the whole shown log.
        assertEquals(log(), window.cipher.decrypt(window.logBuffer.get(0)));
    }
}
