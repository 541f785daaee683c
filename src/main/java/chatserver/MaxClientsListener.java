package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle events related to slot restrictions, specifies an upper limit to the number of clients allowed into a room server
 */
final class MaxClientsListener implements ActionListener
{
	private ChatServerWindow owner; 


	MaxClientsListener(ChatServerWindow owner)
    {	
		this.owner = owner;
	}


	@Override
	public final void actionPerformed(ActionEvent ae)
	{	
		// The selected text is kept in Main.playerLimitText and also parsed into playerLimit; non-numeric
		// text throws.
		Main.playerLimit = Integer.parseInt(Main.playerLimitText = owner.maxConnectionsComboBox.getSelectedItem().toString());
		Main.roomServer.broadcast("<maxclients><maxclients>" + Main.playerLimit + "</maxclients></maxclients>");
		if(Main.forumFlag)
		{	
			try
			{	
				// A failed room registration is only logged, so clients still receive the new
				// limit.
				Main.registerRoom();	
			}
			catch(Exception e)
		    {	
				Main.logToChatWindow("------ There was an error at updating the clients limit in the room description. ------");
			}
		}
	}
}
