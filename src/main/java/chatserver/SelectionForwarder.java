package chatserver;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionForwarder
implements ListSelectionListener {

    /**
     * Forwards list selection changes to the window's temporary-ban button update.
     */
    SelectionForwarder(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        this.adaptee.updateTempBanButtons(e);
    }

    private ChatServerWindow adaptee;
}
