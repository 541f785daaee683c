/*
 * Action listener that passes each action event and its stored window to the static
 * ChatServerWindow.confirmClearLog method.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartActionForwarder
implements ActionListener {

    StartActionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.confirmClearLog(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
