package t094.client.gui.emoticonpane;

import java.awt.Color;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class EmoticonPane extends JTextPane {
	private static final long serialVersionUID = 1L;

	/**
	 * Appends the message to the chat panel
	 * 
	 * @param transmitter
	 * @param time
	 * @param message
	 * @param font
	 * @param color
	 * @param bold
	 * @param italic
	 * @param fontsize
	 */
	public void setMessage(String transmitter, long time, String message, String font, Color color, boolean bold,
			boolean italic, int fontsize) {
		appendStyledText(transmitter, time, message + "\n", font, color, bold, italic, fontsize);

		// Every call rescans the whole document for every code, so earlier messages are scanned
		// again; spans that already carry an icon are skipped, so nothing is replaced twice.
		setEmoticon(":-)", "emoticons/good.png");
		setEmoticon(":-(", "emoticons/bad.png");
		setEmoticon(";-)", "emoticons/blink.png");
		// ">:-(" contains ":-(", which is handled first, so its tail gets the bad icon and only
		// the leading ">" stays as text.
		setEmoticon(">:-(", "emoticons/evil.png");
		setEmoticon(":-D", "emoticons/smile.png");
		setEmoticon("=-O", "emoticons/O.png");
		setEmoticon("*?*", "emoticons/confused.png");
		setEmoticon("*shit*", "emoticons/shit.png");
	}

	/**
	 * Set user and time styled
	 * 
	 * @param msg
	 */
	private void setUserAndTime(String msg) {
		SimpleAttributeSet attri = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attri, "ARIAL");
		StyleConstants.setFontSize(attri, 10);
		StyleConstants.setForeground(attri, Color.BLUE);
		StyleConstants.setBold(attri, true);

		Document d = this.getDocument();
		try {
			d.insertString(d.getLength(), msg, attri);
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Appends the message styled to chat panel
	 * 
	 * @param transmitter
	 * @param time
	 * @param message
	 * @param font
	 * @param color
	 * @param bold
	 * @param italic
	 * @param fontsize
	 */
	private void appendStyledText(String transmitter, long time, String message, String font, Color color, boolean bold,
			boolean italic, int fontsize) {
		SimpleAttributeSet attri = new SimpleAttributeSet();
		StyleConstants.setFontFamily(attri, font);
		StyleConstants.setFontSize(attri, fontsize);
		StyleConstants.setForeground(attri, color);
		StyleConstants.setBold(attri, bold);
		StyleConstants.setItalic(attri, italic);

		Document d = this.getDocument();
		try {
			// The header is inserted before the message, and both go at the current end of the
			// document, so each line reads "[time] sender : message".
			setUserAndTime(getTime(time) + " " + transmitter + " : ");
			d.insertString(d.getLength(), message, attri);
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Set emoticon icon to given code
	 * 
	 * @param code
	 * @param emoticonsource
	 */
	private void setEmoticon(String code, String emoticonsource) {
		// Stays -1 when the code is not in the text, so the loop below never runs.
		int index = -1;

		StyledDocument styledDoc = this.getStyledDocument();
		try {
			// Matches are found in this snapshot. Removing and reinserting the same code keeps the
			// length, so the snapshot's offsets stay valid for the rest of the loop.
			String text = styledDoc.getText(0, this.getDocument().getLength());
			if (text.indexOf(code) != -1) {
				index = text.indexOf(code);
			}

			int start = 0;
			while (index > -1) {
				Element el = styledDoc.getCharacterElement(index);
				// An icon attribute means this match was replaced on an earlier call; it is left
				// as it is.
				if (StyleConstants.getIcon(el.getAttributes()) == null) {

					styledDoc.remove(index, code.length());

					SimpleAttributeSet attrs = new SimpleAttributeSet();

					// If the image resource is missing, the code is reinserted with empty
					// attributes, so it shows as plain text.
					URL url = getClass().getResource(emoticonsource);
					if (url != null)
						StyleConstants.setIcon(attrs, new ImageIcon(url));
					styledDoc.insertString(index, code, attrs);
				}

				// The search resumes after the match, so overlapping matches such as "*?*?*" only
				// give the first one.
				start = index + code.length();
				index = text.indexOf(code, start);
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Returns the timestamp for given milliseconds
	 * 
	 * @param time
	 * @return
	 */
	private String getTime(long time) {
		Date timestamp = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat();

		// The month name follows the default locale; the result looks like "[05 Mar 2024,
		// 14:07:09]".
		sdf.applyPattern("dd MMM yyyy, HH:mm:ss");

		return "[" + sdf.format(timestamp) + "]";
	}

}
