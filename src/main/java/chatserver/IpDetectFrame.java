package chatserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * First screen. Once it is shown, its thread runs the version check, finds the local and the public
 * address, applies the region preset of the public address and hands over to the room setup screen.
 */
public final class IpDetectFrame extends JFrame {

    public IpDetectFrame() {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        add(new JLabel("Detecting IP address...", SwingConstants.CENTER));
        // Started once the frame is shown, so the hand-off to the setup screen always comes after it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent event) {
                new Thread(IpDetectFrame.this::detect, "IpDetect").start();
            }
        });
    }

    private void detect() {
        // Ends the program unless this release is listed.
        RoomInfo.checkVersion();
        try {
            Main.localIp = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            Main.logMessage("IpDetectFrame", "Local address unknown: " + e.getMessage());
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(Main.apiBaseUrl + "ip.php").openStream(), "UTF-8"))) {
            String line = reader.readLine();
            Main.publicIp = line == null ? "" : line.trim();
        } catch (Exception e) {
            Main.logMessage("IpDetectFrame", "Public address unknown: " + e.getMessage());
        }
        Main.applyRegionPreset(Main.publicIp);
        SwingUtilities.invokeLater(Main::showMainWindow);
    }
}
