/*
 * Shows a fixed-size window that translates up to the input area's text between five languages.
 * The two combo boxes share one list of names, and a box's selected index picks the matching entry
 * of LANGUAGES, where index 0 means no choice. The button calls translate(), which passes the text
 * and both languages to the Google translate library and puts the result into the read-only output
 * area. Closing the window hides it and resets both boxes to index 0, while the texts are kept.
 */
package t094.client.gui.frame;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;

import t094.client.gui.HelpButton;
import t094.client.gui.TextLimiter;
import t094.client.gui.dialog.ErrorDialogs;
import t094.client.model.Client;
import t094.client.properties.ClientProperties;

public class Translator extends JFrame {

	private static final long serialVersionUID = 1L;
	private JTextArea inputText;
	private JTextArea outputText;
	private JComboBox languageBoxInput;
	private JComboBox languageBoxOutput;
	// Index 0 is the "choose a language" entry of the combo boxes
	private static final Language[] LANGUAGES = new Language[] { null,
			Language.ENGLISH, Language.FRENCH, Language.SPANISH,
			Language.GERMAN, Language.RUSSIAN };
	private JMenuBar menuBar;
	private HelpButton btnHelp;

	/**
	 * Create the frame.
	 */
	public Translator() {
		setResizable(false);
		setTitle(Client.getBUNDLE().getString("Translator.Title.text"));
		// Resetting the boxes means the next time the window is shown, both start at "choose", so
		// translate() does nothing until both languages are picked again.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				languageBoxInput.setSelectedIndex(0);
				languageBoxOutput.setSelectedIndex(0);
			}
		});
		// Sets the referrer that the library sends with its requests, once, before any translate()
		// call.
		Translate.setHttpReferrer("http://code.google.com/p/i18n-translator/");
		setBounds(100, 100, 453, 468);

		outputText = new JTextArea();
		outputText.setLineWrap(true);
		outputText.setBorder(UIManager.getBorder("Tree.editorBorder"));
		// Only translate() writes to this area.
		outputText.setEditable(false);

		inputText = new JTextArea();
		// The input area's document is a TextLimiter built with 300.
		inputText.setDocument(new TextLimiter(300));
		inputText.setLineWrap(true);
		inputText.setBorder(UIManager.getBorder("Tree.editorBorder"));

		languageBoxInput = new JComboBox();
		// Both boxes list the same six strings in the same order, so one index table serves both.
		languageBoxInput.setModel(new DefaultComboBoxModel(new String[] {
				Client.getBUNDLE().getString("Translator.languageBoxInputChose.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputEnglish.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputFrench.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputSpanish.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputGerman.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputRussia.text") }));

		languageBoxOutput = new JComboBox();
		languageBoxOutput.setModel(new DefaultComboBoxModel(new String[] {
				Client.getBUNDLE().getString("Translator.languageBoxInputChose.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputEnglish.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputFrench.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputSpanish.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputGerman.text"),
				Client.getBUNDLE().getString("Translator.languageBoxInputRussia.text") }));

		JButton btnTranslate = new JButton(Client.getBUNDLE().getString("Translator.btnTranslate.text"));
		btnTranslate.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				translate();
			}
		});

		// Sizes are fixed in pixels, and the frame is not resizable, so this layout is the final
		// size.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout
				.setHorizontalGroup(groupLayout
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addGroup(
												groupLayout
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																Alignment.TRAILING,
																groupLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				outputText,
																				GroupLayout.DEFAULT_SIZE,
																				427,
																				Short.MAX_VALUE))
														.addGroup(
																Alignment.TRAILING,
																groupLayout
																		.createSequentialGroup()
																		.addGap(10)
																		.addComponent(
																				languageBoxInput,
																				GroupLayout.PREFERRED_SIZE,
																				217,
																				GroupLayout.PREFERRED_SIZE)
																		.addPreferredGap(
																				ComponentPlacement.RELATED,
																				63,
																				Short.MAX_VALUE)
																		.addComponent(
																				btnTranslate,
																				GroupLayout.PREFERRED_SIZE,
																				147,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																Alignment.TRAILING,
																groupLayout
																		.createSequentialGroup()
																		.addContainerGap(
																				GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				inputText,
																				GroupLayout.PREFERRED_SIZE,
																				427,
																				GroupLayout.PREFERRED_SIZE))
														.addGroup(
																groupLayout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				languageBoxOutput,
																				GroupLayout.PREFERRED_SIZE,
																				224,
																				GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));
		groupLayout.setVerticalGroup(groupLayout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						groupLayout
								.createSequentialGroup()
								.addGap(8)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.BASELINE)
												.addComponent(
														languageBoxInput,
														GroupLayout.PREFERRED_SIZE,
														20,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(
														btnTranslate,
														GroupLayout.PREFERRED_SIZE,
														23,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(inputText,
										GroupLayout.PREFERRED_SIZE, 147,
										GroupLayout.PREFERRED_SIZE)
								.addGap(29)
								.addComponent(languageBoxOutput,
										GroupLayout.PREFERRED_SIZE, 20,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(outputText,
										GroupLayout.PREFERRED_SIZE, 147,
										GroupLayout.PREFERRED_SIZE)
								.addGap(46)));
		getContentPane().setLayout(groupLayout);
		
		menuBar = new JMenuBar();
		menuBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		setJMenuBar(menuBar);
		// If the properties lookup throws, the help button gets the empty string.
		String uri_dir = "";
		try {
			uri_dir = ClientProperties.getProperties().getProperty("translator");
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnHelp = new HelpButton(uri_dir);
		menuBar.add(btnHelp);
	}

	private void translate() {
		// All three checks must pass, or nothing happens and the output is left unchanged. Text of
		// only spaces still counts as non-empty, and the same language may be chosen on both
		// sides.
		if (languageBoxInput.getSelectedIndex() != 0
				&& languageBoxOutput.getSelectedIndex() != 0
				&& !inputText.getText().isEmpty()) {
			try {
				// For example, input index 1 and output index 4 translate from ENGLISH to GERMAN.
				String translatedText = Translate.execute(inputText.getText(),
						LANGUAGES[languageBoxInput.getSelectedIndex()],
						LANGUAGES[languageBoxOutput.getSelectedIndex()]);
				outputText.setText(translatedText);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, whatever its cause, is shown as the missing-connection dialog, and
				// the previous output stays.
				ErrorDialogs.noConnectionToGoogle();
			}
		}
	}
}
