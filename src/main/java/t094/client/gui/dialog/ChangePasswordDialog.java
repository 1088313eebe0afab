/*
 * Collects the current password and a new one entered twice, then asks Client to change it. Caret
 * listeners on all three fields keep the OK button disabled until every field holds text, and OK
 * runs changeKey, which compares the two new entries before calling Client.changePass. Success
 * shows a confirmation and disposes the dialog. Either failure shows an ErrorDialogs message and
 * empties all three fields so the user starts over.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import t094.client.gui.TextLimiter;
import t094.client.model.Client;

public class ChangePasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JPasswordField oldPasswordField;
	private JPasswordField newPasswordField;
	private JButton okButton;
	/**
	 * Field for the repeated new password; changeKey requires its text to equal
	 * newPasswordField's.
	 */
	private JPasswordField passwordWhlField;
	
    private static final String ICON = "/t094/client/images/dialog/Key.png";

	public ChangePasswordDialog() {
		setTitle(Client.getBUNDLE().getString("changePasswordDialog.titel.text"));
		setBounds(100, 100, 522, 233);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
        // The key icon comes from the classpath; if the resource is missing the label stays blank
        // and the layout still reserves its 90-pixel column.
        final URL url = getClass().getResource(ICON);
        final JLabel label = new JLabel();
        if (url != null) {
            label.setIcon(new ImageIcon(url));
        }

		oldPasswordField = new JPasswordField();
		// Each of the three fields carries this same check, so typing or deleting in any of them
		// re-evaluates whether OK may be enabled; old and new filled but repeat empty, for
		// example, leaves OK disabled. The listener reads fields assigned further down, which
		// exist by the time the user can type.
		oldPasswordField.addCaretListener(new CaretListener() {
			public void caretUpdate(final CaretEvent arg0) {
				if ((!new String(oldPasswordField.getPassword()).equals(""))
						&& (!new String(newPasswordField.getPassword()).equals(""))
							&& (!new String(passwordWhlField.getPassword()).equals(""))) {
					okButton.setEnabled(true);
				}
				else {
					okButton.setEnabled(false);
				}
			}
		});
		newPasswordField = new JPasswordField();
		// Only the two new-password fields get a TextLimiter document built with 30; the
		// old-password field keeps its default document.
		newPasswordField.setDocument(new TextLimiter(30));
		newPasswordField.addCaretListener(new CaretListener() {
			public void caretUpdate(final CaretEvent arg0) {
				if ((!new String(oldPasswordField.getPassword()).equals(""))
						&& (!new String(newPasswordField.getPassword()).equals(""))
							&& (!new String(passwordWhlField.getPassword()).equals(""))) {
					okButton.setEnabled(true);
				}
				else {
					okButton.setEnabled(false);
				}
			}
		});
		
		final JLabel lblOldPw = new JLabel(Client.getBUNDLE().getString("changePasswordDialog.lblOldPw.text"));
		final JLabel lbNewPw = new JLabel(Client.getBUNDLE().getString("changePasswordDialog.lbNewPw.text"));
		
		final JLabel lblKennwortndern = new JLabel(Client.getBUNDLE().getString("changePasswordDialog.lblKennwortndern.text"));
		lblKennwortndern.setFont(new Font("Arial", Font.BOLD, 16));
		
		passwordWhlField = new JPasswordField();
		passwordWhlField.setDocument(new TextLimiter(30));
		passwordWhlField.addCaretListener(new CaretListener() {
			public void caretUpdate(final CaretEvent arg0) {
				if ((!new String(oldPasswordField.getPassword()).equals(""))
						&& (!new String(newPasswordField.getPassword()).equals(""))
							&& (!new String(passwordWhlField.getPassword()).equals(""))) {
					okButton.setEnabled(true);
				}
				else {
					okButton.setEnabled(false);
				}
			}
		});
		
		final JLabel lblKennwortWiederholen = new JLabel(Client.getBUNDLE().getString("changePasswordDialog.lblKennwortWiederholen.text"));
		
		// The icon sits in a fixed left column, the labels form one column and the three fields a
		// second column that grows with the dialog, each field starting at 178 pixels.
		final GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(label,GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblKennwortndern, GroupLayout.PREFERRED_SIZE, 194, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 150, Short.MAX_VALUE))
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lbNewPw)
								.addComponent(lblOldPw)
								.addComponent(lblKennwortWiederholen, GroupLayout.PREFERRED_SIZE, 190, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(oldPasswordField, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
								.addComponent(newPasswordField, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
								.addComponent(passwordWhlField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE))))
					.addContainerGap()));
		// Vertically the title and the first two rows stack beside the 73-pixel icon, and the
		// repeat row follows below both, with 18-pixel gaps between rows.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblKennwortndern, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblOldPw)
								.addComponent(oldPasswordField, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
							.addGap(18)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lbNewPw)
								.addComponent(newPasswordField, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)))
							.addComponent(label, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(passwordWhlField, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblKennwortWiederholen))
					.addGap(56)));
		
		contentPanel.setLayout(gl_contentPanel);

		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		final JButton cancelButton = new JButton(Client.getBUNDLE().getString("changePasswordDialog.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				// Cancel disposes rather than just hiding, so each use needs a fresh dialog.
				setVisible(false);
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		okButton = new JButton(Client.getBUNDLE().getString("changePasswordDialog.okButton.text"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				changeKey();
			}
		});
		// Starts disabled because all fields are empty; only the caret listeners enable it.
		okButton.setEnabled(false);
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// As the default button, OK is triggered by Enter whenever it is enabled.
		getRootPane().setDefaultButton(okButton);

	}
	
	private void changeKey() {
		// The passwords are turned into Strings for the equality check and for the Client call.
		String oldPW = new String(oldPasswordField.getPassword());
		String newPW = new String(newPasswordField.getPassword());
		final String repNewPW = new String(passwordWhlField.getPassword());
		
		// The repeat check runs first, so a mismatched new password never reaches
		// Client.changePass, whatever the old password is.
		if (newPW.equals(repNewPW)) {
			// A false result is always reported as a wrong old password; this method draws no
			// finer distinction between failure causes.
			if (Client.getReference().changePass(oldPW, newPW)) {
				ErrorDialogs.passwordChanged();
				setVisible(false);
				dispose();
			}
			else {
				ErrorDialogs.wrongOldPass();
				// All three fields are cleared, not just the old one, so the user retypes
				// everything.
				oldPasswordField.setText("");
				newPasswordField.setText("");
				passwordWhlField.setText("");
			}
		}
		
		else {
			ErrorDialogs.wrongNewPass();
			oldPasswordField.setText("");
			newPasswordField.setText("");
			passwordWhlField.setText("");
		}
	}

}
