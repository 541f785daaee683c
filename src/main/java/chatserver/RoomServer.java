package chatserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Random;
import java.util.Vector;

/**
 *
 * Server Thread
 * 
 */
public final class RoomServer extends Thread
{
    /**
     * The fields below, through finished, are shared with client handlers and the game-state code.
     */
    private ServerSocket serverSocket;
    private int port;
    private boolean running;
    private Vector clients; // Vector of RoomClientHandler
    private Random random; 
    public int[] randomTable;
    public int randomPick;
    public boolean finished; 
    /**
     * 
     * @param port Port to listen to
     */
    public RoomServer(int port)
    {
        this.port = port; 
        this.clients = new Vector();
        this.running = false;
        this.random = new Random();
        // Holds 5000 values, each in 0..9999. randomPick is an index into it, so it stays in
        // 0..4999.
        this.randomTable = new int[5000];
        for(int i = 0; i < 5000; i++) {
            randomTable[i] = this.random.nextInt(10000);
        }
        // The first pick is made here so that randomPick is a valid index before any client
        // connects.
        this.randomPick = this.random.nextInt(5000);        
    }
    
    private void log(String message)
    {
        Main.logMessage("Room Server Port (" + this.port + ")", message);
    }    
    
    
    /**
     * Listens and creates clients threads for incomming connections
     */
    @Override
    public final void run()
    {
        // running becomes true only once the port is bound. A failed bind leaves it false and
        // serverSocket null.
        try {
            this.serverSocket = new ServerSocket(this.port);
            this.running = true;            
            this.log("listening");
            while(this.running) {
                // Blocks until a client connects. The loop ends when accept or handler setup
                // throws, and that lands in the catch below.
                Socket clientSocket = this.serverSocket.accept();
                this.log("client connection from "+clientSocket.getRemoteSocketAddress());            
                // The handler is started before it is added to clients, so it may already be
                // running when it enters the list.
                RoomClientHandler clientHandler = new RoomClientHandler(clientSocket, this);
                clientHandler.start(); // Starts Handler
                this.clients.add(clientHandler); // Adds Handler           
            }
        }
        catch(Exception ex) {        
            this.log(ex.getMessage());        
            Main.sendLog("server exception: "+ex.getMessage());        
        }
        finally {
            // Always runs, so the port is released and running is cleared whether the loop ended
            // by error or not.
            try {
                // the socket is null when it could not be opened
                if(this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } 
            catch(IOException ex) { 
                this.log("Exception (socketServer.close()): " + ex.getMessage()); 
                Main.sendLog("server finalize exception: "+ex.getMessage());
            }
            this.running = false;
            this.log("stopped");
        }
    }
    
    /**
     * Removes connection from client list
     * @param socketRef Connection info
     * @return true if connection was removed, false if it was not
     */
    public final boolean removeClient(SocketAddress socketRef)
    {
        // Matches on remote address and removes only the first match. Returns false if there is no
        // match or if lookup throws.
        try {
            for(int i = 0; i < this.clients.size(); i++) {
                RoomClientHandler clientHandler = (RoomClientHandler)this.clients.get(i);                
                if(clientHandler.socket.getRemoteSocketAddress().equals(socketRef)) {
                    this.clients.remove(i);
                    this.log("client " + socketRef + " was removed");
                    return true;
                }
            }
        }
        catch(Exception ex) { 
            this.log("Exception (remove): " + ex.getMessage()); 
            Main.sendLog("server remove exception: "+ex.getMessage());
        }
        return false;
    }
    
    /**
     * Reset the game
     */
    public static void resetGame()
    {
        // Clears per-room selection and lock state for every slot. Controllers are reset only
        // where one exists.
        for(int i = 0; i < Main.maxPlayers; i++) {
            Main.slotTickers[i].idleSeconds = 0;
            Main.rooms[i].paused = false;           
            Main.rooms[i].locked = false;
            Main.rooms[i].selectedRoom = -1;
            Main.rooms[i].selectedSlot = -1;
            if(Main.rooms[i].controller != null) {
                Main.rooms[i].controller.resetState();
            }
           
        }
        Main.playerCount = 0;
        Main.startTime = 5940;
        Main.gameState = -1;
        Main.gameRound = 0;
    }
    
    /**
     * Smooths the round trip of started rooms
     * Sends the room list to all clients
     */
    public static void tick()
    {
        for(int i = 0; i < Main.maxPlayers; i++) {
            if(Main.rooms[i].started) {
                // Moves smoothedRoundTrip a quarter of the way toward roundTrip, with integer division.
                // For example, with smoothedRoundTrip 8 and roundTrip 4: (4 + 24) / 4 = 7.
                Main.rooms[i].smoothedRoundTrip = (Main.rooms[i].roundTrip + Main.rooms[i].smoothedRoundTrip*3) / 4;
                Main.chatWindow.refreshClientRow(i);                
            }            
        }
        Main.roomServer.sendToAll(-1, -1);
    }
    
    /**
     * Sends room list to all clients
     */
    public static void sendToAll(int slotindex, int bit)
    {
        // Only started rooms have a controller that is used here. Rooms that are not started are
        // skipped in every broadcast below.
        for(int i = 0; i < Main.maxPlayers; i++) {
            if(Main.rooms[i].started) {
                Main.rooms[i].controller.sendRoomList(slotindex, bit);
            }
        }
    }
    
    /**
     * Sends man list to all clients
     */
    public final void sendSlotUpdate(int slotindex)
    {
        //first deactivate slots whose partner's room is no longer started
        for(int i = 0; i < 24; i++) {
            // Checks partnerSlot and the partner's roomIndex for -1 before using them as indexes.
            // Reordering these tests could index with -1.
            if(Main.slots[i].active && Main.slots[i].partnerSlot != -1 && Main.slots[Main.slots[i].partnerSlot].roomIndex != -1 && !Main.rooms[Main.slots[Main.slots[i].partnerSlot].roomIndex].started) {
                Main.slots[i].active = false;
            }
        }
        // Runs after the deactivation pass, so the lists sent reflect the slots that were just
        // cleared.
        for(int i = 0; i < Main.maxPlayers; i++) {
            if(Main.rooms[i].started) { 
                Main.rooms[i].controller.sendManList(slotindex);
            }
        }
    }
    
    /**
     *  Sends round time to all clients
     */
    public static void sendRoundTime(int roundtime)
    {
        for(int i = 0; i < Main.maxPlayers; i++)
            if(Main.rooms[i].started) Main.rooms[i].controller.sendSettings(roundtime);        
    }
    
    /**
     * Sends score to all clients 
     * @param score Score to send
     */
    public static void sendScore(int score)
    {
        for(int i = 0; i < Main.maxPlayers; i++)
            if(Main.rooms[i].started) Main.rooms[i].controller.sendGameSettings(score);        
    }
    
    /**
     * Broadcast message to all clients
     * @param message Message to broadcast
     */
    public static void broadcast(String message)
    {
        for(int i = 0; i < Main.maxPlayers; i++)
            if(Main.rooms[i].started) Main.rooms[i].controller.send(message);        
    }
    
    /**
     * Sends starts count position to all clients
     */
    public final void sendStartCount()
    {
        // Sends the pending command, the countdown and the current page in one message. Their
        // values are inserted without escaping.
        this.broadcast("<startcount><action>"+CommandThread.pendingCommand+"</action><count>"+CommandThread.countdown+"</count><page>"+Main.menuState+"</page></startcount>");
    }
    
    /**
     * Send cancel count position to all clients
     */
    public final void sendCancelCount()
    {
        this.broadcast("<cancelcount></cancelcount>");
    }
        
    /**
     *  Sends chat message to all clients
     * @param clientId Id of client
     * @param message Message to send
     */
    public final void sendChat(int clientId, String message)
    {
        // Only the chat text is escaped. A null message is passed through as null and concatenates
        // as the text "null".
        this.broadcast("<chat2><c>"+clientId+"</c><m>"+escapeXml(message)+"</m></chat2>");
    }
    
    /**
     * Encodes text for use as XML element content
     * @param text Text to encode
     * @return Encoded text
     */
    static String escapeXml(String text)
    {
        // Escapes the five XML special characters so chat text cannot open or close elements. For
        // example, a<b becomes a&lt;b.
        if(text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Send status to all clients
     */
    public static void sendStatus()
    {
        for(int i = 0; i < Main.maxPlayers; i++) {
            if(Main.rooms[i].started) {
                RoomClientHandler controller = Main.rooms[i].controller;
                controller.send("<status><mode>"+Main.gameMode+"</mode><page>"+Main.menuState+"</page><prepage>"+Main.previousMenu+"</prepage><storyi>"+Main.storyStage+"</storyi></status>");
            }
        }
    }    
    
    /**
     * Send random pick to all clients
     */
    public final void sendRandomPick()
    {
        // Draws a new index in 0..4999 before broadcasting, so every client receives the same
        // pick.
        this.randomPick = this.random.nextInt(5000);
        this.broadcast("<rp><rp>"+this.randomPick+"</rp></rp>");
    }
    
    /**
     * Disconnects a client
     * @param index Client id
     */
     public static void disconnect(int index)
     {
        // Holds stateLock so the room cannot change state between the started check and the close.
        // Errors from closing the socket are ignored.
        synchronized(Main.stateLock) {
            if(Main.rooms[index].started) {
                Main.rooms[index].controller.leaveRoom();
                Main.rooms[index].controller.quitRequested = true;
                try { 
                    Main.rooms[index].controller.socket.close();  
                } catch(Exception ex) { 
                    
                }
            }
        }        
     }
     
     /**
      * Logs Match Settings to Chat Window
      * Called by declareWinner()
      */
     private void logSettings()
     {
        Main.logToChatWindow("Mode: "+Main.gameMode+
        ". Normalize level: "+(Main.handicap == 1 ? "On" : "Off")+
        ". Difficulty: "+((Main.difficulty == 3) ? "easy" : ((Main.difficulty == 2) ? "normal" : ((Main.difficulty == 1) ? "hard" : ((Main.difficulty == 0) ? "crazy" : "unknown")))) +
        ". Background: "+Main.currentMap+".");
     }
    
    /**
     * Declare a winner
     * @param winteam Team Id
     */
     public final void declareWinner(int winteam)
     {
        // finished is set before the winteam checks, so a no-winner or invalid call also blocks
        // any later call.
        synchronized(Main.stateLock) {
            //Prevent declaring winner twice in a game
            if(this.finished)
                return;
            this.finished = true;
            //-2 = no winner
            if((winteam >=0) || (winteam == -2)) {
                if(winteam == -2) {
                    if(!Main.gameMode.equals("STORYMODE")) {
                        Main.logToChatWindow("No winner!");
                        this.logSettings();
                    }
                    return;
                }
                String winners = "";
                for(int i = 0; i < Main.slots.length; i++) {
                    // In VSMODE a slot's teamIndex is compared directly. In BATTLEMODE it is first
                    // mapped through teamIds.
                    if(Main.slots[i].active && ((Main.gameMode.equals("VSMODE") && Main.slots[i].teamIndex == winteam) || (Main.gameMode.equals("BATTLEMODE") && Main.teamIds[Main.slots[i].teamIndex] == winteam))) {
                        if(!winners.equals(""))
                            winners += ", ";
                        String playerName;
                        // Slots below maxPlayers * 3 belong to rooms, three per room. i % 3 selects
                        // the entry in that room's playerNames. Higher slots are reported as "com".
                        if(i < Main.maxPlayers * 3) {
                            playerName = Main.rooms[Main.slots[i].roomIndex].playerNames[i % 3];
                        } else
                            playerName = "com";
                        winners += playerName + " - " + Main.slots[i].name +" (" + Main.slots[i].score + ")";
                    }
                }
                if(Main.gameMode.equals("VSMODE")) {
                    Main.logToChatWindow("Team " + (winteam+1) + " (" + winners + ") wins!");
                    this.logSettings();
                } else if(Main.gameMode.equals("BATTLEMODE")) {
                   String winteams = "";
                   // Lists every team that maps to winteam. For example, if teams 1 and 3 both map
                   // to it, the text is "Team 1, 3".
                   for(int i = 0; i < Main.defaultSlots; i++) {
                       if(Main.teamIds[i] == winteam)
                            if(winteams.equals("")) 
                                winteams += "Team "+(i+1);
                                                        
                            else 
                                winteams += ", " + (i+1);                        
                    }
                    Main.logToChatWindow(winteams + " (" + winners + ") wins!");
                    this.logSettings();
                }
            } else {
                Main.logToChatWindow("winteam is: " + winteam + ". Please contact Rowan and give as much info as possible on what happened.");
                this.logSettings();
            }
        }
     }
     
}
