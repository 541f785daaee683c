/*
 * Rebuilds room admin flags from the admin lists whenever it receives an action event. It empties
 * and reloads the window's permanent admin model. Then, under Main.stateLock, it marks each room
 * index whose started room's name appears in either admin list of Main.chatWindow. A second pass
 * writes those marks into the rooms, messaging and logging only real changes.
 */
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
        adaptee.loadAdminList();

        //transfer to server
        boolean[] adminUpdate = new boolean[Main.maxPlayers];
        // One flag per room index, starting false. An index becomes true only when its room is
        // started and its name matches an admin entry.
        Arrays.fill(adminUpdate, false);
        // The lock is held over both the matching and the update pass, so both read the same room
        // state.
        synchronized(Main.stateLock) {
            // Marks a started room whose name equals a name in the temporary or permanent
            // admin list.
            for(int i = 0; i < Main.chatWindow.tempAdminList.getModel().getSize(); i++) {
                String adminName = Main.chatWindow.tempAdminList.getModel().getElementAt(i).toString();
                   for(int j = 0; j < Main.maxPlayers; j++) {
                       if(Main.rooms[j].started && adminName.equals(Main.rooms[j].name)) adminUpdate[j] = true;
                   }
            }
            // A name found in both lists sets the same flag again, so duplicate entries are
            // harmless.
            for(int i = 0; i < Main.chatWindow.permAdminList.getModel().getSize(); i++) {
                String adminName = Main.chatWindow.permAdminList.getModel().getElementAt(i).toString();
                    for(int j = 0; j < Main.maxPlayers; j++) {
                        if(Main.rooms[j].started && adminName.equals(Main.rooms[j].name)) adminUpdate[j] = true;
                    }
            }
        // A system message and a log line are sent only when the admin flag actually changes,
        // and every started row is refreshed.
        for(int i = 0; i < Main.maxPlayers; i++) {
            // Rooms that are not started are skipped, so their admin field is left as it was.
            if(Main.rooms[i].started) {
                if(adminUpdate[i]) {
                    if(!Main.rooms[i].admin) {
                        Main.rooms[i].controller.sendSystemMessage("You have been made admin.");
                        adaptee.appendLog(Main.rooms[i].name+" is now admin.",true);
                    }
                    Main.rooms[i].admin = true;                    
                }
                else {
                    if(Main.rooms[i].admin) { 
                    Main.rooms[i].controller.sendSystemMessage("You are no longer admin.");
                    adaptee.appendLog(Main.rooms[i].name+" is no longer admin.",true);
                    }
                    Main.rooms[i].admin = false;
                }
                // The row is refreshed even when the flag did not change.
                adaptee.refreshClientRow(i);
            }
        }
        }
    }

    /**
     * Window whose admin model is reloaded and whose log and client rows are updated.
     */
    private ChatServerWindow adaptee;
}
