package chatserver;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
 * File filter for room server logs (*.rslog)
 */
final class RoomLogFileFilter extends FileFilter
{


	RoomLogFileFilter(ChatServerWindow owner)
    {
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File file)
	{
		String filename = file.getName();
		// The extension check ignores case, so ".RSLOG" matches; directories always pass so the
		// chooser can still navigate.
		return (filename.toLowerCase().endsWith(".rslog") || file.isDirectory());
	}


	/*
	 * (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public final String getDescription()
	{
		return "Room Server Log (*.rslog)";
	}
}
