/*
 * Forwards each action event it receives to ServerFrame.cancel on the frame given at construction.
 */
package chatserver;

final class CancelActionListener implements java.awt.event.ActionListener
{
    private ServerFrame parent;

    CancelActionListener(ServerFrame parent)
    {
        this.parent = parent;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent ae)
    {
        parent.cancel(ae);
    }
}
