/*
 * Forwards each action event it receives to ServerFrame.submit on the frame given at construction.
 */
package chatserver;

final class SubmitActionListener implements java.awt.event.ActionListener
{
    private ServerFrame parent;

    SubmitActionListener(ServerFrame parent)
    {
        this.parent = parent;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent ae)
    {
        parent.submit(ae);
    }
}
