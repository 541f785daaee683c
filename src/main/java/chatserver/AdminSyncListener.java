package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

/**
 * 
 * Set the server admins
 * 
 */
class AdminSyncListener
 implements ActionListener
{

    AdminSyncListener(ChatServerWindow adaptee)
    {
        this.adaptee = adaptee;
    }

    @Override
    public final void actionPerformed(ActionEvent event)
    {   
        //refresh
        adaptee.permAdminModel.removeAllElements();
        // The permanent admin list is cleared and reloaded before matching, so removed names stop
        // counting.
        adaptee.loadAdminList();

        //transfer to server
        boolean[] adminUpdate = new boolean[Main.maxPlayers];
        Arrays.fill(adminUpdate, false);
        synchronized(Main.stateLock) {
            // Marks a started room whose lastMessage equals a name in the temporary or permanent
            // admin list.
            for(int i = 0; i < Main.chatWindow.tempAdminList.getModel().getSize(); i++) {
                String adminName = ((String)Main.chatWindow.tempAdminList.getModel().getElementAt(i)).toString();
                   for(int j = 0; j < Main.maxPlayers; j++) {
                       if(Main.rooms[j].started && adminName.equals(Main.rooms[j].lastMessage)) adminUpdate[j] = true;
                   }
            }
            for(int i = 0; i < Main.chatWindow.permAdminList.getModel().getSize(); i++) {
                String adminName = ((String)Main.chatWindow.permAdminList.getModel().getElementAt(i)).toString();
                    for(int j = 0; j < Main.maxPlayers; j++) {
                        if(Main.rooms[j].started && adminName.equals(Main.rooms[j].lastMessage)) adminUpdate[j] = true;
                    }
            }
        // connected acts as the admin flag here. A system message and a log line are sent only
        // when the flag actually changes, and every started row is refreshed.
        for(int i = 0; i < Main.maxPlayers; i++) {
            if(Main.rooms[i].started) {
                if(adminUpdate[i]) {
                    if(!Main.rooms[i].connected) {
                        Main.rooms[i].controller.sendSystemMessage("You have been made admin.");
                        adaptee.appendLog(Main.rooms[i].lastMessage+" is now admin.",true);
                    }
                    Main.rooms[i].connected = true;                    
                }
                else {
                    if(Main.rooms[i].connected) { 
                    Main.rooms[i].controller.sendSystemMessage("You are no longer admin.");
                    adaptee.appendLog(Main.rooms[i].lastMessage+" is no longer admin.",true);
                    }
                    Main.rooms[i].connected = false;
                }
                adaptee.refreshClientRow(i);
            }
        }
        }
    }

    private ChatServerWindow adaptee;
}
