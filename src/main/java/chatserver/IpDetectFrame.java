package chatserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * First screen. Its thread runs the version check, finds the local and the public address, applies
 * the region preset of the public address and hands over to the room setup screen.
 */
public final class IpDetectFrame extends JFrame {

    public IpDetectFrame() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        add(new JLabel("Detecting IP address...", SwingConstants.CENTER));
        new Thread(this::detect, "IpDetect").start();
    }

    private void detect() {
        // Ends the program unless this release is listed.
        RoomInfo.checkVersion();
        try {
            Main.mapTitle = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            Main.logMessage("IpDetectFrame", "Local address unknown: " + e.getMessage());
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(Main.apiBaseUrl + "ip.php").openStream(), "UTF-8"))) {
            String line = reader.readLine();
            Main.mapName = line == null ? "" : line.trim();
        } catch (Exception e) {
            Main.logMessage("IpDetectFrame", "Public address unknown: " + e.getMessage());
        }
        Main.applyRegionPreset(Main.mapName);
        SwingUtilities.invokeLater(Main::showMainWindow);
    }
}
