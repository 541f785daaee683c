/*
 * Runs an endless background loop that applies delayed menu commands and announces when a fight
 * has started everywhere. The public statics commandPending and pendingCommand are only read and
 * cleared in this class. While a command is pending, each pass lowers countdown, and when it
 * reaches zero the command is applied if Main.menuState, gameMode or fightActive fit it. Applying
 * it changes Main's shared fields and then sends the new state through RoomServer and the parent.
 * The same pass also watches Main.awaitingAllStarted, which resetPlayerFlags re-arms whenever a
 * fight begins.
 */
package chatserver;

/**
 * Polls every 100 ms. Locks are taken in the order stateLock, playerLock, slotLock. Other code
 * that takes more than one of them must use the same order to avoid deadlock.
 */
public final class CommandThread extends Thread{
	/**
	 * The parent supplies the instance sends used here: sendRandomPick, sendSlotUpdate and
	 * sendStartCount.
	 */
	private RoomServer parent;
	public static boolean commandPending = false;
	/**
	 * Lowered once per pass while a command is pending. Each such pass sleeps about 100 + 400 ms,
	 * so starting from 6 the command is applied on the sixth pass, roughly 6 x 100 + 5 x 400 =
	 * 2600 ms after it is set.
	 */
	public static int countdown = 6;
	/**
	 * The value countdown is restored to after a command runs, so changing it changes the delay of
	 * later commands.
	 */
	public static int countdownReset = 6;
	public static String pendingCommand = "";

	public CommandThread(RoomServer parent) {
		this.parent = parent;
	}

	@Override
	public final void run(){
		while(true){
			sleepMillis(100);
			// Stays 0 when no command is pending, so idle passes repeat about every 100 ms.
			int pause = 0;
			synchronized(Main.stateLock){
				synchronized(Main.playerLock){	
					// Once every started room outside the wait room has reported, announce that all have started.
					if(Main.awaitingAllStarted){
						// Cleared first and set again if any room still has to report, so the
						// broadcast happens on the first pass that finds none outstanding.
						Main.awaitingAllStarted = false;
						for(int i = 0; i < Main.rooms.length; i++){
							// A room marked gameStarted has already reported.
							if(Main.rooms[i].started && !Main.rooms[i].gameStarted && !Main.rooms[i].roomState.equals("WAITROOM")){
								Main.awaitingAllStarted = true;
							}
						}
						if(!Main.awaitingAllStarted){
							for(int i = 0; i < Main.rooms.length; i++){
								// Rooms without a controller are skipped.
								if(Main.rooms[i].controller != null){
									Main.rooms[i].controller.sendStartCount();
								}
							}
							parent.sendRandomPick();
							RoomServer.broadcast("<allstartedgame></allstartedgame>");
						}
					}
					
					
					
					if(commandPending){
						countdown--;
						if(countdown <= 0){	
							// slotLock is taken last, inside playerLock, to keep the documented
							// lock order.
							synchronized(Main.slotLock){						
								// Each branch also checks the current menu, so a command that does
								// not fit the present state changes nothing.
								if(pendingCommand.equals("clickvs") && Main.menuState.equals("WAITROOM")){
									// Go to character menu.
									Main.logToChatWindow("------" + "Enter 'Character Selection menu' for VS mode" + "------");
									Main.gameMode = "VSMODE";
									Main.menuState = "CHARMENU";
									Main.fightActive = false;
									Main.previousMenu = "WAITROOM";
									
									Main.lockCode = 1111;
									Main.noLimit = -1;
																	
									// Random pick.
									if(Main.nextMap.equals("random")){
										// The index falls in [0, mapIds.length), so mapIds must
										// not be empty.
										Main.currentMap = Main.mapIds[Main.random.nextInt(Main.mapIds.length)];
										Main.randomBackground = true;
									} 
									else{
										Main.currentMap = Main.nextMap;
										Main.randomBackground = false;
									}
									// Every transition sends in this order: full state, slot
									// update, score, then status.
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								} 
								else if(pendingCommand.equals("clickstory") && Main.menuState.equals("WAITROOM")){
									// Go to story menu.
									Main.logToChatWindow("------" + "Enter 'Story menu' for Story mode" + "------");
									Main.gameMode = "STORYMODE";
									Main.menuState = "STORYMENU";
									Main.fightActive = false;
									Main.previousMenu = "WAITROOM";
									
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clickbattle") && Main.menuState.equals("WAITROOM")){
									// Go to battle setting menu.
									Main.logToChatWindow("------" + "Enter 'Battle Setting menu' for Battle mode" + "------");
									Main.gameMode = "BATTLEMODE";
									Main.menuState = "BATTLESETTINGMENU";
									Main.fightActive = false;
									Main.previousMenu = "WAITROOM";
									
									Main.lockCode = 1111;
									Main.noLimit = -1;
									// The four-slot setting is what the character fix-up under
									// "clicknext" uses as its modulo.
									Main.defaultSlots = 4;
									Main.currentMap = "battle4";
									Main.randomBackground = false;
									
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clicknext") && Main.menuState.equals("BATTLESETTINGMENU")){
									// Go to character menu.
									Main.logToChatWindow("------" + "Enter 'Character Selection menu' for Battle mode" + "------");
									Main.menuState = "CHARMENU";
									Main.fightActive = false;
									Main.previousMenu = "BATTLESETTINGMENU";
									// Rectify characters in case of mode and setting changes.
									for(int i = 0; i < 24; i++){
										if(Main.slots[i].active && Main.slots[i].character >= Main.defaultSlots){
											Main.slots[i].character = Main.slots[i].character % Main.defaultSlots;
										}
										if(i < 23 && Main.slots[i].team >= 0){
											for(int j = i+1; j < 24; j++){
												if(Main.slots[j].active && 
													Main.slots[j].team >= 0 && 
													Main.slots[j].side == Main.slots[i].side){
													Main.slots[j].character = Main.slots[i].character;
												}
											}
										}
									}
									
									
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clicknext") && Main.menuState.equals("STORYMENU")){
									// Go to character menu.
									Main.logToChatWindow("------" + "Enter 'Character Selection menu' for Story mode" + "------");
									Main.menuState = "CHARMENU";
									Main.fightActive = false;
									Main.previousMenu = "STORYMENU";
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clicknext") && Main.menuState.equals("CHARMENU")  && Main.gameMode.equals("VSMODE")){
									// Go to game settings menu.
									Main.logToChatWindow("------" + "Enter 'Game Setting menu' for VS mode" + "------");
									Main.menuState = "GAMESETTINGMENU";
									Main.fightActive = false;
									Main.previousMenu = "CHARMENU";
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									// randomBackground was set on entering VS mode when nextMap
									// was "random", so a new map is drawn on each entry to this
									// menu. mapIds and mapNames are read as parallel arrays to log
									// the map's display name.
									if(Main.randomBackground){
										Main.pickRandomMap();
										for(int i = 0; i < Main.mapIds.length; i++){
											if(Main.currentMap.equals(Main.mapIds[i])) {
												Main.logToChatWindow("'Background' changed to '" + Main.mapNames[i] + "'.");
												break;
											}
										}
									}
									if(Main.musicOn) Main.pickRandomMusic();	
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clicknext") && Main.menuState.equals("CHARMENU")  && Main.gameMode.equals("STORYMODE")){
									// Start Story Mode.
									resetPlayerFlags();
									// resetPlayerFlags clears every room's gameStarted and re-arms
									// awaitingAllStarted. The all-started broadcast then fires
									// again once the rooms report this fight.
									Main.logToChatWindow("------" + "Start Fight!" + " (Story Mode)" + "------");
									Main.menuState = "FIGHTING";
									Main.fightActive = true;
									Main.previousMenu = "CHARMENU";
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									
									// The game is reset before the first tick, so the fight starts
									// from fresh state.
									RoomServer.resetGame();
									RoomServer.tick();

									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clicknext") && Main.menuState.equals("CHARMENU")  && Main.gameMode.equals("BATTLEMODE")){
									// Start Battle Mode.
									resetPlayerFlags();
									Main.logToChatWindow("------" + "Start Fight!" + " (Battle Mode)" + "------");
									Main.menuState = "FIGHTING";
									Main.fightActive = true;
									Main.previousMenu = "CHARMENU";
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									
									RoomServer.resetGame();
									RoomServer.tick();

									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("clickfight") && Main.menuState.equals("GAMESETTINGMENU")){
									// Start VS Mode.
									resetPlayerFlags();
									Main.logToChatWindow("------" + "Start Fight!" + " (VS Mode)" + "------");
									Main.menuState = "FIGHTING";
									Main.fightActive = true;
									Main.previousMenu = "GAMESETTINGMENU";
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									
									RoomServer.resetGame();
									RoomServer.tick();

									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								}
								else if(pendingCommand.equals("quitgame") && Main.fightActive){
									// If gameMode matches none of the three modes, the menu is
									// left as it was, but the resets and sends below still run.
									if(Main.gameMode.equals("VSMODE")){
										// Go to character menu.
										Main.logToChatWindow("------" + "Quit to 'Character Selection Menu'" + "------");
										Main.menuState = "CHARMENU";
										Main.fightActive = false;
										Main.previousMenu = "FIGHTING";
									} else if (Main.gameMode.equals("STORYMODE")){
										// Go to Story menu.
										Main.logToChatWindow("------" + "Quit to 'Story Menu'" + "------");
										Main.menuState = "STORYMENU";
										Main.fightActive = false;
										Main.previousMenu = "FIGHTING";
									} else if (Main.gameMode.equals("BATTLEMODE")){
										// Go to battle setting menu.
										Main.logToChatWindow("------" + "Quit to 'Battle Setting Menu'" + "------");
										Main.menuState = "BATTLESETTINGMENU";
										Main.fightActive = false;
										Main.previousMenu = "FIGHTING";
									}
									
									RoomServer.resetGame();
									RoomServer.sendStatus();
									RoomServer.sendToAll(-1, -1);
									parent.sendSlotUpdate(1);
									RoomServer.resetGame();
									RoomServer.sendScore(-1);
									RoomServer.sendStatus();
								} 
								else if(pendingCommand.equals("restartgame") && Main.fightActive){
									// Restart only if no started room has gone back to the wait room.
									boolean allGameOver = true;
									// Bounded by Main.maxPlayers, so maxPlayers must not exceed
									// rooms.length.
									for(int i = 0; i < Main.maxPlayers; i++) {
										// A started room that is back in the wait room sends the
										// whole session to the quit path in the else branch.
										if(Main.rooms[i].started && Main.rooms[i].roomState.equals("WAITROOM")){
											allGameOver = false;
											break;
										}
									}
									if(allGameOver){
										resetPlayerFlags();
										Main.logToChatWindow("------" + "Restart Game" + "------");
										RoomServer.resetGame();
										RoomServer.broadcast("<restartgame></restartgame>");
										RoomServer.sendToAll(-1, -1);
										parent.sendSlotUpdate(1);
										RoomServer.resetGame();
										RoomServer.tick();

										RoomServer.sendScore(-1);
										RoomServer.broadcast("<restartgame></restartgame>");

										// Here the map is not re-drawn; only the current
										// background's name is logged again.
										if(Main.randomBackground && Main.gameMode.equals("VSMODE")){
											for(int i = 0; i < Main.mapIds.length; i++){
												if(Main.currentMap.equals(Main.mapIds[i])) {
													Main.logToChatWindow("'Background' changed to '" + Main.mapNames[i] + "'.");
													break;
												}
											}
										}
									} else {
										if(Main.gameMode.equals("VSMODE")){
											// Go to character menu.
											Main.logToChatWindow("------" + "Quit to 'Character Selection Menu'" + "------");
											Main.menuState = "CHARMENU";
											Main.fightActive = false;
											Main.previousMenu = "FIGHTING";
										} else if (Main.gameMode.equals("STORYMODE")){
											// Go to Story menu.
											Main.logToChatWindow("------" + "Quit to 'Story Menu'" + "------");
											Main.menuState = "STORYMENU";
											Main.fightActive = false;
											Main.previousMenu = "FIGHTING";
										} else if (Main.gameMode.equals("BATTLEMODE")){
											// Go to battle setting menu.
											Main.logToChatWindow("------" + "Quit to 'Battle Setting Menu'" + "------");
											Main.menuState = "BATTLESETTINGMENU";
											Main.fightActive = false;
											Main.previousMenu = "FIGHTING";
										}
										RoomServer.resetGame();
										RoomServer.sendStatus();
										RoomServer.sendToAll(-1, -1);
										parent.sendSlotUpdate(1);
										RoomServer.resetGame();
										RoomServer.sendScore(-1);
										RoomServer.sendStatus();
									}
								}
								else if(pendingCommand.equals("nextstage") && Main.fightActive){
									// Continue only if no started room has gone back to the wait room.
									boolean allGameOver = true;
									for(int i = 0; i < Main.maxPlayers; i++) {
										if(Main.rooms[i].started && Main.rooms[i].roomState.equals("WAITROOM")){
											allGameOver = false;
											break;
										}
									}
									if(allGameOver){
										resetPlayerFlags();
										Main.logToChatWindow("------" + "Next Stage" + "------");
										// Capped at 6, so a "nextstage" at stage 6 replays stage
										// 6.
										if(Main.storyStage < 6){
											Main.storyStage++;
										}
										RoomServer.sendToAll(-1, -1);
										parent.sendSlotUpdate(1);
										RoomServer.resetGame();
										RoomServer.tick();

										RoomServer.sendScore(-1);
										RoomServer.broadcast("<nextstage></nextstage>");
									} else {
										// Go to Story menu.
										Main.logToChatWindow("------" + "Quit to 'Story Menu'" + "------");
										Main.menuState = "STORYMENU";
										Main.fightActive = false;
										Main.previousMenu = "FIGHTING";
										RoomServer.resetGame();
										RoomServer.sendStatus();
										RoomServer.sendToAll(-1, -1);
										parent.sendSlotUpdate(1);
										RoomServer.resetGame();
										RoomServer.sendScore(-1);
										RoomServer.sendStatus();
									}
								}
								// Sent once the countdown has expired, whether or not a branch
								// matched.
								parent.sendStartCount();
							}
							// Reset whether or not a branch matched, so a new request must set
							// commandPending again.
							countdown = countdownReset;
							commandPending = false;	
							
						} else {
							synchronized(Main.slotLock){		
								// Each counting pass before expiry also sends the start count,
								// under slotLock as the lock order requires.
								parent.sendStartCount();
							}
						}	
						// The extra 400 ms applies to every pass with a pending command, including
						// the pass that applies it.
						pause = 400;
					}
				}
			}
			// The pass's pause is taken after both locks are released.
			sleepMillis(pause);
		}
	}
	
	/**
	 * Setting awaitingAllStarted true makes the run loop wait again until all started rooms report.
	 */
	private static void resetPlayerFlags(){
		for(int i = 0; i < Main.rooms.length; i++){
			Main.rooms[i].gameStarted = false;
		}
		Main.awaitingAllStarted = true;
	}
	
	/**
	 * An interrupt ends the sleep early and is swallowed, so the caller simply carries on.
	 */
	static void sleepMillis(int ms){
		try{
			Thread.sleep(ms);
		} catch(Exception ex) {
		}
	}
}
