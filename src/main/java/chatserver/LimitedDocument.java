package chatserver;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field document that keeps at most max characters; typed or pasted text past the limit is
 * cut off.
 */
public class LimitedDocument extends PlainDocument {

    private final int max;

    public LimitedDocument(int max) {
        this.max = max;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }
        int room = max - getLength();
        if (room > 0) {
            super.insertString(offset, str.length() > room ? str.substring(0, room) : str, attr);
        }
    }
}
