/*
 * Shows a dialog for renaming a contact group. The user picks an existing group from a combo box
 * filled from the given array, with "Buddies" left out, and types a new name into a text field
 * limited by a TextLimiter built with 30. A caret listener keeps the OK button enabled only while
 * that field is non-empty. OK calls renameGroup, which passes the old and new names to the shared
 * Client and closes the dialog.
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

public class RenameGroupDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private static final String ICON = "/t094/client/images/dialog/Group.png";
	private JComboBox comboBox;
	private JTextField textField;
	private JButton okButton;
	/**
	 * The group left out of the combo box, so it can never be chosen as the group to rename.
	 */
	private static final String DEFAULTGROUP = "Buddies";

	/**
	 * Create the dialog.
	 */
	public RenameGroupDialog(String[] groups)
	{
		
		this.setTitle(Client.getBUNDLE().getString("RenameGroupDialog.titel.text"));
		
		// Fixed position and size, and the dialog cannot be resized, so the GroupLayout below
		// always gets this area.
		setBounds(100, 100, 504, 259);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JLabel lblTop = new JLabel(Client.getBUNDLE().getString("RenameGroupDialog.lblTop.text"));
		lblTop.setFont(new Font("Arial", Font.BOLD, 16));

		JLabel lblEmail = new JLabel(Client.getBUNDLE().getString("RenameGroupDialog.lblEmaill.text"));

		comboBox = new JComboBox();

		// With a null array the combo box stays empty, getSelectedItem returns null, and
		// renameGroup then does nothing, leaving the dialog open.
		if (groups != null)
		{
			for (int i = 0; i < groups.length; i++)
			{
				// Each element must be non-null because equals is called on it. The match is exact
				// and case-sensitive: {"Buddies", "Work", "buddies"} puts "Work" and "buddies" in
				// the list.
				if (!groups[i].equals(DEFAULTGROUP))
					comboBox.addItem(groups[i]);
			}
		}

		URL url = this.getClass().getResource(ICON);
		JLabel lblIcon = new JLabel();
		// A missing image resource leaves the label without an icon instead of failing.
		if (url != null)
		{
			lblIcon.setIcon(new ImageIcon(url));
		}

		JLabel lblNeuerGruppenname = new JLabel(Client.getBUNDLE().getString("RenameGroupDialog.lblNeuerGruppenname.text"));
		textField = new JTextField();
		textField.setDocument(new TextLimiter(30));

		// This listener reads okButton, which is only assigned further down. It runs only when the
		// caret moves, which happens on user input after construction.
		textField.addCaretListener(new CaretListener()
		{

			public void caretUpdate(CaretEvent arg0)
			{
				// Only the empty string disables OK, so a name of just spaces still enables it.
				if (textField.getText().equals(""))
				{
					okButton.setEnabled(false);
				}
				else
				{
					okButton.setEnabled(true);
				}

			}
		});
		textField.setColumns(10);
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		// Icon on the left, with the title and the group label plus combo box beside it, and the
		// new-name row underneath. Both input fields prefer 210 pixels and may grow.
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING)
								.addComponent(lblTop, Alignment.LEADING)
								.addGroup(Alignment.LEADING, gl_contentPanel.createSequentialGroup()
									.addComponent(lblEmail)
									.addGap(27)
									.addComponent(comboBox, 0, 210, Short.MAX_VALUE))))
						.addGroup(Alignment.TRAILING, gl_contentPanel.createSequentialGroup()
							.addGap(100)
							.addComponent(lblNeuerGruppenname)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(textField, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)))
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblTop)
							.addGap(35)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblEmail)))
						.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblNeuerGruppenname))
					.addContainerGap(62, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("RenameGroupDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Cancel hides and disposes the dialog without sending anything to the
						// client.
						setVisible(false);
						dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				okButton = new JButton(Client.getBUNDLE().getString("RenameGroupDialog.okButton.text"));
				// Disabled at first because the name field starts empty. The caret listener
				// enables it later.
				okButton.setEnabled(false);
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						renameGroup();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Enter triggers OK only while the button is enabled.
				getRootPane().setDefaultButton(okButton);
			}
		}
	}

	/**
	 * Reads the typed name and the selected group. Only when both are non-null does it hand them
	 * to Client.renameGroup and close the dialog. Otherwise, for example with an empty combo box,
	 * the dialog stays open.
	 */
	public void renameGroup()
	{
		String newGroup = textField.getText();
		String oldGroup = (String) comboBox.getSelectedItem();

		if (newGroup != null && oldGroup != null)
		{
			Client.getReference().renameGroup(oldGroup, newGroup);
			dispose();
			setVisible(false);
		}
	}
}
