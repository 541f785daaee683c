/*
 * Plays game clients against one started room over loopback and checks what they receive, what the
 * chat window shows and what the log records. A client is logged in and then awaited on a message
 * prefix; refused logins and kicks are confirmed by waiting for the server to close the socket.
 * Settings changed on the shared window, such as the room password or the max PCs, are put back
 * inside the same test, since every test of the class uses that one window. The fixture closes
 * each test's clients and waits for all rows to empty, so every test starts from an empty room.
 */
package chatserver;

import static chatserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Game clients on loopback: joining and leaving, chat, kick, ban, admin, max PCs, room password, game flow, auth server. */
class ClientTest extends JoinedClientsFixture {

    @BeforeAll
    static void shortCountdown() throws Exception {
        // The shortest countdown, so commands run after about a second.
        onEdt(() -> window.countdownSpinner.setValue(2));
    }

    /**
     * A pong delay of 0 makes the client answer each ping at once.
     */
    private Client join(String name) throws Exception {
        return join(name, 0);
    }

    /**
     * The client is added to the list before the awaits, so the after-each hook closes it even if
     * the expected reason never arrives.
     */
    private Client refused(String name, String password, String reason) throws Exception {
        Client client = new Client(port).login(name, password);
        clients.add(client);
        client.await("<sys><m>" + reason + "</m></sys>");
        waitFor(() -> client.closedByServer);
        return client;
    }

    /**
     * Reads the private button array by its field name and clicks element i on the event thread; i
     * is the row, so 0 is the first joined PC.
     */
    private static void click(String buttons, int i) throws Exception {
        JButton button = ((JButton[]) field(window, buttons))[i];
        onEdt(button::doClick);
    }

    @Test
    void joiningFillsARowAndTheFirstPcBecomesAdminLeavingFreesIt() throws Exception {
        Client alice = join("alice");
        alice.await("You have been made admin.");
        Client bob = join("bob");
        // Waiting for bob's own name returns the full room list, which also holds alice at index 0
        // with latency -1, as no round trip has been measured yet, and admin flag 1.
        String list = bob.await("<n>bob</n>");
        assertTrue(list.contains("<r><c>0</c><n>alice</n><l>Home</l><lat>-1</lat><a>1</a></r>"), list);
        assertTrue(rows[1].getText().startsWith("bob (latency: "));
        assertTrue(rows[1].getText().endsWith("location: Home)"));
        assertEquals("Unadmin", window.adminButtons[0].getText());
        assertEquals("Admin", window.adminButtons[1].getText());
        assertTrue(log().contains("alice joined the room."));

        bob.send("<quit></quit>");
        waitFor(() -> bob.closedByServer && log().contains("bob left the room."));
        alice.await("<roomlist>");
        // The freed row goes back to its placeholder text and is disabled.
        assertEquals("Joined PC 2", rows[1].getText());
        assertFalse(rows[1].isEnabled());
    }

    @Test
    void loginIsRefusedForAnEmptyOrBannedNameAWrongPasswordAndAFullRoom() throws Exception {
        refused("", "", "Please enter a name.");
        onEdt(() -> window.tempBanModel.addElement("mallory"));
        refused("mallory", "", "You are banned from this room.");

        // Firing the field's action event applies the typed password the way pressing Enter would.
        onEdt(() -> {
            window.requirePasswordCheckBox.doClick();
            window.roomPasswordField.setText("pw");
            window.roomPasswordField.postActionEvent();
        });
        refused("pat", "guess", "Wrong room password.");
        Client pat = new Client(port).login("pat", "pw");
        clients.add(pat);
        pat.await("<welcome>");
        // A second click turns the password off again, so the later joins in this test need none.
        onEdt(() -> window.requirePasswordCheckBox.doClick());

        // With two PCs allowed, pat and quinn fill the room and rita is refused; the limit goes
        // back to 4 for later tests.
        onEdt(() -> window.maxConnectionsComboBox.setSelectedItem("2"));
        pat.await("<maxclients><maxclients>2</maxclients></maxclients>");
        join("quinn");
        refused("rita", "", "The room is full.");
        onEdt(() -> window.maxConnectionsComboBox.setSelectedItem("4"));
    }

    @Test
    void chatFromAClientAndFromTheHostReachesEveryClientAndTheLog() throws Exception {
        Client ann = join("ann");
        Client ben = join("ben");
        // The escaped text is relayed unchanged in chat2 with the sender's row, while the log
        // shows it decoded.
        ann.send("<chat><m>hi &amp; bye</m></chat>");
        assertEquals("<chat2><c>0</c><m>hi &amp; bye</m></chat2>", ben.await("<chat2>"));
        waitFor(() -> log().contains("ann says: hi & bye"));

        onEdt(() -> {
            window.chatInputField.setText("welcome");
            window.chatInputField.postActionEvent();
        });
        // Host chat reaches clients as chat with sender 4 and the text in CDATA, and the input
        // field is emptied after sending.
        assertEquals("<chat><c>4</c><m><![CDATA[welcome]]></m></chat>", ann.await("<chat>"));
        ben.await("<![CDATA[welcome]]>");
        assertTrue(log().contains("Room Host says: welcome"));
        assertEquals("", window.chatInputField.getText());

        // Sending from an empty field sends nothing; receives waits 500 ms and returns false when
        // no chat arrives.
        JButton send = field(window, "sendButton");
        onEdt(send::doClick);
        assertFalse(ann.receives("<chat>", 500));
    }

    @Test
    void kickOutDisconnectsThePc() throws Exception {
        Client kim = join("kim");
        click("kickOutButtons", 0);
        waitFor(() -> kim.closedByServer && log().contains("kim left the room."));
        assertEquals("Joined PC 1", rows[0].getText());
        // The log records both the kick attempt and the departure.
        assertTrue(log().contains("Server is trying to kick out kim"));
    }

    @Test
    void banDisconnectsThePcAndItsNameCannotJoinAgain() throws Exception {
        Client zed = join("zed");
        // The ban adds the name to the temporary ban list, so the next login with it is refused.
        click("banButtons", 0);
        waitFor(() -> zed.closedByServer);
        assertTrue(window.tempBanModel.contains("zed"));
        refused("zed", "", "You are banned from this room.");
    }

    @Test
    void adminButtonTogglesAdminAndOnlyAdminsCanClick() throws Exception {
        join("amy").await("You have been made admin.");
        Client bo = join("bo");
        // A non-admin's click is answered with a refusal and no command is queued.
        bo.send("<click><action>clickvs</action></click>");
        bo.await("<sys><m>Only admins can do that.</m></sys>");
        assertFalse(CommandThread.commandPending);

        click("adminButtons", 1);
        bo.await("You have been made admin.");
        assertEquals("Unadmin", window.adminButtons[1].getText());
        assertTrue(window.tempAdminModel.contains("bo"));
        click("adminButtons", 1);
        bo.await("You are no longer admin.");
        assertEquals("Admin", window.adminButtons[1].getText());
        assertFalse(window.tempAdminModel.contains("bo"));
        waitFor(() -> log().contains("bo is no longer admin."));
        assertTrue(log().contains("bo is now admin."));
    }

    @Test
    void adminsTabKeepsRsadminAndSyncsTheJoinedPcs() throws Exception {
        // The rsadmin file in the working directory is removed first so the permanent admin list
        // starts empty.
        File rsadmin = new File("rsadmin");
        rsadmin.delete();
        Client ada = join("ada");
        ada.await("You have been made admin.");
        JButton permanently = field(window, "adminPermanentlyButton");
        JButton removePermanent = field(window, "removePermAdminButton");
        JButton removeTemporary = field(window, "removeAdminButton");
        JButton refresh = field(window, "refreshAdminsButton");
        // Making ada a permanent admin writes her name to rsadmin and moves her from the temporary
        // list to the permanent one.
        onEdt(() -> {
            window.tempAdminList.setSelectedIndex(window.tempAdminModel.indexOf("ada"));
            permanently.doClick();
        });
        assertEquals("ada", Files.readString(rsadmin.toPath()));
        assertTrue(window.permAdminModel.contains("ada"));
        assertFalse(window.tempAdminModel.contains("ada"));

        // Removing a permanent admin takes the right from the joined PC at once and empties the
        // file.
        onEdt(() -> {
            window.permAdminList.setSelectedIndex(window.permAdminModel.indexOf("ada"));
            removePermanent.doClick();
        });
        ada.await("You are no longer admin.");
        assertFalse(Main.rooms[0].admin);
        assertEquals("", Files.readString(rsadmin.toPath()));

        // A name written to the file from outside takes effect on refresh, making the matching
        // joined PC admin again.
        Files.writeString(rsadmin.toPath(), "ada", StandardCharsets.UTF_8);
        onEdt(refresh::doClick);
        ada.await("You have been made admin.");
        assertEquals("Unadmin", window.adminButtons[0].getText());

        Client cy = join("cy");
        click("adminButtons", 1);
        cy.await("You have been made admin.");
        onEdt(() -> {
            window.tempAdminList.setSelectedIndex(window.tempAdminModel.indexOf("cy"));
            removeTemporary.doClick();
        });
        cy.await("You are no longer admin.");
        assertFalse(Main.rooms[1].admin);
        // Deleting the file and refreshing leaves no permanent admin for later tests.
        rsadmin.delete();
        onEdt(refresh::doClick);
    }

    @Test
    void aSecondLoginOnOneConnectionTakesNoSecondRow() throws Exception {
        Client olga = join("olga");
        // A second login on the same socket keeps the first row: chat still comes from row 0 and
        // row 1 never starts.
        olga.login("olga", "");
        olga.send("<chat><m>hi</m></chat>");
        olga.await("<chat2><c>0</c><m>hi</m></chat2>");
        assertFalse(Main.rooms[1].started);
        olga.send("<quit></quit>");
        waitFor(() -> !Main.rooms[0].started);
    }

    @Test
    void normalizeIsOffForTheNextPcOnceTheRoomEmpties() throws Exception {
        Client ivy = join("ivy");
        ivy.send("<set><normalize>1</normalize></set>");
        ivy.await("<normalize>1</normalize>");
        ivy.send("<quit></quit>");
        waitFor(() -> !Main.rooms[0].started);
        // Once the room is empty, the next PC gets game settings with normalize back at 0.
        assertTrue(join("jay").await("<gamesettings>").contains("<normalize>0</normalize>"));
    }

    @Test
    void adminClicksCountDownAndTakeTheRoomToTheFight() throws Exception {
        Client gus = join("gus");
        gus.await("You have been made admin.");
        Client hal = join("hal");
        // With a countdown of 2, cancelling and then waiting 1.5 seconds shows the command never
        // ran, as the menu is still WAITROOM.
        gus.send("<click><action>clickvs</action></click>");
        hal.await("<startcount><action>clickvs</action>");
        gus.send("<cancel></cancel>");
        hal.await("<cancelcount></cancelcount>");
        sleep(1500);
        assertEquals("WAITROOM", Main.menuState);

        gus.send("<man><i>0</i><active>1</active><character>3</character><teamIndex>0</teamIndex><name>Gus</name></man>");
        assertTrue(hal.await("<manlist><s>0</s>").contains("<m><i>0</i><r>0</r><character>3</character>"));
        // Hal's change to slot 0 does not take, as slot 0 keeps character 3; slot 3 is set up for
        // hal.
        hal.send("<man><i>0</i><character>5</character></man>");
        hal.send("<man><i>3</i><active>1</active><character>1</character><teamIndex>1</teamIndex><name>Hal</name></man>");
        gus.await("<manlist><s>3</s>");
        assertEquals(3, Main.slots[0].character);
        gus.send("<set><background>random</background><difficulty>2</difficulty><normalize>1</normalize></set>");
        hal.await("<difficulty>2</difficulty><normalize>1</normalize>");

        // Once the countdown runs out, the second vs click moves every client to the character
        // menu and applies the random background.
        gus.send("<click><action>clickvs</action></click>");
        hal.await("<status><mode>VSMODE</mode><page>CHARMENU</page><prepage>WAITROOM</prepage>");
        assertTrue(Main.randomBackground);
        gus.send("<click><action>clicknext</action></click>");
        hal.await("<page>GAMESETTINGMENU</page>");
        // Both PCs report the fighting scene before the fight click.
        gus.send("<scene><s>FIGHTING</s></scene>");
        hal.send("<scene><s>FIGHTING</s></scene>");
        gus.send("<click><action>clickfight</action></click>");
        hal.await("<status><mode>VSMODE</mode><page>FIGHTING</page>");
        gus.send("<started></started>");
        // allstartedgame goes out only after every joined PC has sent started.
        assertFalse(hal.receives("<allstartedgame>", 1000));
        hal.send("<started></started>");
        gus.await("<allstartedgame></allstartedgame>");

        // A win for team 0 logs the winner as team 1, then the settings line.
        gus.send("<win><team>0</team></win>");
        // The settings line is logged right after the winner.
        waitFor(() -> log().contains("Mode: VSMODE. Normalize level: On. Difficulty: normal. Background: " + Main.currentMap + "."));
        assertTrue(log().contains("Team 1 (lucas - Gus (0)) wins!"));
        assertTrue(log().contains("Enter 'Character Selection menu' for VS mode"));
    }

    @Test
    void authServerAnswersThePolicyRequest() throws Exception {
        // The auth server listens on the next port and answers a NUL-terminated policy request
        // with a policy naming both ports, then closes; readAllBytes returns at that end of
        // stream.
        try (Socket socket = new Socket("127.0.0.1", port + 1)) {
            OutputStream out = socket.getOutputStream();
            out.write("<policy-file-request/>\0".getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            assertEquals("<cross-domain-policy><allow-access-from domain=\"*\" to-ports=\"" + port + "," + (port + 1)
                    + "\"/></cross-domain-policy>\0", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
