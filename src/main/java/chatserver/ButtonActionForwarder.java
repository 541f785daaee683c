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
        // Passes the button action through to ChatServerWindow, unchanged.
        ChatServerWindow.access$1400(this.adaptee, e);
    }

    private ChatServerWindow adaptee;
}
