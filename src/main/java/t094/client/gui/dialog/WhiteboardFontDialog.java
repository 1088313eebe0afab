/*
 * Modal dialog that places text on a whiteboard. It collects the text, limited by a TextLimiter
 * built with 60, along with a font family from the system's installed fonts and a size from 8 to
 * 47 points. Enter in the text field or the paste button runs pasteText, which sets the font and
 * text on the Whiteboard, calls drawText with the position from setPosition and hides the dialog.
 * setPosition must be called before pasting.
 */
package t094.client.gui.dialog;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import t094.client.gui.TextLimiter;
import t094.client.model.Client;
import t094.client.model.whiteboard.Whiteboard;

public class WhiteboardFontDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private static final int FONTSIZE_MIN = 8;
	/**
	 * An exclusive upper bound. The size list runs from 8 to 47, giving 40 entries, and 48 is
	 * never offered.
	 */
	private static final int FONTSIZE_MAX = 48;
	private static final int TEXTSIZE_MAX = 60;
	private Whiteboard wb;
	/**
	 * Stays null until setPosition is called, and pasteText passes it to drawText as it is.
	 */
	private Point position;
	JLabel lblText;
	JLabel lblFont;
	JTextField inputText;
	JComboBox comboBoxFont;
	JComboBox comboBoxFontSize;
	JButton btnPaste;
	JButton btnAbort;
	/**
	 * The same array backs the font combo box, so a combo index is also an index into this array.
	 */
	String fontListNames[];
	/**
	 * Parallel to the "pt" labels in the size combo box. Index 0 holds 8 and is shown as "8pt",
	 * and index 39 holds 47.
	 */
	int sizes[];

	public WhiteboardFontDialog(Whiteboard wb)
	{
		this.wb = wb;

		setModal(true);
		setVisible(false);
		setResizable(false);

		this.requestFocus();

		setTitle(Client.getBUNDLE().getString("whiteboardFontDialog.titel.text"));

		setBounds(220, 410, 300, 140);
		// Absolute layout. Every component is placed by its own setBounds call.
		getContentPane().setLayout(null);

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		fontListNames = ge.getAvailableFontFamilyNames();

		lblText = new JLabel(Client.getBUNDLE().getString("whiteboardFontDialog.lblText.text"));
		lblText.setBounds(10, 10, 50, 20);
		getContentPane().add(lblText);

		lblFont = new JLabel(Client.getBUNDLE().getString("whiteboardFontDialog.lblFont.text"));
		lblFont.setBounds(10, 40, 50, 20);
		getContentPane().add(lblFont);

		inputText = new JTextField();
		inputText.setBounds(60, 10, 221, 20);
		inputText.setDocument(new TextLimiter(TEXTSIZE_MAX));

		inputText.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				// Enter is handled on key release and pastes exactly as the paste button does.
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
					pasteText();
			}
		});

		inputText.requestFocusInWindow();

		getContentPane().add(inputText);

		comboBoxFont = new JComboBox();
		comboBoxFont.setBounds(60, 40, 140, 20);
		comboBoxFont.setModel(new DefaultComboBoxModel(fontListNames));
		getContentPane().add(comboBoxFont);

		comboBoxFontSize = new JComboBox();
		comboBoxFontSize.setBounds(210, 40, 70, 20);
		// 48 - 8 gives 40 slots. The counter c fills them in order while i runs from 8 to 47.
		String fontsizes[] = new String[FONTSIZE_MAX - FONTSIZE_MIN];
		int c = 0;
		sizes = new int[FONTSIZE_MAX - FONTSIZE_MIN];
		for (int i = FONTSIZE_MIN; i < FONTSIZE_MAX; i++)
		{
			sizes[c] = i;
			fontsizes[c++] = i + "pt";
		}
		comboBoxFontSize.setModel(new DefaultComboBoxModel(fontsizes));
		getContentPane().add(comboBoxFontSize);

		btnPaste = new JButton(Client.getBUNDLE().getString("whiteboardFontDialog.btnPaste.text"));
		btnPaste.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				pasteText();
			}
		});
		btnPaste.setBounds(30, 75, 120, 25);
		getContentPane().add(btnPaste);

		btnAbort = new JButton(Client.getBUNDLE().getString("whiteboardFontDialog.btnAbort.text"));
		btnAbort.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Abort only hides the dialog. The whiteboard is untouched and the typed text
				// stays for the next showing.
				WhiteboardFontDialog.this.setVisible(false);

			}
		});
		btnAbort.setBounds(160, 75, 100, 25);
		getContentPane().add(btnAbort);
	}

	/**
	 * Setzt die Position des Textes auf der Tafel.
	 * 
	 * @param p
	 *            die Position
	 */
	public void setPosition(Point p)
	{
		position = p;
	}

	/**
	 * Maps the two combo indices to a family name and a point size. A DefaultComboBoxModel built
	 * from a non-empty array selects its first item, so by default the text uses the first
	 * installed family at 8 points. With no selection the index is -1 and the array lookup throws.
	 */
	private void pasteText()
	{
		int selectedFont = comboBoxFont.getSelectedIndex();
		int selectedSize = comboBoxFontSize.getSelectedIndex();

		String fontname = fontListNames[selectedFont];

		// Font and text are set on the whiteboard first, and then drawText is called with the
		// stored position.
		wb.setFont(new Font(fontname, Font.PLAIN, sizes[selectedSize]));
		wb.setText(inputText.getText());
		wb.drawText(position);
		this.setVisible(false);
	}
}
