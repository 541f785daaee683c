/*
 * Action listener that forwards each action event and its stored window to
 * ChatServerWindow.sendChatMessage, as ButtonActionForwarder does.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MenuActionForwarder
implements ActionListener {

    MenuActionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.sendChatMessage(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
