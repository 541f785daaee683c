/*
 * Answers every action event by calling validatePassword on the window given at construction; no
 * event data is read or passed along.
 */
package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle events related to password settings
 */
final class TertiaryActionListener implements ActionListener
{
    private ChatServerWindow owner;


    TertiaryActionListener(ChatServerWindow chatserverwindow)
    {
        owner = chatserverwindow;
    }


    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        owner.validatePassword();
    }
}
