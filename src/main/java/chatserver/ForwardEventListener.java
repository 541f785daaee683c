package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle button click event
 */
final class ForwardEventListener implements ActionListener
{
    private ChatServerWindow owner;


    ForwardEventListener(ChatServerWindow chatServerWindow)
    {
        owner = chatServerWindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Passes the owning window and the unchanged event to the static
        // ChatServerWindow.removePermBans handler.
        ChatServerWindow.removePermBans(owner, actionevent);
    }
}
