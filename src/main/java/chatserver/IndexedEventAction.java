/*
 * Action listener bound to one fixed index. Each action passes both the event and that index to
 * the window's toggleAdmin method.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndexedEventAction
implements ActionListener {

    IndexedEventAction(ChatServerWindow adaptee, int index) {
        this.adaptee = adaptee;
        this.index = index;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        adaptee.toggleAdmin(event, index);
    }

    private ChatServerWindow adaptee;
    private int index;
}
