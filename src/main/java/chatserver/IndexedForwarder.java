/*
 * Action listener bound to one fixed index. Each action calls the static ChatServerWindow.kickOut
 * with the stored window, the event and that index.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndexedForwarder
implements ActionListener {

    IndexedForwarder(ChatServerWindow adaptee, int index) {
        this.adaptee = adaptee;
        this.index = index;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ChatServerWindow.kickOut(this.adaptee, e, this.index);
    }

    private ChatServerWindow adaptee;
    private int index;
}
