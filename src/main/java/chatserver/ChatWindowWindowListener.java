package chatserver;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

/**
 * Closing the chat server window asks first; Yes takes the room off the forum and ends the program.
 */
final class ChatWindowWindowListener extends WindowAdapter {

    @Override
    public final void windowClosing(WindowEvent event) {
        Object[] texts;
        String message;
        String title;
        if (Main.language.equals("en")) {
            texts = new Object[]{"<html><body style=\"margin:0px 19px;\">Yes</body></html>", "<html><body style=\"color:rgb(0,0,0);margin:0px 20px;\">No</body></html>"};
            message = "Are you sure that you want to close the room server?";
            title = "Close room server?";
        } else {
            texts = new Object[]{"<html><body style=\"margin:0px 19px;\">是</body></html>", "<html><body style=\"color:rgb(0,0,0);margin:0px 19px;\">否</body></html>"};
            message = "確定關閉房間伺服器？";
            title = "關閉伺服器?";
        }
        // The default button is No, as in the clear-log dialog.
        if (JOptionPane.showOptionDialog(event.getWindow(), message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, texts, texts[1]) == JOptionPane.YES_OPTION) {
            Main.deregisterRoom();
            System.exit(0);
        }
    }
}
