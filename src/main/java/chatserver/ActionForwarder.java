/*
 * Action listener that passes each action event, with the window it was built with, to the static
 * ChatServerWindow.removeTempAdmins method.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder
implements ActionListener {

    ActionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.removeTempAdmins(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
