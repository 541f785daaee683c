/*
 * Removes every [ and ] from inserted text before LimitedDocument applies its length cap, so the
 * cap counts only the kept characters; null is passed on unchanged.
 */
package chatserver;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Limited document that also drops square brackets.
 */
public class BracketSafeDocument extends LimitedDocument {

    public BracketSafeDocument(int max) {
        super(max);
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        super.insertString(offset, str == null ? null : str.replace("[", "").replace("]", ""), attr);
    }
}
