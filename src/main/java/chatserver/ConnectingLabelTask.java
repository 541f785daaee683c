package chatserver;

import java.util.TimerTask;

import javax.swing.JLabel;

/**
 * Shows in the info label how many PCs have joined, out of Main.playerLimit, while the server
 * thread runs, and that it stopped when it does not.
 */
final class ConnectingLabelTask extends TimerTask {

    private RoomServer server;
    private JLabel label;

    ConnectingLabelTask(RoomServer server, JLabel label) {
        this.server = server;
        this.label = label;
    }

    @Override
    public final void run() {
        boolean english = Main.language.equals("en");
        if (!server.isAlive()) {
            label.setText(english ? "Server stopped" : "伺服器已停止");
            return;
        }
        int joined = 0;
        for (int i = 0; i < Main.maxPlayers; i++) {
            if (Main.rooms[i].started) {
                joined++;
            }
        }
        label.setText((english ? "Joined PCs: " : "連線電腦: ") + joined + " / " + Main.playerLimit);
    }
}
