package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to the window.
 */
final class WindowActionListener implements ActionListener
{
    private ChatServerWindow window;

    WindowActionListener(ChatServerWindow window)
    {
        this.window = window;
    }

    /**
     * Passes every event on unchanged, whatever its source or command.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        ChatServerWindow.removePermAdmins(window, event);
    }
}
