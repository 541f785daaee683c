package chatserver;

/**
 * Closing the room setup screen ends the program, as closing the IP detection screen does.
 */
final class ServerFrameWindowListener extends IpDetectFrameWindowListener {
}
