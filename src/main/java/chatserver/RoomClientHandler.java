/*
 * Reads NUL-terminated XML messages from one game client on its own thread, parses each into a DOM
 * element and dispatches it by tag under Main.stateLock. An accepted login claims the lowest free
 * row of Main.rooms and binds this handler as that row's controller. Until then every message
 * except login and quit is ignored, and afterwards messages act only on that row. Outgoing
 * messages go through the synchronized send, which other threads also call. When the read loop
 * ends, the row is released if this handler still controls it, and the connection is removed from
 * the server and closed.
 */
package chatserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One game client. Messages both ways are single XML elements, each followed by a NUL byte. The
 * client takes a room index (a row of the chat server window) when its login is accepted.
 */
public class RoomClientHandler extends Thread {

    public Socket socket;
    /**
     * Volatile because it is set from several threads. The loop tests it only between bytes, so a
     * thread blocked in read is woken by the socket being closed, not by this flag.
     */
    public volatile boolean quitRequested = false;
    private RoomServer parent;
    /**
     * Row of Main.rooms held by this connection. It is -1 until a login is accepted and is never
     * set back to -1 afterwards.
     */
    private int index = -1;

    public RoomClientHandler(Socket socket, RoomServer parent) {
        this.socket = socket;
        this.parent = parent;
    }

    private void log(String message) {
        Main.logMessage("Client " + socket.getRemoteSocketAddress(), message);
    }

    @Override
    public void run() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Buffered because the loop reads one byte per call.
            InputStream in = new BufferedInputStream(socket.getInputStream());
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int b;
            // Bytes collect until a NUL, which ends one message; -1 at the end of the stream
            // leaves the loop.
            while (!quitRequested && (b = in.read()) != -1) {
                if (b != 0) {
                    message.write(b);
                    continue;
                }
                // Taken before waiting for the lock, so a busy server does not add to the latency.
                long received = System.currentTimeMillis();
                // Each message must be one well-formed XML document; a parse error throws out of
                // the loop and ends the connection.
                Element root = builder.parse(new InputSource(new StringReader(message.toString("UTF-8")))).getDocumentElement();
                // The buffer is reused, so it is emptied before the next message starts
                // collecting.
                message.reset();
                synchronized (Main.stateLock) {
                    handle(root, received);
                    // Any message except pong counts as activity and resets this row's idle
                    // seconds. This is skipped before login (index -1) and while Main.slotTickers
                    // is null.
                    if (index != -1 && !root.getTagName().equals("pong") && Main.slotTickers != null) {
                        Main.slotTickers[index].idleSeconds = 0;
                    }
                }
            }
        } catch (Exception ex) {
            // When quitRequested is set, for example by a failed send that closed the socket, the
            // resulting exception is not logged.
            if (!quitRequested) {
                log("Exception (run): " + ex.getMessage());
            }
        } finally {
            synchronized (Main.stateLock) {
                // The row is released only if this handler still controls a started row, so a
                // handler that never logged in, or whose row now belongs to another connection,
                // leaves the row alone.
                if (index != -1 && Main.rooms[index].started && Main.rooms[index].controller == this) {
                    leaveRoom();
                }
            }
            // Runs on every exit path, refused logins included.
            parent.removeClient(socket.getRemoteSocketAddress());
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the text of the first descendant element with this name at any depth, or "" when
     * there is none; for <login><name>abc</name></login>, child(root, "name") gives "abc".
     */
    private static String child(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /**
     * Needs index != -1. A non-admin also gets a system message, so callers only have to skip the
     * action.
     */
    private boolean isAdmin() {
        if (Main.rooms[index].admin) {
            return true;
        }
        sendSystemMessage("Only admins can do that.");
        return false;
    }

    /**
     * Called from run with Main.stateLock held.
     */
    private void handle(Element root, long received) {
        String tag = root.getTagName();
        if (tag.equals("login")) {
            // A connection holds one row at most; a further login is ignored.
            if (index == -1) {
                login(root);
            }
            return;
        }
        if (tag.equals("quit")) {
            quitRequested = true;
            return;
        }
        // Anything else needs a room of its own.
        if (index == -1 || Main.rooms[index].controller != this || !Main.rooms[index].started) {
            return;
        }
        RoomInfo room = Main.rooms[index];
        switch (tag) {
            case "chat":
                String text = child(root, "m");
                parent.sendChat(index, text);
                Main.logToChatWindow(room.name + " says: " + text);
                if (Main.forumFlag) {
                    Main.sendChatLog(room.name + ": " + text);
                }
                break;
            case "click":
                if (isAdmin()) {
                    synchronized (Main.slotLock) {
                        // Command and flag are written together under Main.slotLock, so a reader
                        // holding that lock never sees one without the other.
                        CommandThread.pendingCommand = child(root, "action");
                        CommandThread.commandPending = true;
                    }
                }
                break;
            case "cancel":
                if (isAdmin()) {
                    synchronized (Main.slotLock) {
                        // Only a pending command is cancelled; the countdown goes back to
                        // countdownReset and the clients are told.
                        if (CommandThread.commandPending) {
                            CommandThread.commandPending = false;
                            CommandThread.pendingCommand = "";
                            CommandThread.countdown = CommandThread.countdownReset;
                            parent.sendCancelCount();
                        }
                    }
                }
                break;
            case "scene":
                room.roomState = child(root, "s");
                break;
            case "started":
                room.gameStarted = true;
                break;
            case "pong":
                // Round trip in frames of 1/30 s, plus one.
                room.roundTrip = 1 + (int) ((received - room.lastPingTime) * 30 / 1000);
                break;
            case "man":
                updateSlot(root);
                break;
            case "win":
                // A team value that is not a number throws out of run and ends this connection, as
                // a bad number in man or set does.
                parent.declareWinner(Integer.parseInt(child(root, "team").trim()));
                break;
            case "set":
                if (isAdmin()) {
                    // Each setting changes only when its element is present, so one message may
                    // carry any subset of the three.
                    if (root.getElementsByTagName("background").getLength() > 0) {
                        Main.nextMap = child(root, "background");
                    }
                    if (root.getElementsByTagName("difficulty").getLength() > 0) {
                        Main.difficulty = Integer.parseInt(child(root, "difficulty").trim());
                    }
                    if (root.getElementsByTagName("normalize").getLength() > 0) {
                        Main.handicap = Integer.parseInt(child(root, "normalize").trim());
                    }
                    RoomServer.sendScore(-1);
                }
                break;
            default:
                log("unknown message " + tag);
        }
    }

    /**
     * Checks refusals in this order: empty name, banned name, wrong password when one is required,
     * full room. A refused client gets the reason, and its loop ends after this message.
     */
    private void login(Element root) {
        String name = child(root, "name").trim();
        ChatServerWindow window = Main.chatWindow;
        int free = -1;
        int joined = 0;
        // Counting down leaves free at the lowest row that is not started, while joined counts the
        // started rows. For example, with four rows and rows 0 and 2 taken, free ends as 1 and
        // joined as 2.
        for (int i = Main.maxPlayers - 1; i >= 0; i--) {
            if (Main.rooms[i].started) {
                joined++;
            } else {
                free = i;
            }
        }
        // The password is compared exactly, untrimmed. The room is full at Main.playerLimit joined
        // rows or when no row is free, so the limit can be below maxPlayers.
        String refusal = name.equals("") ? "Please enter a name."
                : window.tempBanModel.contains(name) || window.permBanModel.contains(name) ? "You are banned from this room."
                : Main.passwordRequired.equals("1") && !child(root, "password").equals(Main.joinPassword) ? "Wrong room password."
                : joined >= Main.playerLimit || free == -1 ? "The room is full."
                : null;
        if (refusal != null) {
            sendSystemMessage(refusal);
            // With index still -1, run's finally only removes and closes the connection.
            quitRequested = true;
            return;
        }
        index = free;
        RoomInfo room = Main.rooms[index];
        room.started = true;
        // started and controller together mark the row as this connection's; handle and run's
        // finally check both.
        room.controller = this;
        room.name = name;
        // The row's latency starts afresh, not where its last PC left it.
        room.smoothedRoundTrip = 0;
        room.roundTrip = 0;
        room.location = child(root, "location");
        NodeList players = root.getElementsByTagName("p");
        // Exactly three player names are kept; missing ones become "" and any beyond three are
        // dropped.
        for (int k = 0; k < 3; k++) {
            room.playerNames[k] = k < players.getLength() ? players.item(k).getTextContent() : "";
        }
        room.roomState = "WAITROOM";
        room.gameStarted = false;
        room.admin = window.tempAdminModel.contains(name) || window.permAdminModel.contains(name);
        StringBuilder table = new StringBuilder();
        // The table goes out comma separated, so {3, 1, 2} is sent as "3,1,2".
        for (int value : parent.randomTable) {
            table.append(table.length() == 0 ? "" : ",").append(value);
        }
        send("<welcome><c>" + index + "</c><rt>" + table + "</rt><rp>" + parent.randomPick + "</rp></welcome>");
        Main.logToChatWindow(name + " joined the room.");
        window.refreshClientRow(index);
        boolean adminJoined = false;
        for (int i = 0; i < Main.maxPlayers; i++) {
            adminJoined |= Main.rooms[i].started && Main.rooms[i].admin;
        }
        // When no started row has admin rights after this join, the window's toggleAdmin is called
        // for the new row.
        if (!adminJoined) {
            window.toggleAdmin(null, index);
        }
        // Everyone gets the room list and status; the new client's own man list and game settings
        // are sent last.
        RoomServer.sendToAll(-1, -1);
        RoomServer.sendStatus();
        sendManList(-1);
        sendGameSettings(-1);
    }

    /**
     * Slot K belongs to PC K / 3; slots from maxPlayers * 3 up are the computer's and any PC may
     * set them.
     */
    private void updateSlot(Element root) {
        int k = Integer.parseInt(child(root, "i").trim());
        // For example, the PC in row 2 owns slots 6, 7 and 8. With maxPlayers 4, slots 12 and up
        // pass this check for any row.
        if (k / 3 != index && k < Main.maxPlayers * 3) {
            return;
        }
        Slot slot = Main.slots[k];
        // Only direct children are read, unlike child(). Unknown names are skipped, and a value
        // that is not a number throws.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            String value = node.getTextContent().trim();
            switch (node.getNodeName()) {
                case "active": slot.active = value.equals("1"); break;
                case "character": slot.character = Integer.parseInt(value); break;
                case "team": slot.team = Integer.parseInt(value); break;
                case "side": slot.side = Integer.parseInt(value); break;
                case "teamIndex": slot.teamIndex = Integer.parseInt(value); break;
                case "name": slot.name = value; break;
                case "score": slot.score = Integer.parseInt(value); break;
                case "partnerSlot": slot.partnerSlot = Integer.parseInt(value); break;
                default:
            }
        }
        // The slot is credited to the sending row, even when it is a computer slot.
        slot.roomIndex = index;
        parent.sendSlotUpdate(k);
    }

    /**
     * Sends one message followed by a NUL byte. A failed write ends the connection.
     */
    public synchronized void send(String message) {
        // The method is synchronized, so messages sent from different threads never interleave
        // their bytes.
        try {
            OutputStream out = socket.getOutputStream();
            out.write(message.getBytes(StandardCharsets.UTF_8));
            out.write(0);
            out.flush();
        } catch (Exception ex) {
            // Setting the flag and closing the socket together end run's read loop, which then
            // releases the row.
            quitRequested = true;
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public void sendSystemMessage(String text) {
        // The text is escaped with RoomServer.escapeXml, as names and locations are in the lists
        // below.
        send("<sys><m>" + RoomServer.escapeXml(text) + "</m></sys>");
    }

    public void sendRoomList(int s, int b) {
        StringBuilder list = new StringBuilder("<roomlist><s>" + s + "</s><b>" + b + "</b>");
        for (int i = 0; i < Main.maxPlayers; i++) {
            RoomInfo room = Main.rooms[i];
            if (room.started) {
                list.append("<r><c>").append(i).append("</c><n>").append(RoomServer.escapeXml(room.name))
                        .append("</n><l>").append(RoomServer.escapeXml(room.location)).append("</l><lat>").append(room.smoothedRoundTrip - 1)
                        .append("</lat><a>").append(room.admin ? 1 : 0).append("</a></r>");
            }
        }
        send(list.append("</roomlist>").toString());
    }

    public void sendManList(int s) {
        StringBuilder list = new StringBuilder("<manlist><s>" + s + "</s>");
        for (int k = 0; k < Main.slots.length; k++) {
            Slot slot = Main.slots[k];
            if (slot.active) {
                list.append("<m><i>").append(k).append("</i><r>").append(slot.roomIndex).append("</r><character>").append(slot.character)
                        .append("</character><team>").append(slot.team).append("</team><side>").append(slot.side)
                        .append("</side><teamIndex>").append(slot.teamIndex).append("</teamIndex><name>").append(RoomServer.escapeXml(slot.name))
                        .append("</name><score>").append(slot.score).append("</score></m>");
            }
        }
        send(list.append("</manlist>").toString());
    }

    public void sendSettings(int roundTime) {
        send("<settings><roundtime>" + roundTime + "</roundtime></settings>");
    }

    public void sendGameSettings(int score) {
        send("<gamesettings><score>" + score + "</score><background>" + Main.currentMap + "</background><difficulty>" + Main.difficulty
                + "</difficulty><normalize>" + Main.handicap + "</normalize><music>" + Main.currentMusic + "</music></gamesettings>");
    }

    public void sendStartCount() {
        send("<startcount><action>" + CommandThread.pendingCommand + "</action><count>" + CommandThread.countdown + "</count><page>" + Main.menuState + "</page></startcount>");
    }

    /**
     * Lets the next game declare its winner.
     */
    public void resetState() {
        parent.finished = false;
    }

    /**
     * Frees the room index. The controller stays set, since RoomServer.disconnect still uses it.
     */
    public void leaveRoom() {
        Main.rooms[index].started = false;
        // Frees slots 3*index to 3*index+2. Computer slots, from maxPlayers*3 up, are untouched
        // because k / 3 is never a row index there.
        for (int k = 0; k < Main.slots.length; k++) {
            if (k / 3 == index) {
                Main.slots[k].active = false;
            }
        }
        Main.chatWindow.resetClientRow(index);
        Main.logToChatWindow(Main.rooms[index].name + " left the room.");
        RoomServer.sendToAll(-1, -1);
        parent.sendSlotUpdate(-1);
        // Called last, after the row is freed and the lists are sent, so it sees this row as
        // empty.
        Main.checkRoomsEmpty();
    }
}
