package chatserver;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*
 * File filter for room server logs (*.rslog)
 */
final class RoomLogFileFilterCopy extends FileFilter
{


	RoomLogFileFilterCopy(ChatServerWindow owner)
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
		// Same rule as RoomLogFileFilter: case-insensitive ".rslog" match, and directories always
		// pass for navigation.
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
