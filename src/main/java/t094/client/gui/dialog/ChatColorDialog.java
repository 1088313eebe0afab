/*
 * Modal colour picker for a Chat window: the user chooses a colour in a JColorChooser, and Set
 * hands it to chat.setFontcolor. Set, the abort button and closing the window all hide the dialog
 * and return focus to the chat; only Set changes the colour. The dialog is hidden rather than
 * disposed, so reopening the same instance shows the last colour chosen.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

import t094.client.gui.frame.Chat;
import t094.client.model.Client;

public class ChatColorDialog extends JDialog {
private static final long serialVersionUID = 1L;

private final Chat chat;

private JColorChooser tcc;

public ChatColorDialog(final Chat chat) {
	setTitle(Client.getBUNDLE().getString("whiteboardColorDialog.title.text"));
	setModal(true);
	setResizable(false);
	setVisible(false);
	setBounds(200, 200, 470, 327);
	getContentPane().setLayout(new BorderLayout(0, 0));
	
	this.chat = chat;
	
	final JPanel panel = new JPanel();
	// Null layout, so the chooser is placed purely by its absolute bounds.
	panel.setLayout(null);
	
	tcc = new JColorChooser();
	tcc.setBounds(7, 5, 440, 345);
	panel.add(tcc);
	
	getContentPane().add(panel, BorderLayout.CENTER);
	
	final JPanel buttonpanel = new JPanel();
	buttonpanel.setLayout(new FlowLayout());
	
	final JButton btnSet = new JButton(Client.getBUNDLE().getString("whiteboardColorDialog.btnSet.text"));
	btnSet.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent arg0) {
			chat.setFontcolor(tcc.getColor());
			setVisible(false);
			chat.requestFocus();
		}
	});
	buttonpanel.add(btnSet);

	final JButton btnClose = new JButton(Client.getBUNDLE().getString("whiteboardColorDialog.btnAbort.text"));
	btnClose.addActionListener(new ActionListener() {
		public void actionPerformed(final ActionEvent arg0) {
			setVisible(false);
			chat.requestFocus();
		}
	});
	buttonpanel.add(btnClose);

	getContentPane().add(buttonpanel, BorderLayout.SOUTH);
	
	// Closing through the window frame behaves like the abort button, including handing focus back
	// to the chat.
	addWindowListener(new WindowAdapter() {
		@Override
		public void windowClosing(final WindowEvent e) {
			setVisible(false);
			chat.requestFocus();
		}
	});
}
}
