/*
 * Action listener that passes each action event and its stored window to the static
 * ChatServerWindow.exportLog method.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StopActionForwarder
implements ActionListener {

    StopActionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.exportLog(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
