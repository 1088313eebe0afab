/*
 * Lets the user pick one contact from a drop-down built from the given list and asks Client to
 * erase that buddy. OK reads the selected name and calls Client.eraseBuddy; the dialog closes and
 * is disposed only when that call returns true, otherwise it stays open with the same selection.
 * Cancel disposes it at once. The list is read once in the constructor, so later changes to it do
 * not reach the drop-down.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.List;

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

public class DeleteContactDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Holds the contact names as plain String items; its current selection is the only input the
	 * OK handler uses.
	 */
	private JComboBox comboBox;
	
    private static final String ICON = "/t094/client/images/dialog/delete_Buddy.png";
	
	public DeleteContactDialog(final List<String> contacts) {
		setTitle(Client.getBUNDLE().getString("DeleteContactDialog.titel.text"));
		setBounds(100, 100, 521, 259);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		final JLabel lblTop = new JLabel(Client.getBUNDLE().getString("DeleteContactDialog.lblTop.text"));
		lblTop.setFont(new Font("Arial", Font.BOLD, 16));
		
		final JLabel lblEmail = new JLabel(Client.getBUNDLE().getString("DeleteContactDialog.lblEmail.text"));
		
		comboBox = new JComboBox();
		// A null list is accepted and yields an empty drop-down, in which case OK does nothing.
		if (contacts != null) {
			for (String buddy : contacts) {
				comboBox.addItem(buddy);
			}
		}
		
        // The icon is loaded from the classpath; if it is missing the label stays empty but keeps
        // its 94-pixel column.
        final URL url = getClass().getResource(ICON);
        final JLabel lblIcon = new JLabel();
        if (url != null) {
            lblIcon.setIcon(new ImageIcon(url));
        }

		final GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		// Horizontally the icon is followed by the title above a row of label and drop-down, where
		// the drop-down may shrink to 0 and starts at 242 pixels, growing with the dialog.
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
							.addComponent(comboBox, 0, 242, Short.MAX_VALUE)))
					.addContainerGap(29, GroupLayout.PREFERRED_SIZE)));
		// Vertically the title sits 26 pixels above the label and drop-down row, both beside the
		// 85-pixel icon, with the trailing container gap absorbing extra height.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblTop)
							.addGap(26)
							.addGroup(gl_contentPanel.createParallelGroup(Alignment.TRAILING)
								.addComponent(lblEmail)
								.addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
						.addComponent(lblIcon, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(95, Short.MAX_VALUE)));
		contentPanel.setLayout(gl_contentPanel);

		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		final JButton cancelButton = new JButton(Client.getBUNDLE().getString("DeleteContactDialog.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				setVisible(false);
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		final JButton okButton = new JButton(Client.getBUNDLE().getString("DeleteContactDialog.okButton.text"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				final String usrname = (String) comboBox.getSelectedItem();
				
				// An empty drop-down has no selected item, so the click is ignored and the dialog
				// stays open.
				if (usrname == null) {
					return;
				}
				
				// When eraseBuddy returns false nothing is shown here, and the dialog remains open
				// for another try or for cancel.
				if(Client.getReference().eraseBuddy(usrname)) {
					setVisible(false);
					dispose();
				}
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
	}

}
