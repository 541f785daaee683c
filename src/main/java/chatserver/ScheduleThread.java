package chatserver;

/**
 * Runs RoomServer.tick every second: smooths the latencies and sends the room list.
 */
public final class ScheduleThread extends Thread {

    @Override
    public final void run() {
        while (true) {
            CommandThread.sleepMillis(1000);
            synchronized (Main.stateLock) {
                RoomServer.tick();
            }
        }
    }
}
