/*
 * Builds a fixed-size dialog with a mail field capped at 45 characters and a combo box of the
 * given group names, with all labels taken from the client's resource bundle by key. Typing
 * updates the OK button through a caret listener. OK, which is also the default button for Enter,
 * calls addContact; that passes the typed text and the selected group to the client model and
 * closes the dialog only on success. Cancel hides and disposes the dialog without touching the
 * model.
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
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import t094.client.gui.TextLimiter;
import t094.client.model.Client;

/**
 * Dialog asking for the mail address of a new contact and the group to put it in, then asking the
 * client model to add it.
 */
public class AddContactDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private static final String ICON = "/t094/client/images/dialog/Register.png";
	/**
	 * Holds the group names in the order given. Its selection is null when no names were passed,
	 * and addContact turns that into the no-groups message.
	 */
	private JComboBox comboBox;
	private JTextField textField;
	/**
	 * A field rather than a local because the caret listener, registered earlier in the
	 * constructor, must reach it; it is assigned later in the same constructor.
	 */
	private JButton okButton;

	public AddContactDialog(String[] groups) {
		setTitle(Client.getBUNDLE().getString("AddContactDialog.titel.text"));
		setBounds(100, 100, 504, 259);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		JLabel lblTop = new JLabel(Client.getBUNDLE().getString("AddContactDialog.lblTop.text"));
		lblTop.setFont(new Font("Arial", Font.BOLD, 16));

		JLabel lblEmail = new JLabel(Client.getBUNDLE().getString("AddContactDialog.lblEmail.text"));
		textField = new JTextField();
		// The limiter rejects an insert as a whole: with 40 characters typed, pasting 10 more
		// gives 50 > 45, so nothing is inserted.
		textField.setDocument(new TextLimiter(45));
		// OK is enabled exactly while a mail address is typed in.
		textField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent arg0) {
				okButton.setEnabled(!textField.getText().equals(""));
			}
		});

		JLabel lblGroup = new JLabel(Client.getBUNDLE().getString("AddContactDialog.lblGroup.text"));
		comboBox = new JComboBox();
		// A null array leaves the combo box empty rather than failing.
		if (groups != null) {
			for (String group : groups)
				comboBox.addItem(group);
		}

		URL url = getClass().getResource(ICON);
		JLabel lblIcon = new JLabel();
		// Without the image resource the label simply stays empty.
		if (url != null)
			lblIcon.setIcon(new ImageIcon(url));

		// An icon column of fixed width sits on the left, with the labels and the stretching field
		// and combo box to its right; vertically each label is aligned with its control on the
		// baseline.
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTop)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(lblEmail)
								.addComponent(lblGroup))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
								.addComponent(textField, GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
								.addComponent(comboBox, 0, 257, Short.MAX_VALUE))))
					.addContainerGap(29, GroupLayout.PREFERRED_SIZE))
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblTop)
							.addGap(35)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblEmail)
								.addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addGap(18)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblGroup)
								.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(62, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("AddContactDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						setVisible(false);
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				okButton = new JButton(Client.getBUNDLE().getString("AddContactDialog.okButton.text"));
				// Starts disabled because the field starts empty; while it is disabled, Enter does
				// not trigger it either.
				okButton.setEnabled(false);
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
	 * Closes the dialog once the contact is added; otherwise shows why not and stays open.
	 */
	public void addContact() {
		String group = (String) comboBox.getSelectedItem();
		// No selection means no groups exist, so the dialog stays open.
		if (group == null) {
			ErrorDialogs.noGroupsAvailable();
			return;
		}
		// The model's boolean answer decides: true closes the dialog, while false shows the error
		// and keeps the typed address for another try.
		if (Client.getReference().addBuddy(textField.getText(), group)) {
			setVisible(false);
			dispose();
		} else {
			ErrorDialogs.cantAddUser();
		}
	}
}
