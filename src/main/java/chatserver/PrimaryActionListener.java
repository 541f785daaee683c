/*
 * Reacts to any action event by calling applyRoomSettings on the window given at construction; the
 * event itself is never read.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle events related to room settings
 */
final class PrimaryActionListener implements ActionListener
{
    private ChatServerWindow owner;


    PrimaryActionListener(ChatServerWindow chatServerWindow)
    {
        owner = chatServerWindow;
    }


    @Override
    public final void actionPerformed(ActionEvent ae)
    {
        owner.applyRoomSettings();
    }
}
