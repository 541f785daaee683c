/*
 * Answers every action event by calling applyRoomSettings on the stored window and ignores the
 * event, so it acts the same as PrimaryActionListener.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle events related to room settings
 */
final class SecondaryActionListener implements ActionListener
{
    private ChatServerWindow owner;


    SecondaryActionListener(ChatServerWindow chatserverwindow)
    {
        owner = chatserverwindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        owner.applyRoomSettings();
    }
}
