/*
 * Reads the frame's port field into Main.serverPort and, for ports 1 to 65533, fills the next-port
 * field with that port plus one.
 */
package chatserver;

// Automatically increment port number.
final class IncrementListener implements java.awt.event.ActionListener
{
    private ServerFrame parent;

    IncrementListener(ServerFrame parent)
    {
        this.parent = parent;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent ae)
    {
        try
        {
            Main.serverPort = Integer.parseInt(parent.portField.getText());
            // A parse failure leaves Main.serverPort unchanged, but an out-of-range number is
            // still stored; only the next-port field is skipped.
            if (Main.serverPort > 0 && Main.serverPort <= 65533) {parent.nextPortField.setText("" + (Main.serverPort+1));}
        }catch (Exception ex)
        {
            // Parse error, invalid port number.
        }
    }
}
