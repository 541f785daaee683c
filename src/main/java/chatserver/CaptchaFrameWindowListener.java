package chatserver;

/**
 * Closing the captcha screen ends the program, as closing the IP detection screen does.
 */
final class CaptchaFrameWindowListener extends IpDetectFrameWindowListener {
}
