package chatserver;

/**
 * Keeps the list of joined PCs current, and while the room is listed on the forum registers it
 * again every five minutes so the listing stays alive.
 */
public final class PlayerMonitor extends Thread {

    static final long RENEW_MILLIS = 5 * 60 * 1000L;
    /** Names of the joined PCs, comma separated. */
    static volatile String playerList = "";
    /** When the room was last registered, 0 before the first time. */
    static volatile long registeredAt = 0L;

    static void onRoomRegistered() {
        registeredAt = System.currentTimeMillis();
    }

    @Override
    public final void run() {
        while (true) {
            CommandThread.sleepMillis(1000);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < Main.maxPlayers; i++) {
                if (Main.rooms[i].started) {
                    names.append(names.length() == 0 ? "" : ",").append(Main.rooms[i].name);
                }
            }
            playerList = names.toString();
            long now = System.currentTimeMillis();
            if (Main.forumFlag && registeredAt != 0L && !Main.roomKey.equals("") && now - registeredAt >= RENEW_MILLIS) {
                // Counted from this try, so a failure is tried again after the next interval.
                registeredAt = now;
                try {
                    Main.registerRoom();
                } catch (Exception e) {
                    Main.logToChatWindow("------ There was an error at renewing the room listing. ------");
                }
            }
        }
    }
}
