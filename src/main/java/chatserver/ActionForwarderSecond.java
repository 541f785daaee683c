/*
 * Action listener that hands each action event and its stored window to the static
 * ChatServerWindow.adminPermanently method.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarderSecond
implements ActionListener {

    ActionForwarderSecond(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.adminPermanently(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
