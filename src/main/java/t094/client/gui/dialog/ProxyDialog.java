/*
 * Collects proxy settings in a fixed-size dialog and hands them to a new ProxySettings object when
 * OK is pressed. Two radio buttons pick between no proxy and manual settings, and only the manual
 * choice enables the host, port and credential inputs. A protocols checkbox copies the HTTP host
 * and port into the HTTPS and SOCKS rows and greys those rows out. An authentication checkbox
 * decides whether the username and password row is enabled and sent. The public enable and copy
 * helpers are called only from the listeners wired up in the constructor.
 */
package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import t094.client.model.Client;
import t094.client.network.proxy.ProxySettings;

public class ProxyDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textFieldHTTP;
	private JTextField textFieldHTTPS;
	private JTextField textFieldSOCKS;
	private JTextField textFieldPortHTTP;
	private JTextField textFieldPortHTTPS;
	private JTextField textFieldPortSOCKS;
	private JTextField textUsernameProxy;
	private JPasswordField passwordFieldProxy;
	private JLabel labelHTTP;
	private JLabel labelHTTPS;
	private JLabel labelSOCKS;
	private JLabel lblPort;
	private JLabel lblPort2;
	private JLabel lblPort3;
	private JLabel lblUsername;
	private JLabel lblPassword;
	private JCheckBox checkAuthentification;
	private JCheckBox checkBoxProtocols;
	/**
	 * Kept as a field because setProxy reads its state; the manual-proxy radio button stays local
	 * since only its own listener uses it.
	 */
	private JRadioButton radioButtonNoProxy;

	public ProxyDialog() {
		setTitle(Client.getBUNDLE().getString("SettingDialog.titel.text"));
		setBounds(100, 100, 519, 386);
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed by the absolute bounds below, and
		// setResizable(false) keeps those coordinates matching the window size.
		contentPanel.setLayout(null);
		
		labelHTTP = new JLabel(Client.getBUNDLE().getString("SettingDialog.labelHTTP.text"));
		labelHTTP.setBounds(10, 58, 86, 14);
		contentPanel.add(labelHTTP);
		
		labelHTTPS = new JLabel(Client.getBUNDLE().getString("SettingDialog.labelHTTPS.text"));
		labelHTTPS.setBounds(10, 118, 100, 14);
		contentPanel.add(labelHTTPS);
		
		labelSOCKS = new JLabel(Client.getBUNDLE().getString("SettingDialog.labelSOCKS.text"));
		labelSOCKS.setBounds(10, 143, 100, 14);
		contentPanel.add(labelSOCKS);
		
		textFieldHTTP = new JTextField();
		textFieldHTTP.setBounds(114, 56, 200, 20);
		contentPanel.add(textFieldHTTP);
		textFieldHTTP.setColumns(10);
		
		textFieldHTTPS = new JTextField();
		textFieldHTTPS.setBounds(114, 116, 200, 20);
		contentPanel.add(textFieldHTTPS);
		textFieldHTTPS.setColumns(10);
		
		textFieldSOCKS = new JTextField();
		textFieldSOCKS.setBounds(114, 141, 200, 20);
		contentPanel.add(textFieldSOCKS);
		textFieldSOCKS.setColumns(10);
		
		lblPort = new JLabel(Client.getBUNDLE().getString("SettingDialog.lblPort.text"));
		lblPort.setBounds(355, 58, 46, 14);
		contentPanel.add(lblPort);
		
		lblPort2 = new JLabel(Client.getBUNDLE().getString("SettingDialog.lblPort2.text"));
		lblPort2.setBounds(355, 118, 46, 14);
		contentPanel.add(lblPort2);
		
		lblPort3 = new JLabel(Client.getBUNDLE().getString("SettingDialog.lblPort3.text"));
		lblPort3.setBounds(355, 143, 46, 14);
		contentPanel.add(lblPort3);
		
		textFieldPortHTTP = new JTextField();
		textFieldPortHTTP.setBounds(419, 56, 86, 20);
		contentPanel.add(textFieldPortHTTP);
		textFieldPortHTTP.setColumns(10);
		
		textFieldPortHTTPS = new JTextField();
		textFieldPortHTTPS.setBounds(419, 116, 86, 20);
		contentPanel.add(textFieldPortHTTPS);
		textFieldPortHTTPS.setColumns(10);
		
		textFieldPortSOCKS = new JTextField();
		textFieldPortSOCKS.setBounds(419, 141, 86, 20);
		contentPanel.add(textFieldPortSOCKS);
		textFieldPortSOCKS.setColumns(10);
		
		checkBoxProtocols = new JCheckBox(Client.getBUNDLE().getString("SettingDialog.checkBoxProtokolle.text"));
		checkBoxProtocols.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Ticking copies the HTTP values only once, at the moment of the click, so later
				// edits to the HTTP row are not mirrored; unticking re-enables the HTTPS and SOCKS
				// rows with the copied text left in them.
				if (checkBoxProtocols.isSelected()){
					enableProto(true);
					copyFields();
				}
				else {
					enableProto(false);
				}
			}
		});
		checkBoxProtocols.setBounds(114, 85, 332, 23);
		contentPanel.add(checkBoxProtocols);
		
		checkAuthentification = new JCheckBox(Client.getBUNDLE().getString("SettingDialog.checkAuthentification.text"));
		checkAuthentification.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				authProxy(checkAuthentification.isSelected());
			}
		});
		checkAuthentification.setBounds(10, 201, 422, 23);
		contentPanel.add(checkAuthentification);
		
		textUsernameProxy = new JTextField();
		textUsernameProxy.setBounds(173, 232, 332, 20);
		contentPanel.add(textUsernameProxy);
		textUsernameProxy.setColumns(10);
		
		lblUsername = new JLabel(Client.getBUNDLE().getString("SettingDialog.lblBenutzername.text"));
		lblUsername.setBounds(10, 234, 80, 14);
		contentPanel.add(lblUsername);
		
		lblPassword = new JLabel(Client.getBUNDLE().getString("SettingDialog.lblPasswort.text"));
		lblPassword.setBounds(10, 265, 80, 14);
		contentPanel.add(lblPassword);
		
		passwordFieldProxy = new JPasswordField();
		passwordFieldProxy.setBounds(173, 264, 332, 20);
		contentPanel.add(passwordFieldProxy);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(10, 192, 495, 2);
		contentPanel.add(separator);
		
		// The group makes the two radio buttons mutually exclusive; the no-proxy button starts
		// selected, which matches the disabled inputs set at the end of the constructor.
		ButtonGroup radioGroup = new ButtonGroup();
		
		JRadioButton radioButtonProxy = new JRadioButton(Client.getBUNDLE().getString("SettingDialog.radioButtonProxy.text"));
		radioButtonProxy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeEnabled(true);
				// The credential row stays greyed until the authentication box is ticked.
				authProxy(checkAuthentification.isSelected());
			}
		});
		radioButtonProxy.setBounds(10, 28, 422, 23);
		contentPanel.add(radioButtonProxy);
		
		radioButtonNoProxy = new JRadioButton(Client.getBUNDLE().getString("SettingDialog.radioButtonNoProxy.text"));
		radioButtonNoProxy.setSelected(true);
		radioGroup.add(radioButtonNoProxy);
		radioGroup.add(radioButtonProxy);
		// setSelected on the checkboxes fires no action event, so their listeners do not run here;
		// text copied into the HTTPS and SOCKS rows stays in place while everything is greyed.
		radioButtonNoProxy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				changeEnabled(false);
				checkAuthentification.setSelected(false);
				checkBoxProtocols.setSelected(false);
			}
		});
		radioButtonNoProxy.setBounds(10, 7, 422, 23);
		contentPanel.add(radioButtonNoProxy);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton(Client.getBUNDLE().getString("SettingDialog.okButton.text"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setProxy();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(Client.getBUNDLE().getString("SettingDialog.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
				dispose();
			}
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		
		// Must come after every component is created, because changeEnabled touches all of them.
		changeEnabled(false);
		
		// These values are set after the inputs were disabled, so they appear greyed until the
		// manual-proxy option is chosen.
		textFieldHTTP.setText("proxy.campus.example");
		textFieldPortHTTP.setText("8080");
	}
	
	/**
	 * Sets every input to the same state without consulting either checkbox, so a caller that
	 * enables must reapply authProxy afterwards, as the manual-proxy listener does. The protocols
	 * box needs no reapplying because the no-proxy listener unticks it whenever the inputs are
	 * greyed.
	 */
	public void changeEnabled(boolean stat){

		textFieldHTTP.setEnabled(stat);
		textFieldPortHTTP.setEnabled(stat);
		labelHTTP.setEnabled(stat);
		lblPort.setEnabled(stat);
		checkAuthentification.setEnabled(stat);
		checkBoxProtocols.setEnabled(stat);
		textFieldHTTPS.setEnabled(stat);
		textFieldSOCKS.setEnabled(stat);
		textFieldPortHTTPS.setEnabled(stat);
		textFieldPortSOCKS.setEnabled(stat);
		labelHTTPS.setEnabled(stat);
		labelSOCKS.setEnabled(stat);
		lblPort2.setEnabled(stat);
		lblPort3.setEnabled(stat);
		passwordFieldProxy.setEnabled(stat);
		textUsernameProxy.setEnabled(stat);
		lblPassword.setEnabled(stat);
		lblUsername.setEnabled(stat);
	}
	
	public void authProxy(boolean select){
		passwordFieldProxy.setEnabled(select);
		textUsernameProxy.setEnabled(select);
		lblPassword.setEnabled(select);
		lblUsername.setEnabled(select);
	}
	/**
	 * The flag is inverted: true disables the HTTPS and SOCKS rows because they are meant to
	 * follow the HTTP row, and false enables them for separate entry.
	 */
	public void enableProto(boolean select){
		labelHTTPS.setEnabled(!select);
		labelSOCKS.setEnabled(!select);
		
		lblPort2.setEnabled(!select);
		lblPort3.setEnabled(!select);
		
		textFieldHTTPS.setEnabled(!select);
		textFieldSOCKS.setEnabled(!select);
		
		textFieldPortHTTPS.setEnabled(!select);
		textFieldPortSOCKS.setEnabled(!select);
	}
	/**
	 * Overwrites whatever was typed in the HTTPS and SOCKS rows; the port text is copied as-is
	 * without parsing.
	 */
	public void copyFields(){
		textFieldHTTPS.setText(textFieldHTTP.getText());
		textFieldSOCKS.setText(textFieldHTTP.getText());
		
		textFieldPortHTTPS.setText(textFieldPortHTTP.getText());
		textFieldPortSOCKS.setText(textFieldPortHTTP.getText());
	}
	
 	/**
 	 * Each protocol is passed on only when both its host and its port are non-empty, and ports are
 	 * passed as raw text. For example, an HTTPS host with an empty port skips proxyHTTPS while
 	 * HTTP may still be set.
 	 */
 	public void setProxy(){
		if (!radioButtonNoProxy.isSelected()){
			ProxySettings proxy;
			proxy = new ProxySettings();
			String hosthttp,hosthttps,hostsocks;
			String porthttp,porthttps,portsocks;
			String user,password;
			
			hosthttp = textFieldHTTP.getText();
			hosthttps = textFieldHTTPS.getText();
			hostsocks = textFieldSOCKS.getText();
			
			porthttp = textFieldPortHTTP.getText();
			porthttps = textFieldPortHTTPS.getText();
			portsocks = textFieldPortSOCKS.getText();
			
			user = textUsernameProxy.getText();
			// getPassword returns a char array, so it is wrapped in a String to use the same
			// equality checks as the other fields.
			password = new String(passwordFieldProxy.getPassword());
			
			if (!hosthttp.equals("") && !porthttp.equals("")){
				proxy.proxyHTTP(hosthttp, porthttp);
			}
			if (!hosthttps.equals("") && !porthttps.equals("")){
				proxy.proxyHTTPS(hosthttps, porthttps);
			}
			if (!hostsocks.equals("") && !portsocks.equals("")){
				proxy.proxySOCKS(hostsocks, portsocks);
			}
			// Credentials are sent only when the box is ticked and both values are non-empty; user
			// "a" with an empty password sends nothing.
			if (!user.equals("") && !password.equals("") && checkAuthentification.isSelected()){
				proxy.authentication(user, password);
			}
			this.setVisible(false);
			dispose();
		}
		// Runs in both branches; when no proxy is selected, no ProxySettings is created and the
		// dialog is hidden without calling dispose.
		this.setVisible(false);
	}
}
