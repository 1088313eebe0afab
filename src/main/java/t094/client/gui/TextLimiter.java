package t094.client.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document that accepts at most a fixed number of characters; input that would go past the limit
 * is dropped as a whole.
 */
public class TextLimiter extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private int limit;

	public TextLimiter(int limit) {
		this.limit = limit;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (str != null && getLength() + str.length() <= limit) {
			super.insertString(offset, str, attr);
		}
	}
}
