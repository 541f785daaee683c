package chatserver;

/**
 * Pings PC i every second and counts the seconds since it last sent anything. Kicks it when it has
 * been idle longer than the AFK time-out, or when its latency is above the limit.
 */
public final class SlotTicker extends Thread {

    private int index;
    /** Seconds since PC index last sent a message other than a pong. */
    public volatile int idleSeconds = 0;

    public SlotTicker(int i) {
        this.index = i;
    }

    @Override
    public final void run() {
        while (true) {
            CommandThread.sleepMillis(1000);
            RoomInfo room = Main.rooms[index];
            if (!room.started) {
                continue;
            }
            idleSeconds++;
            room.lastPingTime = System.currentTimeMillis();
            room.controller.send("<ping></ping>");
            if (Main.afkLimit != -1 && idleSeconds >= Main.afkLimit * 60) {
                Main.logToChatWindow(room.name + " was kicked out after " + Main.afkLimit + " minutes AFK.");
                RoomServer.disconnect(index);
            } else if (Main.latencyLimit != -1 && room.smoothedRoundTrip - 1 > Main.latencyLimit) {
                Main.logToChatWindow(room.name + " was kicked out for a latency of " + (room.smoothedRoundTrip - 1) + ", above the limit of " + Main.latencyLimit + ".");
                RoomServer.disconnect(index);
            }
        }
    }
}
