/*
 * Forwards each action event it receives to ServerFrame.clear on the frame given at construction.
 */
package chatserver;

final class ClearActionListener implements java.awt.event.ActionListener
{
    private ServerFrame parent;

    ClearActionListener(ServerFrame parent)
    {
        this.parent = parent;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent ae)
    {
        parent.clear(ae);
    }
}
