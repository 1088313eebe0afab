/*
 * Lets the user pick one or more buddies from a list and hands the chosen names back to the window
 * that opened it, either a DataTransfer or a Chat frame. The constructor used decides both which
 * buddy list loadList fetches from Client and which frame's receiveSelectedUsers gets the
 * selection. Callers should call loadList before showing the dialog, since init leaves the list
 * model empty. Both buttons only hide the dialog, so the same instance can be refilled and shown
 * again.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import t094.client.gui.frame.Chat;
import t094.client.gui.frame.DataTransfer;
import t094.client.model.Client;

public class BuddySelectorDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JList list;
	private DefaultListModel defaultListModel;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Only the field matching the constructor used is set; the other stays null, and the OK
	 * handler and loadList both branch on which one is non-null.
	 */
	private DataTransfer datatransfer;
	private Chat chat;

	public BuddySelectorDialog(final DataTransfer datatransfer) {
		this.datatransfer = datatransfer;
		init();
	}

	public BuddySelectorDialog(final Chat chat) {
		this.chat = chat;
		this.setTitle(Client.getBUNDLE().getString("BuddySelectorDialog.titel.chat.text"));
		init();
	}

	public void init() {

		setBounds(100, 100, 450, 300);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		defaultListModel = new DefaultListModel<String>();

		contentPanel.setLayout(new BorderLayout(0, 0));

		list = new JList<String>(defaultListModel);
		final JScrollPane pane = new JScrollPane(list);
		contentPanel.add(pane);

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);


		final JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		final JButton okButton = new JButton(Client.getBUNDLE().getString("BuddySelectorDialog.okButton.text"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Copies the selected values into a String array in list order; selecting two
				// names, for example, gives a two-element array.
				final Object[] users = list.getSelectedValues();
				final String[] userSelection = new String[users.length];
				for (int i = 0; i < users.length; i++) {
					userSelection[i] = (String) users[i];
				}

				// With nothing selected no callback is made, yet the dialog still hides as if
				// cancelled.
				if (userSelection.length > 0) {
					if (datatransfer != null) {
						datatransfer.receiveSelectedUsers(userSelection);
					} else if (chat != null) {
						chat.receiveSelectedUsers(userSelection);
					} else {
						System.err.println("Fehler: Instanz des Frames fehlt!");
					}
				}
				setVisible(false);
			}
		});

		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);

		final JButton cancelButton = new JButton(Client.getBUNDLE().getString("BuddySelectorDialog.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				setVisible(false);
			}
		});

		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);

	}

	public void loadList() {
		List<String> buddylist = null;
		// Data transfers offer every buddy, while the chat variant uses the getAllBuddiesNoOffline
		// list.
		if (datatransfer != null) {
			buddylist = Client.getReference().getAllBuddies();
		} else {
			buddylist = Client.getReference().getAllBuddiesNoOffline();
		}

		// Clearing first keeps a reopened dialog from listing the same names twice.
		if (defaultListModel.getSize() != 0) {
			defaultListModel.clear();
		}

		for (String user : buddylist) {
			defaultListModel.addElement(user);
		}

	}

}
