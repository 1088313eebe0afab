/*
 * Edits the user's status message. The field is pre-filled with the current message from the
 * shared Client and limited by a TextLimiter built with 40. OK is enabled only while the text is
 * non-empty, and pressing it passes the text to changeStatusMsg, then hides and disposes the
 * dialog.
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
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import t094.client.gui.TextLimiter;
import t094.client.model.Client;

public class SetStatusMessageDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField tfStatusMsg;
	private JButton okButton;

	/**
	 * Create the dialog.
	 */
	public SetStatusMessageDialog()
	{
		this.setTitle(Client.getBUNDLE().getString("SetStatusMessageDialog.titel.text"));
		setBounds(100, 100, 423, 175);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		JLabel lblTop = new JLabel(Client.getBUNDLE().getString("SetStatusMessageDialog.lblTop.text"));
		lblTop.setFont(new Font("Arial", Font.BOLD, 16));

		JLabel lblGroup = new JLabel(Client.getBUNDLE().getString("SetStatusMessageDialog.lblGroup.text"));

		tfStatusMsg = new JTextField();
		// The document is replaced before setText. Setting it afterwards would swap in a new,
		// empty document and lose the pre-filled message.
		tfStatusMsg.setDocument(new TextLimiter(40));
		tfStatusMsg.setText(Client.getReference().getStatusmessage());
		tfStatusMsg.setColumns(10);
		// This listener is added after setText, so the initial text fires no event here. The check
		// at the end of the constructor covers that case.
		tfStatusMsg.addCaretListener(new CaretListener()
		{

			public void caretUpdate(CaretEvent arg0)
			{
				// Any non-empty text enables OK, including text that is only spaces.
				if (!tfStatusMsg.getText().equals(""))
				{
					okButton.setEnabled(true);
				}
				else
				{
					okButton.setEnabled(false);
				}

			}
		});
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_contentPanel.createSequentialGroup()
							.addComponent(lblGroup)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(tfStatusMsg, GroupLayout.PREFERRED_SIZE, 229, GroupLayout.PREFERRED_SIZE))
						.addComponent(lblTop))
					.addContainerGap(205, Short.MAX_VALUE))
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(lblTop)
					.addGap(39)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblGroup)
						.addComponent(tfStatusMsg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(66, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("SetStatusMessageDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Cancel closes without sending anything, so the previous status message
						// stays in effect.
						SetStatusMessageDialog.this.setVisible(false);
						SetStatusMessageDialog.this.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				okButton = new JButton(Client.getBUNDLE().getString("SetStatusMessageDialog.okButton.text"));
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// The text is sent exactly as typed, without trimming.
						Client.getReference().changeStatusMsg(tfStatusMsg.getText());
						SetStatusMessageDialog.this.setVisible(false);
						SetStatusMessageDialog.this.dispose();
					}
				});
				// Disabled by default. The check below enables it when a message was pre-filled.
				okButton.setEnabled(false);
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
		}

		// Covers a non-empty current message, for which the caret listener has not fired yet. For
		// example, a current status of "away" starts with OK enabled.
		if (!tfStatusMsg.getText().equals(""))
		{
			okButton.setEnabled(true);
		}
	}
}
