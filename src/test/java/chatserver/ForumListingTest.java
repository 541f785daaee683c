/*
 * Walks one program through listing a room on the forum: the captcha screen, a wrong and a right
 * answer, renewal of the listing, chat reports, and closing. The forum requests the program makes
 * are read from listingOutput and list.php through TestSupport. The Order annotations are needed
 * because each step builds on the state the one before left, from the setup screen to the open
 * chat window to the exit.
 */
package chatserver;

import static chatserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A room listed on the forum, through the captcha screen, and closing the program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ForumListingTest {

    static CaptchaFrame captcha;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        startProgram();
        // The captcha screen is read through the captchaFrame field of a Main instance.
        captcha = field(Main.class.getDeclaredConstructor().newInstance(), "captchaFrame");
        // Starting the room with listing on brings up the captcha screen, so setup waits until it
        // shows an image.
        port = startRoom(true);
        waitFor(() -> captcha.isShowing() && captcha.imageLabel.getIcon() != null);
    }

    /**
     * Keeps the codes the captcha requests carried: substring(17) drops the 17-character prefix
     * "captcha.php code ".
     */
    private static List<String> codes() {
        return listingOutput.stream().filter(l -> l.startsWith("captcha.php code ")).map(l -> l.substring(17)).collect(Collectors.toList());
    }

    /**
     * Returns the text between the first time tags of the listing, or an empty string when no room
     * is listed.
     */
    private static String listedTime() throws Exception {
        String list = fetch("list.php");
        return list.contains("<time>") ? list.substring(list.indexOf("<time>") + 6, list.indexOf("</time>")) : "";
    }

    @Test
    @Order(1)
    void wrongAnswerShowsANewCaptchaAndBackReturnsToSetup() throws Exception {
        // A wrong answer fetches one new code and lists nothing, with the room key still empty.
        int shown = codes().size();
        onEdt(() -> {
            captcha.answerField.setText("wrong");
            captcha.submitButton.doClick();
        });
        assertEquals("Wrong code, please try again.", captcha.messageLabel.getText());
        assertEquals(shown + 1, codes().size());
        assertEquals("", Main.roomKey);
        assertEquals("<rooms></rooms>", fetch("list.php"));
        // The back click is run without waiting for it to finish.
        later(() -> captcha.backButton.doClick());
        waitFor(() -> Main.serverFrame.isShowing() && Main.serverFrame.submitButton.isEnabled());
    }

    @Test
    @Order(2)
    void rightAnswerRegistersTheRoomAndOpensTheChatWindow() throws Exception {
        int shown = codes().size();
        later(() -> Main.serverFrame.submitButton.doClick());
        waitFor(() -> captcha.isShowing() && codes().size() > shown);
        String code = codes().get(codes().size() - 1);
        onEdt(() -> {
            // The lower-cased code is accepted, so the answer check ignores case.
            captcha.answerField.setText(code.toLowerCase());
            captcha.submitButton.doClick();
        });
        waitFor(() -> Main.chatWindow.isShowing());
        assertFalse(Main.roomKey.isEmpty());
        String list = fetch("list.php");
        assertTrue(list.contains("<rn>Test Room</rn>"), list);
        assertTrue(list.contains("<port>" + port + "</port>"), list);
    }

    @Test
    @Order(3)
    void listingIsRenewedAndChatIsReported() throws Exception {
        String registered = listedTime();
        // Five minutes pass for the monitor.
        PlayerMonitor.registeredAt -= PlayerMonitor.RENEW_MILLIS;
        waitFor(() -> {
            try {
                return !listedTime().equals(registered);
            } catch (Exception e) {
                return false;
            }
        });
        try (Client alice = new Client(port).login("alice", "")) {
            alice.await("<welcome>");
            waitFor(() -> PlayerMonitor.playerList.equals("alice"));
            alice.send("<chat><m>hello forum</m></chat>");
            // The chat report carries both the player list and the chat line.
            waitFor(() -> listingOutput.stream().anyMatch(l -> l.startsWith("chatlog.php") && l.contains("ppl=alice") && l.contains("chat=alice: hello forum")));
        }
    }

    @Test
    @Order(4)
    void closingAsksThenTakesTheRoomOffTheForumAndEnds() throws Exception {
        exits.clear();
        WindowEvent closing = new WindowEvent(Main.chatWindow, WindowEvent.WINDOW_CLOSING);
        later(() -> Main.chatWindow.dispatchEvent(closing));
        // Choosing the second option of the closing question keeps the program running and the
        // room listed.
        assertTrue(answerDialog(1, null).startsWith("Close room server?"));
        assertTrue(exits.isEmpty());
        assertTrue(fetch("list.php").contains("<rn>Test Room</rn>"));
        later(() -> Main.chatWindow.dispatchEvent(closing));
        // The first option ends the program with status 0 after the room is taken off the list.
        answerDialog(0, null);
        waitFor(() -> exits.contains(0));
        assertEquals("<rooms></rooms>", fetch("list.php"));
    }
}
