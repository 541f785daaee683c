/*
 * Holds one room's state in public fields that the constructor fills with defaults. It also has
 * two static helpers. checkVersion reads a token list over the network and exits the program,
 * after deregistering, unless Main.releaseDate appears in it. stringWidth measures text width
 * without needing a Graphics object.
 */
package chatserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Shared per-room state. Fields are public and are read by CommandThread while it holds
 * Main.playerLock; roomState starts as "WAITROOM", the value that code compares against.
 */
public class RoomInfo {


   public String name;
   public String[] playerNames;
   /**
    * Thirty counters; the constructor sets the first three to 1 and the rest to 0.
    */
   public int[] counters;
	
	public String hostName;
	public String location;
	public boolean started;
	public boolean running;
	public boolean paused;
   public RoomClientHandler controller;
	public String roomState;
	public boolean locked;
	public int smoothedRoundTrip;
	public int maxPlayers;
	public int roundTrip;
	
	public boolean gameStarted;
	/**
	 * Initialised to -1 here and again in the constructor.
	 */
	public int selectedRoom = -1;
	public int selectedSlot = -1;
	/**
	 * names and timestamps are fixed at 500 entries each.
	 */
	public String[] names;
	public long[] timestamps;
	
	/**
	 * A fresh monitor per instance, created in the constructor.
	 */
	public Object lock;
   public long lastUpdateTime;
	public long lastPingTime;
   public boolean admin;
   public String label;
	
	// Exits the program unless the server lists this release as current.
	public static void checkVersion(){
		Object[] options = {"<html><body style=\"margin:0px 19px;\">Ok</body></html>"};
		try{
			// The system property rs.version can replace the default address, for example to point
			// the check elsewhere.
			URL url = new URL(System.getProperty("rs.version", "https://rs-updates.example/downloads/servers/RSversion.php"));
			URLConnection connection = url.openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Each line is split on whitespace, so a matching token may appear anywhere on any
				// line.
				String[] tokens = line.split("\\s+|\\r?\\n");
				for(int i = 0; i < tokens.length; i++){
					// The first exact, case-sensitive match closes the reader and returns, so the
					// program keeps running.
					if(tokens[i].equals(Main.releaseDate)){
						reader.close();
						return;
					}
				}
			
			}
			reader.close();
			// Reached only when no line held a match; OutdatedLinkListener handles clicks on the
			// pane's link.
			JEditorPane editorPane = new JEditorPane("text/html", "<html><body>Room Server v" + Main.versionNumber + Main.versionSuffix + " outdated!" + "<br />" + "Please check <a href=\"https://rs-updates.example/forum/showthread.php?tid=147\">Project Forum</a> for the newest version.</body></html>");
			editorPane.addHyperlinkListener(new OutdatedLinkListener());
			editorPane.setEditable(false);
			Color color1 = new Color(76, 0, 0);
			Color color2 = new Color(235, 176, 62);
			UIDefaults defaults = new UIDefaults();
			// Nimbus reads these overrides, while setBackground and setForeground cover other
			// look-and-feels.
			defaults.put("EditorPane[Enabled].backgroundPainter", color1);
			defaults.put("EditorPane[Enabled].foreground", color2);
			editorPane.putClientProperty("Nimbus.Overrides", defaults);
			editorPane.putClientProperty("Nimbus.Overrides.InheritDefaults", Boolean.TRUE);
			editorPane.setBackground(color1);
			editorPane.setForeground(color2);
			HTMLEditorKit kit = new HTMLEditorKit();
			// getStyleSheet returns the stylesheet that HTMLEditorKit instances share by default,
			// so the link colour rule also reaches the pane's own kit.
			StyleSheet styleSheet = kit.getStyleSheet();
			styleSheet.addRule("a {color:#FF9900;}");
			JOptionPane.showOptionDialog(
				null, 
				editorPane, 
				"Outdated Version", 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.ERROR_MESSAGE, 
				null, 
				options, 
				null
			);
			// After the dialog closes, the room is deregistered and the process exits with status
			// 0.
			Main.deregisterRoom();
			System.exit(0);
		}catch(Exception ex){
			JOptionPane.showOptionDialog(
				null, 
				"Could not connect to the server!\r\nPlease check your internet connection and try again.", 
				"Failed to connect", 
				JOptionPane.DEFAULT_OPTION, 
				JOptionPane.ERROR_MESSAGE, 
				null, 
				options, 
				null
			);
			Main.deregisterRoom();
			System.exit(0);
		}
	}
	
	public RoomInfo(){
      this.name = "";
      this.hostName = "";
      this.location = "";
      this.started = false;
      this.running = false;
      this.paused = false;
      this.locked = false;
      this.gameStarted = false;
      this.selectedRoom = -1;
      this.selectedSlot = -1;
      this.names = new String[500];
      this.timestamps = new long[500];
      this.admin = false;
      this.controller = null;
      this.roomState = "WAITROOM";
      this.smoothedRoundTrip = 0;
      this.maxPlayers = 0;
      this.roundTrip = 0;
      this.lastUpdateTime = 0;
      this.lastPingTime = 0;
      this.counters = new int[30];
      // The first three counters start at 1; the loop below sets the rest to 0.
      this.counters[0] = 1;
      this.counters[1] = 1;
      this.counters[2] = 1;
      for(int i = 3; i < this.counters.length; i++){
			this.counters[i] = 0;
		}
		this.playerNames = new String[3];
		this.playerNames[0] = "";
		this.playerNames[1] = "";
		this.playerNames[2] = "";
      this.lock = new Object();
	}
	
	/**
	 * Antialiasing and fractional metrics are both on, and the width is truncated to int, so 12.9
	 * becomes 12.
	 */
	public static int stringWidth(String str, Font font){
		// Measure with a standalone FontRenderContext instead of a Graphics object.
		AffineTransform affinetransform = new AffineTransform();
		FontRenderContext frc = new FontRenderContext(affinetransform,true,true);
		int stringWidth = (int)font.getStringBounds(str, frc).getWidth();
		return stringWidth;
	}
	

}
