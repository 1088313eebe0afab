/*
 * Builds a fixed-size dialog for a person who added this user, headed by their nick and mail, with
 * a combo box of the given group names and localized labels from the client's bundle. OK, the
 * default button, calls addContact, which sends the stored mail and the chosen group to the client
 * model. Cancel closes without asking the model. OK is enabled from the start, since the address
 * is fixed and nothing has to be typed.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

import t094.client.model.Client;

/**
 * Shown when someone added this user: offers to add that person back into a chosen group.
 */
public class AddFromContact extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private static final String ICON = "/t094/client/images/dialog/Register.png";
	private JComboBox comboBox;
	/**
	 * The address passed to the model when adding back; the nick is only shown in the heading.
	 */
	private String mail;

	public AddFromContact(String[] groups, String mail, String nick) {
		this.mail = mail;
		setTitle(Client.getBUNDLE().getString("AddFromContact.titel.text"));
		setBounds(100, 100, 504, 230);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		// The heading is the nick followed by the mail in parentheses.
		JLabel lblTop = new JLabel(nick + " (" + mail + ")");
		lblTop.setFont(new Font("Arial", Font.BOLD, 16));
		JLabel lblText = new JLabel(Client.getBUNDLE().getString("AddFromContact.lblText.text"));

		JLabel lblGroup = new JLabel(Client.getBUNDLE().getString("AddFromContact.lblGroup.text"));
		comboBox = new JComboBox();
		// With a null or empty array the combo box has no items, and its selected item is then
		// null.
		if (groups != null) {
			for (String group : groups)
				comboBox.addItem(group);
		}

		URL url = getClass().getResource(ICON);
		JLabel lblIcon = new JLabel();
		// A missing image leaves the icon label empty.
		if (url != null)
			lblIcon.setIcon(new ImageIcon(url));

		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTop)
						.addComponent(lblText)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblGroup)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(comboBox, 0, 257, Short.MAX_VALUE)))
					.addContainerGap(29, GroupLayout.PREFERRED_SIZE))
		);
		// The heading, explanation text and group row are stacked with gaps of 10 and 25 pixels,
		// next to the 85-pixel-high icon.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblTop)
							.addGap(10)
							.addComponent(lblText)
							.addGap(25)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblGroup)
								.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(40, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("AddFromContact.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Cancel only closes; the person is not added and the model is not told.
						setVisible(false);
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				// Local, since nothing enables or disables it later; it is usable from the start.
				JButton okButton = new JButton(Client.getBUNDLE().getString("AddFromContact.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addContact();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}
	}

	/**
	 * Adds the person back into the chosen group and closes; a refusal is shown and the dialog
	 * stays open.
	 */
	public void addContact() {
		// The cast holds because the combo box is filled only with strings; the selected group is
		// passed as is.
		if (Client.getReference().addBuddy(mail, (String) comboBox.getSelectedItem())) {
			setVisible(false);
			dispose();
		} else {
			// The dialog is left open after a refusal, so another group can be picked.
			ErrorDialogs.cantAddUser();
		}
	}
}
