/*
 * Mouse adapter that reacts only to presses, passing each one and its stored window to
 * ChatServerWindow.openHelp.
 */
package chatserver;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MousePressForwarder
extends MouseAdapter {

    MousePressForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        ChatServerWindow.openHelp(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
