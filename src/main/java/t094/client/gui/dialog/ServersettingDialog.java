/*
 * Lets the user edit the server host and port and open a proxy dialog. Both fields are pre-filled
 * from ClientProperties, using the keys host0 and port0. OK parses the port, and if the host is
 * non-empty it stores both on the shared Client before hiding the dialog. A main method shows the
 * dialog on its own.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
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

import t094.client.model.Client;
import t094.client.properties.ClientProperties;

public class ServersettingDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField tfServer;
	private JTextField tfPort;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Builds and shows the dialog by itself. DISPOSE_ON_CLOSE frees the window when it is
		// closed, and any exception during construction is only printed.
		try
		{
			ServersettingDialog dialog = new ServersettingDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Holds the most recently opened ProxyDialog. Each click on the proxy button replaces it.
	 */
	private ProxyDialog proxy;

	/**
	 * Create the dialog.
	 */
	public ServersettingDialog()
	{
		this.setTitle(Client.getBUNDLE().getString("ServersettingDialog.Title.text"));
		
		setBounds(100, 100, 317, 201);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		JLabel lblServer = new JLabel(Client.getBUNDLE().getString("ServersettingDialog.lblServer.text"));

		JLabel lblPort = new JLabel(Client.getBUNDLE().getString("ServersettingDialog.lblPort.text"));

		tfServer = new JTextField();
		try
		{
			// If reading the properties throws, the exception is swallowed and the host field
			// stays empty.
			tfServer.setText(ClientProperties.getProperties().getProperty("host0"));
		}
		catch (Exception e)
		{

		}
		tfServer.setColumns(10);

		tfPort = new JTextField();
		tfPort.setColumns(10);
		try
		{
			// String.valueOf turns a missing port0 value into the text "null". That text then
			// fails to parse on OK, so the user must correct it.
			tfPort.setText(String.valueOf(ClientProperties.getProperties().getProperty("port0")));
		}
		catch (Exception e)
		{

		}

		JButton btnProxy = new JButton(Client.getBUNDLE().getString("ServersettingDialog.btnNewButton.text"));
		btnProxy.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new ProxyDialog is built on every click instead of reusing the old one.
				proxy = new ProxyDialog();
				proxy.setVisible(true);
			}
		});
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(tfPort, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
					.addGap(157)
					.addComponent(btnProxy, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addContainerGap())
				.addComponent(lblServer)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(lblPort)
					.addContainerGap())
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(tfServer, GroupLayout.DEFAULT_SIZE, 289, Short.MAX_VALUE)
					.addContainerGap())
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(lblServer)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(tfServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblPort)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_contentPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(tfPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnProxy))
					.addContainerGap(18, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton cancelButton = new JButton(Client.getBUNDLE().getString("ServersettingDialog.cancelButton.text"));
				cancelButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// Cancel only hides the dialog. The instance and any edits in its fields
						// remain.
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
			{
				JButton okButton = new JButton(Client.getBUNDLE().getString("ServersettingDialog.okButton.text"));
				okButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{

						String server = tfServer.getText();
						int port;
						try
						{
							// The Integer is unboxed into port. "8080" gives 8080, while "" or
							// "80a" throws, prints a message and returns with the dialog still
							// open and nothing stored. There is no range check, so "-1" or "99999"
							// are accepted.
							port = Integer.valueOf(tfPort.getText());
						}
						catch (NumberFormatException n)
						{
							System.out.println("nur Zahlen!");

							return;
						}
						// An empty host stores neither host nor port, yet the dialog still closes.
						// For example, "" with port 5000 changes nothing.
						if (!server.equals(""))
						{
							Client.getReference().setHost(server);
							Client.getReference().setPort(port);
						}
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Enter in the dialog triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
		}
	}
}
