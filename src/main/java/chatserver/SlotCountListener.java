package chatserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Class to handle events of the AFK limit combo box, index 0 disables the limit
 */
final class SlotCountListener implements ActionListener
{
	private ChatServerWindow owner; 


	SlotCountListener(ChatServerWindow owner)
    {	
		this.owner = owner;
	}


	@Override
	public final void actionPerformed(ActionEvent ae)
	{	
		// Index 0 stores -1 to mean no limit; any other item must be integer text, or parsing
		// throws.
		if(owner.afkComboBox.getSelectedIndex() == 0)
		{
			Main.afkLimit = -1;
		}
		else
		{ 
			Main.afkLimit = Integer.parseInt(owner.afkComboBox.getSelectedItem().toString());
		}
	}
}
