/*
 * List selection listener that passes each selection change event straight to the window's
 * updatePermBanButton method and keeps no state of its own.
 */
package chatserver;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionBroadcaster
implements ListSelectionListener {

    ListSelectionBroadcaster(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        this.adaptee.updatePermBanButton(e);
    }

    private ChatServerWindow adaptee;
}
