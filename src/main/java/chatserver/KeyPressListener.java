/*
 * Forwards every key press on the listened component to ServerFrame.handleKeyPress on its frame.
 */
package chatserver;

final class KeyPressListener extends java.awt.event.KeyAdapter
{
    private ServerFrame parent;

    KeyPressListener(ServerFrame parent)
    {
        this.parent = parent;
    }

    @Override
    public final void keyPressed(java.awt.event.KeyEvent ke)
    {
        parent.handleKeyPress(ke);
    }
}
