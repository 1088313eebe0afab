/*
 * Shows a dialog that lets the user pick one of the given group names and delete it. The
 * constructor fills a combo box from the names array, leaving out the default group, and lays out
 * an icon, a heading, a label and the combo box. Pressing OK passes the selected name to
 * removeGroup, which asks the Client reference to erase that group. The dialog closes only if the
 * erase succeeds. Cancel simply hides and disposes the dialog.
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

public class DeleteGroupDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the icon, heading, label and combo box. The buttons sit in a separate panel along the
	 * south edge.
	 */
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Classpath path resolved relative to this class through getResource.
	 */
	private static final String ICON = "/t094/client/images/dialog/Group.png";
	/**
	 * Holds the group names that may be deleted. The OK listener reads it when the button is
	 * pressed.
	 */
	private JComboBox comboBox;
	/**
	 * Name of the group that is never offered for deletion. It is compared with equals, so the
	 * match is case-sensitive: "buddies" would still be listed.
	 */
	private static final String DEFAULTGROUP = "Buddies";

	/**
	 * Create the dialog.
	 */
	public DeleteGroupDialog(String[] names) {
		
		setTitle(Client.getBUNDLE().getString("DeleteGroupDialog.titel.text"));
		setBounds(100, 100, 521, 259);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		JLabel lblTop = new JLabel(Client.getBUNDLE().getString("DeleteGroupDialog.lblTop.text"));
		lblTop.setFont(new Font("Arial", Font.BOLD, 16));
		
		JLabel lblEmail = new JLabel(Client.getBUNDLE().getString("DeleteGroupDialog.lblEmail.text"));
		
		comboBox = new JComboBox();
		
		// A null array leaves the combo box empty. A later OK press then hands null to
		// removeGroup, which shows the no-groups warning.
		if (names != null) {
    		// Example: names {"Buddies", "Work", "Family"} lists only "Work" and "Family", in that
    		// order.
    		for (int i = 0; i < names.length; i++) {
    			// hide "Buddies" Group
    			if (!names[i].equals(DEFAULTGROUP)) {
    				comboBox.addItem(names[i]);
    			}
    		}
		}
		
		// add picture
		URL url = this.getClass().getResource(ICON);
		JLabel lblIcon = new JLabel();		
		// getResource returns null when the image is not on the classpath. The label then stays
		// blank instead of the constructor failing.
		if (url != null) {
			lblIcon.setIcon(new ImageIcon(url));
		}
		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 94, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTop)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblEmail)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(comboBox, 0, 257, Short.MAX_VALUE)))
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
								.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(95, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("DeleteGroupDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						DeleteGroupDialog.this.setVisible(false);
						DeleteGroupDialog.this.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				JButton okButton = new JButton(Client.getBUNDLE().getString("DeleteGroupDialog.okButton.text"));
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// getSelectedItem returns null when the combo box is empty, and
						// removeGroup relies on that null to detect the no-groups case.
						String name = (String) comboBox.getSelectedItem();
						removeGroup(name);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Makes Enter inside the dialog trigger OK.
				getRootPane().setDefaultButton(okButton);
			}
		}
	}
	
	/**
	 * A null name shows a warning and does nothing else. Otherwise the group is erased through the
	 * Client reference, and the dialog is closed only when eraseBuddyGroup returns true.
	 */
	public void removeGroup(String name) {	
		// ERROR - no groups
		if (name == null) {
			ErrorDialogs.noGroupsAvailable();
			return;
		}
		
		// close dialog after removing the group was successful
		if (Client.getReference().eraseBuddyGroup(name)) {
			// On a false result the dialog stays open with its current selection, so the user can
			// try again or cancel.
			this.dispose();
			this.setVisible(false);
		}
	}
}
