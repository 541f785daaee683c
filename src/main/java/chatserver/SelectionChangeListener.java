package chatserver;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards list selection changes to the window.
 */
final class SelectionChangeListener implements ListSelectionListener
{
    private ChatServerWindow window;

    SelectionChangeListener(ChatServerWindow window)
    {
        this.window = window;
    }

    /**
     * Fires on every selection event, including ones still adjusting; nothing is filtered.
     */
    @Override
    public final void valueChanged(ListSelectionEvent event)
    {
        window.updateAdminButtons(event);
    }
}
