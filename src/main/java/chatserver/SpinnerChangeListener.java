/*
 * Copies the countdown spinner's value into both CommandThread.countdown and countdownReset on
 * each change. Both fields then hold the same number, cast to Integer.
 */
package chatserver;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SpinnerChangeListener
implements ChangeListener {

    SpinnerChangeListener(ChatServerWindow adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        CommandThread.countdown = (Integer) this.adaptee.countdownSpinner.getValue();
        CommandThread.countdownReset = (Integer) this.adaptee.countdownSpinner.getValue();
    }

    private ChatServerWindow adaptee;
}
