/*
 * Change listener that checks, after each change, whether the tab at index 0 is selected. If it
 * is, it requests focus for the window's chat input field.
 */
package chatserver;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabFocusListener
implements ChangeListener {

    TabFocusListener(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if(this.adaptee.tabbedPane.getSelectedIndex() == 0) {
            this.adaptee.chatInputField.requestFocusInWindow();
        }
    }

    private ChatServerWindow adaptee;
}
