/*
 * Shows a dialog that requests a password by e-mail address. The OK button starts disabled, and a
 * caret listener enables it only while the text field holds text. OK calls sendEmail, which
 * connects the Client reference, validates the address with checkEmail and calls requestPassword.
 * The dialog closes only if both checkEmail and requestPassword succeed. A failed check shows a
 * warning from ErrorDialogs and leaves the dialog open for correction.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import t094.client.gui.TextLimiter;
import t094.client.model.Client;

public class ForgotPasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Address input. Both the caret listener and sendEmail read it.
	 */
	private JTextField textField;
	
	/**
	 * Kept as a field so the caret listener can enable and disable it.
	 */
	private JButton okButton;

	/**
	 * Create the dialog.
	 */
	public ForgotPasswordDialog() {		
		setTitle(Client.getBUNDLE().getString("ForgotPasswordDialog.titel.text"));
		setBounds(100, 100, 402, 182);
		getContentPane().setLayout(new BorderLayout());
		
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("ForgotPasswordDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ForgotPasswordDialog.this.dispose();
						ForgotPasswordDialog.this.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				okButton = new JButton(Client.getBUNDLE().getString("ForgotPasswordDialog.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
                        sendEmail();
					}
				});
				// Starts disabled, so an empty address cannot be submitted with the button before
				// anything is typed.
				okButton.setEnabled(false);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
		
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		
		JLabel lblHead = new JLabel(Client.getBUNDLE().getString("ForgotPasswordDialog.lblHead.text"));
		lblHead.setFont(new Font("Arial", Font.BOLD, 14));
		
		JLabel lblEmail = new JLabel("E-Mail");
		
		textField = new JTextField();
		// Gives the field a TextLimiter document built with 45, the same bound that checkEmail
		// enforces on length.
		textField.setDocument(new TextLimiter(45));
		textField.addCaretListener(new CaretListener() {
			// caretUpdate fires after every edit that moves the caret, so the button follows the
			// text: typing "a" enables it, and deleting back to "" disables it again.
			public void caretUpdate(CaretEvent e) {
				if (ForgotPasswordDialog.this.textField.getText().equals("")) {
					ForgotPasswordDialog.this.okButton.setEnabled(false);
				} else {
					ForgotPasswordDialog.this.okButton.setEnabled(true);
				}
			}
		});
		textField.setColumns(10);
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(lblHead)
							.addContainerGap(518, Short.MAX_VALUE))
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(lblEmail)
							.addPreferredGap(ComponentPlacement.RELATED, 47, Short.MAX_VALUE)
							.addComponent(textField, GroupLayout.PREFERRED_SIZE, 282, GroupLayout.PREFERRED_SIZE)
							.addGap(27))))
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblHead)
					.addGap(30)
					.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblEmail)
						.addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(44))
		);
		panel.setLayout(gl_panel);
	}
	
	/**
	 * Reads the current text and connects the Client reference. The address is then validated, and
	 * a password request is sent only if validation passes.
	 */
	public void sendEmail() {		
		String email = textField.getText();       
        // connect runs before the address is checked, so it happens even when checkEmail rejects
        // the input.
        Client.getReference().connect();
        
        if (checkEmail(email)) {
        	// The dialog closes only when requestPassword returns true. On false it stays open
        	// with the typed address intact.
        	if (Client.getReference().requestPassword(email)) {
        		this.setVisible(false);
        		this.dispose();
        	}
        }
	}
	
	private boolean checkEmail(String email) {		
		if (email.indexOf("@") == -1 || (email.indexOf(".com") == -1 && email.indexOf(".de") == -1 && email.indexOf(".net") == -1)) {			
			// ERROR - unable to register because example is wrong
			ErrorDialogs.unableToRegisterExample();
			return false;

		} else if (email.length() > 45) {
			// ERROR - unable to register because email is too long
			ErrorDialogs.unableToRegisterEmailLength();
			// Reached only by addresses that already contain "@" and an accepted suffix but exceed
			// 45 characters.
			return false;
			
		} else {
			return true;
		}
	}
}
