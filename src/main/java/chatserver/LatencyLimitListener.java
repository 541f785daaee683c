package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle events related to latency, specifies an upper limit to the latencies allowed within the room server
 */
final class LatencyLimitListener implements ActionListener
{
	private ChatServerWindow owner; 


	LatencyLimitListener(ChatServerWindow cw)
    {	
		owner = cw;
	}


	@Override
	public final void actionPerformed(ActionEvent ae)
	{	
		// Index 0 stores -1 to mean no limit; other items are parsed as integers.
		if(owner.latencyComboBox.getSelectedIndex() == 0)
		{	
			Main.latencyLimit = -1;	
		}
		else
		{ 
			Main.latencyLimit = Integer.parseInt(owner.latencyComboBox.getSelectedItem().toString());
		}
		if(Main.forumFlag)
		{	
			// A failed re-registration only logs a message; the local limit stays changed.
			try
			{	
				Main.registerRoom();	
			}
			catch(Exception e)
		    {	
				Main.logToChatWindow("------ There was an error at updating the latency limit in the room description. ------");
			}
		}
	}
}
