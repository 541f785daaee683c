package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle button click event
 */
final class ForwardEventFifthListener implements ActionListener
{
    private ChatServerWindow owner;


    ForwardEventFifthListener(ChatServerWindow chatServerWindow)
    {
        owner = chatServerWindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Hands the owning window and the event unchanged to the static
        // ChatServerWindow.banPermanently handler.
        ChatServerWindow.banPermanently(owner, actionevent);
    }
}
