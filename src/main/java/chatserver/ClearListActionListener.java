package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Clears the list model of the window and reloads it.
 */
final class ClearListActionListener implements ActionListener
{
    private ChatServerWindow window;

    ClearListActionListener(ChatServerWindow window)
    {
        this.window = window;
    }

    /**
     * Empties the model first so the reload does not append duplicates.
     */
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        window.permBanModel.removeAllElements();
        window.loadBanList();
    }
}
