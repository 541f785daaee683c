/*
 * Acts only on a click on a link, ignoring hover enter and exit events, and passes the link's URL
 * to the desktop browser; any failure is dropped without a message.
 */
package chatserver;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the link of the outdated-version dialog in the browser.
 */
final class OutdatedLinkListener implements HyperlinkListener {

    @Override
    public final void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                Desktop.getDesktop().browse(event.getURL().toURI());
            } catch (Exception ignored) {
            }
        }
    }
}
