package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle button click event
 */
final class ForwardEventThirdListener implements ActionListener
{
    private ChatServerWindow owner;


    ForwardEventThirdListener(ChatServerWindow chatServerWindow)
    {
        owner = chatServerWindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        // Hands the owning window and the event unchanged to the static
        // ChatServerWindow.submitSettings handler.
        ChatServerWindow.submitSettings(owner, actionevent);
    }
}
