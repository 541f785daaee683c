/*
 * Action listener bound to one fixed index. Each action calls the window's onServerBanRequest with
 * that index and ignores the event.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndexedClientAction
implements ActionListener {

    IndexedClientAction(ChatServerWindow adaptee, int index) {
        this.adaptee = adaptee;
        this.index = index;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
       adaptee.onServerBanRequest(index);
    }

    private ChatServerWindow adaptee;
    private int index;
}
