package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle button click event
 */
final class ForwardEventFourthListener implements ActionListener
{
    private ChatServerWindow owner;


    ForwardEventFourthListener(ChatServerWindow chatServerWindow)
    {
        owner = chatServerWindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Hands the owning window and the event unchanged to the static
        // ChatServerWindow.removeTempBans handler.
        ChatServerWindow.removeTempBans(owner, actionevent);
    }
}
