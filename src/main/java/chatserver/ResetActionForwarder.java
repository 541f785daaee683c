/*
 * Action listener that hands each action event and its stored window to the static
 * ChatServerWindow.importLog method.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionForwarder
implements ActionListener {

    ResetActionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.importLog(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
