/*
 * Registers a new account from an e-mail address and a nickname entered in a small fixed-size
 * dialog. Listeners on both text fields keep the OK button enabled only while both fields hold
 * text. Pressing OK checks the address form and both lengths, then connects through the shared
 * Client reference and attempts registration. Success shows a confirmation and closes the dialog;
 * failure shows an error and clears both fields so the user can retry.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import t094.client.model.Client;

public class Register extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField tfMail;
	private JTextField tfNick;
	private JButton okButton;
	/**
	 * Classpath path resolved with getResource relative to the class loader root, because it
	 * starts with a slash.
	 */
	private static final String ICON = "/t094/client/images/dialog/Register.png";

	/**
	 * Create the dialog.
	 */
	public Register() {
		setTitle(Client.getBUNDLE().getString("Register.titel.text"));
		setBounds(100, 100, 413, 245);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JLabel lblEmail = new JLabel(Client.getBUNDLE().getString("Register.lblEmail.text"));
		
		JLabel lblNickname = new JLabel(Client.getBUNDLE().getString("Register.lblNickname.text"));
		
		tfMail = new JTextField();
		// Caret updates follow typing and deletion, so the button state tracks the field contents;
		// the identical listener on tfNick covers edits made in either field.
		tfMail.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent arg0) {
				if(!tfMail.getText().equals("") && !tfNick.getText().equals("")) 
					okButton.setEnabled(true);
				 else 
					okButton.setEnabled(false);
			}
		});
		tfMail.setColumns(10);
		
		tfNick = new JTextField();
		tfNick.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent arg0) {
				if(!tfMail.getText().equals("") && !tfNick.getText().equals("")) 
					okButton.setEnabled(true);
				 else 
					okButton.setEnabled(false);
			}
		});
		tfNick.setColumns(10);
		
		 // When the image is missing from the classpath the label stays empty, but the layout
		 // still reserves its 98-pixel width.
		 URL url = getClass().getResource(ICON);
		 JLabel label = new JLabel();
		 if (url != null) {
			 label.setIcon(new ImageIcon(url));
		 }
		// The icon label and the form share the left edge; the 84-pixel gap shifts the labels and
		// fields to the right of the icon, and the e-mail row sits 64 pixels down beside it.
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addGap(84)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING)
								.addComponent(lblNickname)
								.addComponent(lblEmail))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
								.addComponent(tfNick)
								.addComponent(tfMail, GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)))
						.addComponent(label, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(28, Short.MAX_VALUE))
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING, false)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addGap(64)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblEmail)
								.addComponent(tfMail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addGap(25)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblNickname)
						.addComponent(tfNick, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(47))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("Register.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						setVisible(false);
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				okButton = new JButton(Client.getBUNDLE().getString("Register.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						String email = tfMail.getText();
						String nick = tfNick.getText();
						// On a validation failure the matching error dialog has already been
						// shown, and the fields keep their text for correction.
						if(!checkEmailAndNick(email, nick)) return;
						
						// connect is called before every attempt, including repeats after a failed
						// registration.
						Client.getReference().connect();
						if(Client.getReference().register(email,nick)){
							ErrorDialogs.registered();
							setVisible(false);
							dispose();
						}
						else {
							ErrorDialogs.cantRegister();
							tfMail.setText("");
							tfNick.setText("");
						}
					}
				});
				// Starts disabled because both fields start empty; the caret listeners enable it
				// once both contain text.
				okButton.setEnabled(false);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
			}
			getRootPane().setDefaultButton(okButton);
		}
	}
	
	private boolean checkEmailAndNick(String email, String nick) {
		if(email.indexOf("@") == -1 || (email.indexOf(".com") == -1 && 
				email.indexOf(".de") == -1 && email.indexOf(".net") == -1 )) {
			ErrorDialogs.unableToRegisterExample();
			return false;
		}
		if(email.length() > 45) {
			ErrorDialogs.unableToRegisterEmailLength();
			return false;
		}
		if(nick.length() > 30) {
			ErrorDialogs.unableToRegisterNameLength();
			return false;
		}
		return true;
	}
}
