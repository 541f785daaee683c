/*
 * Drives the once-a-second work against real loopback clients: the latency each PC shows, the kick
 * for a latency above the limit, the kick after the AFK time-out, and the joined-PC count and
 * player list. Each test joins clients through the fixture, whose pong delay sets how late a
 * client answers pings. The combo boxes set Main.latencyLimit and Main.afkLimit, which SlotTicker
 * reads on every tick, so the after-each hook puts both back to their first item and a limit never
 * carries into the next test.
 */
package chatserver;

import static chatserver.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The threads that run every second: latency, info label, latency limit and AFK time-out. */
class BackgroundTest extends JoinedClientsFixture {

    @AfterEach
    void noLimits() throws Exception {
        onEdt(() -> {
            window.latencyComboBox.setSelectedIndex(0);
            window.afkComboBox.setSelectedIndex(0);
        });
    }

    /**
     * Takes the first "latency: N" in the row label, so a text such as "lea (latency: 8, location:
     * Home)" gives 8. With no number yet it returns Integer.MIN_VALUE, which keeps a wait such as
     * shownLatency(0) >= 5 false until a value is shown.
     */
    private static int shownLatency(int i) {
        Matcher latency = Pattern.compile("latency: (-?\\d+)").matcher(rows[i].getText());
        return latency.find() ? Integer.parseInt(latency.group(1)) : Integer.MIN_VALUE;
    }

    @Test
    void latencyOfAnsweredPingsIsShownInTheRowAndTheRoomList() throws Exception {
        Client slow = join("lea", 300);
        // A round trip of 300 ms is 10 frames; the smoothed value settles a little below.
        waitFor(() -> shownLatency(0) >= 5);
        assertTrue(shownLatency(0) < 30, rows[0].getText());
        // The room list sent to the client must carry the same number as the row label.
        slow.await("<lat>" + shownLatency(0) + "</lat>");
    }

    @Test
    void aPcAboveTheLatencyLimitIsKicked() throws Exception {
        // The 800 ms pong delay pushes sam's smoothed round trip past 6, so SlotTicker disconnects
        // sam, while quin, answering at once, stays.
        Client slow = join("sam", 800);
        Client quick = join("quin", 0);
        onEdt(() -> window.latencyComboBox.setSelectedItem("6"));
        assertEquals(6, Main.latencyLimit);
        waitFor(() -> slow.closedByServer);
        assertTrue(log().contains("sam was kicked out for a latency of"));
        assertFalse(quick.closedByServer);
        // Kicking row 0 leaves the other PC in its own row.
        assertTrue(Main.rooms[1].started);
        // A prompt PC that takes the freed row starts with a latency of its own.
        Client next = join("nia", 0);
        assertEquals("nia", Main.rooms[0].name);
        // Two and a half seconds cover at least two ticks, so a latency left over from the kicked
        // PC would be enough to kick nia.
        sleep(2500);
        assertFalse(next.closedByServer);
    }

    @Test
    void anIdlePcIsKickedAfterTheAfkTimeOutAndAnActiveOneIsNot() throws Exception {
        Client idle = join("ida", 0);
        Client active = join("ace", 0);
        onEdt(() -> window.afkComboBox.setSelectedItem("4"));
        assertEquals(4, Main.afkLimit);
        // Four minutes less two seconds pass for both.
        Main.slotTickers[0].idleSeconds = 4 * 60 - 2;
        Main.slotTickers[1].idleSeconds = 4 * 60 - 2;
        // Any message other than a pong resets the idle count, so ace stays below the 240 seconds
        // that a limit of 4 needs, while ida reaches it within about two ticks.
        active.send("<scene><s>WAITROOM</s></scene>");
        waitFor(() -> idle.closedByServer);
        assertTrue(log().contains("ida was kicked out after 4 minutes AFK."));
        sleep(1500);
        assertFalse(active.closedByServer);
        assertTrue(Main.slotTickers[1].idleSeconds < 10);
    }

    @Test
    void infoLabelAndPlayerListShowTheJoinedPcs() throws Exception {
        JLabel info = field(window, "infoLabel");
        join("una", 0);
        join("vic", 0);
        waitFor(() -> info.getText().equals("Joined PCs: 2 / 4") && PlayerMonitor.playerList.equals("una,vic"));
    }
}
