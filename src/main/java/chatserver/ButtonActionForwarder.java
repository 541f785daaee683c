/*
 * Action listener that forwards each action event and its stored window to
 * ChatServerWindow.sendChatMessage, as MenuActionForwarder does.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionForwarder
implements ActionListener {

    ButtonActionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.sendChatMessage(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
