package chatserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window ends the program, taking the room off the forum first.
 */
class IpDetectFrameWindowListener extends WindowAdapter {

    @Override
    public void windowClosing(WindowEvent event) {
        Main.deregisterRoom();
        System.exit(0);
    }
}
