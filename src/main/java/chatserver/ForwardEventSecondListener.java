package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle button click event
 */
final class ForwardEventSecondListener implements ActionListener
{
    private ChatServerWindow owner;


    ForwardEventSecondListener(ChatServerWindow chatServerWindow)
    {
        owner = chatServerWindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Hands the owning window and the event unchanged to the static
        // ChatServerWindow.togglePasswordField handler.
        ChatServerWindow.togglePasswordField(owner, actionevent);
    }
}
