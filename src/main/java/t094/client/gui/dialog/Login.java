package t094.client.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import t094.client.gui.TextLimiter;
import t094.client.gui.frame.Buddylist;
import t094.client.model.Client;
import t094.client.model.WrongMailOrPassException;
import t094.client.properties.ClientProperties;

/**
 * Login-Dialog um eine Verbindung zur GroupChat Server aufzubauen
 * 
 */
public class Login extends JDialog
{
	/** Default serial */
	private static final long serialVersionUID = 1L;

	/** Buttongroesse fuer Sprachbuttons */
	private static final Dimension SIZE_BUTTON_LANGUAGE = new Dimension(36, 30);
	/** Buttongroesse fuer Optionsbuttons */
	private static final Dimension SIZE_BUTTON_OPTION = new Dimension(36, 36);

	/** Referenz auf Buddylist Frame */
	private Buddylist buddylist;

	/** Flag, welches waehrend eines laufenden Verbindungsaufbaus gesetzt ist */
	private boolean doLogin;

	/** Referenz auf Networksettings Dialog */
	private ServersettingDialog settings;


	// Panels
	/** Logopanel, welches das Logo enthaelt */
	private JPanel panelLogo;
	/** Panel, fuer die Textfelder und Buttons fuer die Benutzereingabe */
	private JPanel panelInput;
	/** Bottompanel, welches die Sprach und Optionbuttons umfasst */
	private JPanel panelBottom;
	/** Sprach Button Panel, welches im bottompanel enthalten ist */
	private JPanel panelLanguage;
	/** Options Panel, welches im bottompanel enthalten ist */
	private JPanel panelOptions;

	// Labels
	/** Label mit GroupChat Logo */
	private JLabel labelLogo;
	/** Label fuer E-Mail Adresse Text */
	private JLabel lblEmail;
	/** Label fuer Passwort Text */
	private JLabel lblPwd;
	/** Label fuer 'Passwort vergessen' Link */
	private JLabel lblForgotPassword;
	/** Label fuer Willkommen Text */
	private JLabel lblWelcome;
	/** Label fuer gif Animation */
	private JLabel lblWaitLogo;
	/** Label fuer 'Bitte Warten' Text */
	private JLabel lblWait;

	// Eingabefelder
	/** Eingabefeld fuer die E-Mail Adresse */
	private JTextField inputEmail;
	/** Eingabefeld fuer das Passwort */
	private JPasswordField inputPwd;

	// Buttons
	/** Button fuer die Verbindungsaufnahme */
	private JButton btnLogin;
	/** Button, welcher mittelt des Register Dialoges einen neuen Nutzer anlegt */
	private JButton btnReg;
	/** Button fuer die Serververbindungseinstellungen */
	private JButton btnOption;
	/** Button der die Oberflaechensprache auf Deutsch einstellt */
	private JToggleButton btnDe;
	/** Button der die Oberflaechensprache auf Englisch einstellt */
	private JToggleButton btnGb;
	/** Butongruppe fuer die Sprachbuttons */
	private ButtonGroup btnGroup;

	// Pfade zu Bildern
	/** Pfad zur Deutsch-Flagge fuer den Deutsch-Button */
	private static final String ICON_DE = "/t094/client/images/dialog/de.png";
	/** Pfad zur GB-Flagge fuer den Englisch-Button */
	private static final String ICON_GB = "/t094/client/images/dialog/gb.png";
	/** Pfad zum GroupChat Logo */
	private static final String ICON_THWCLOGO = "/t094/client/images/dialog/thwc_logo.png";
	/** Pfad zum GroupChat Logo in Animation */
	private static final String ICON_ANIMATION = "/t094/client/images/dialog/thwc-animiert.gif";
	/** Pfad fuer Options Icon */
	private static final String ICON_OPTION = "/t094/client/images/dialog/option.png";

	/**
	 * Erzeugt einen Login Dialog mit allen Komponenten und Listenern
	 * 
	 * @param buddylist Buddylist Frame
	 */
	public Login(final Buddylist buddylist)
	{
		setTitle("Login");
		doLogin = false;

		this.buddylist = buddylist;
		setResizable(false);
		setBounds(100, 100, 240, 595);
		getContentPane().setLayout(new BorderLayout(0, 0));

		getContentPane().add(getPanelTop(), BorderLayout.NORTH);
		getContentPane().add(getPanelMain(), BorderLayout.CENTER);

		lblForgotPassword = new JLabel(Client.getBUNDLE().getString(
		    "Login.lblForgotPassword.text"));
		lblForgotPassword.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(final MouseEvent arg0)
			{
				new ForgotPasswordDialog().setVisible(true);
			}
		});
		lblForgotPassword.setCursor(Cursor
		    .getPredefinedCursor(Cursor.HAND_CURSOR));
		lblForgotPassword.setFont(new Font("Tahoma", Font.PLAIN, 9));
		lblForgotPassword.setForeground(Color.BLUE);
		// The label is placed in panelInput here, after getPanelMain() has created that panel.
		// This call must stay after getPanelMain(). Its right edge lines up with the input fields.
		lblForgotPassword.setBounds(74, 139, 148, 14);
		panelInput.add(lblForgotPassword);

		getContentPane().add(getPanelBottom(), BorderLayout.SOUTH);

		addWindowFocusListener(new WindowFocusListener()
		{

			@Override
			public void windowGainedFocus(final WindowEvent arg0)
			{
				// Each time the dialog gains focus, the cursor goes to the e-mail field.
				inputEmail.requestFocus();
			}

			@Override
			public void windowLostFocus(final WindowEvent arg0)
			{
				// Ignoriert, da keine Listener-Aktion benötigt wird
			}
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				// Closing the login dialog ends the whole application, not only this window.
				setVisible(false);
				dispose();
				System.exit(0);
			}
		});
	}

	/**
	 * Verbindung zum Buddylist Server aufbauen
	 * 
	 * Laeuft bereits ein Login-Versuch, wird kein weiterer gestartet.
	 * 
	 */
	public void login()
	{
		// The flag is set before the worker thread starts, so a second click or Enter press while
		// a login is running does nothing. It is cleared again only at the end of the worker's
		// run.
		if (!doLogin)
		{
			loadState(true);

			// Connecting and logging in run on a separate thread, so the dialog stays responsive
			// and the wait animation can play while the server is contacted.
			new Thread()
			{
				@Override
				public void run()
				{
					final String email = inputEmail.getText();
					final String password = new String(inputPwd.getPassword());

					// Both fields are checked again here, because login() can also be reached
					// through the default button. An empty e-mail or password never leads to a
					// connection attempt.
					if (email.equals("") || (password.length() == 0))
						ErrorDialogs.wrongUserdata();
					else if (Client.getReference().connect())
						try
						{
							buddylist.login(email, password);
						}
						catch (final WrongMailOrPassException e)
						{
							ErrorDialogs.noSuchUser();
						}
					else
						ErrorDialogs.noConnection();

					// This runs on every path (empty input, failed connection, rejected
					// credentials or success), so the wait indicator is hidden and a new attempt
					// is possible afterwards.
					loadState(false);
				}
			}.start();
		}
	}

	/**
	 * Laedt einen neuen Zustand (Verbindung wird aufgebaut oder nicht) und
	 * speichert diesen im globalen Status
	 * 
	 * @param show Loading state
	 */
	private void loadState(final boolean show)
	{
		// doLogin is the only guard against starting a parallel login. It must be reset together
		// with the wait indicators, or the button stays without effect.
		doLogin = show;
		lblWaitLogo.setVisible(show);
		lblWait.setVisible(show);
		// The wait cursor is shown while a login runs, and the default cursor is restored
		// afterwards.
		setCursor(new Cursor((show ? Cursor.WAIT_CURSOR
		    : Cursor.DEFAULT_CURSOR)));
	}


	// Panels

	/**
	 * GroupChat Logo Panel wird erzeugt und zurueckgeliefert
	 * 
	 * @return logoPanel
	 */
	private JPanel getPanelTop()
	{
		panelLogo = new JPanel();
		panelLogo.setBorder(new EmptyBorder(10, 0, 0, 0));
		labelLogo = new JLabel(new ImageIcon(getClass()
		    .getResource(ICON_THWCLOGO)));
		panelLogo.add(labelLogo);

		return panelLogo;
	}

	/**
	 * Login Eingabepanel wird erzeugt und zurueckgeliefert
	 * 
	 * @return inputPanel
	 */
	private JPanel getPanelMain()
	{
		// A null layout is used, so every child needs explicit bounds. Positions are absolute
		// pixels inside the 240 by 595 dialog.
		panelInput = new JPanel(null);

		lblEmail = new JLabel(Client.getBUNDLE().getString("Login.lblEmail.text"));
		lblEmail.setBounds(10, 45, 212, 21);
		panelInput.add(lblEmail);

		inputEmail = new JTextField();
		// Input is limited to 45 characters for the e-mail and to 30 characters for the password.
		inputEmail.setDocument(new TextLimiter(45));

		// A preset quick username takes priority over the stored last e-mail. If reading the
		// properties fails, the field stays empty and the dialog still opens.
		if (Buddylist.quick_username != null)
			inputEmail.setText(Buddylist.quick_username);
		else
			try
			{
				// Zuletzt verwendete E-Mail Adresse laden
				inputEmail.setText(ClientProperties.getProperties()
				    .getProperty("lastemail"));
			}
			catch (final Exception e1)
			{}
		inputEmail.setBounds(10, 65, 212, 24);
		panelInput.add(inputEmail);
		inputEmail.addCaretListener(new CaretListener()
		{
			@Override
			public void caretUpdate(final CaretEvent arg0)
			{
				// The login button is enabled only while both fields contain text. This listener
				// and the one on the password field must use the same rule, because either field
				// can change last.
				if (inputEmail.getText().equals("")
				    || new String(inputPwd.getPassword()).equals(""))
					btnLogin.setEnabled(false);
				else
					btnLogin.setEnabled(true);
			}
		});
		inputEmail.setColumns(10);

		lblPwd = new JLabel(Client.getBUNDLE().getString("Login.lblPwd.text"));
		lblPwd.setBounds(10, 90, 212, 21);
		panelInput.add(lblPwd);

		inputPwd = new JPasswordField();
		inputPwd.setDocument(new TextLimiter(30));
		inputPwd.setBounds(10, 110, 212, 24);
		panelInput.add(inputPwd);
		inputPwd.addCaretListener(new CaretListener()
		{
			// Check if both fields are filled
			@Override
			public void caretUpdate(final CaretEvent arg0)
			{
				if (inputEmail.getText().equals("")
				    || new String(inputPwd.getPassword()).equals(""))
					btnLogin.setEnabled(false);
				else
					btnLogin.setEnabled(true);
			}
		});
		inputPwd.setColumns(10);

		lblWelcome = new JLabel(Client.getBUNDLE().getString("Login.lblWelcome.text"));
		lblWelcome.setHorizontalAlignment(SwingConstants.CENTER);
		lblWelcome.setForeground(Color.BLUE);
		lblWelcome.setFont(new Font("Arial", Font.BOLD, 19));
		lblWelcome.setBounds(0, 11, 234, 21);
		panelInput.add(lblWelcome);

		btnLogin = new JButton(Client.getBUNDLE().getString("Login.btnLogin.text"));
		// The button starts disabled and is enabled only by the caret listeners once both fields
		// are filled, even if the e-mail field is prefilled.
		btnLogin.setEnabled(false);
		btnLogin.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				login();
			}
		});
		btnLogin.setActionCommand("OK");
		// Pressing Enter anywhere in the dialog triggers the login button, and so login().
		getRootPane().setDefaultButton(btnLogin);
		btnLogin.setBounds(55, 164, 120, 23);
		panelInput.add(btnLogin);

		btnReg = new JButton(Client.getBUNDLE().getString("Login.btnReg.text"));
		btnReg.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				new Register().setVisible(true);
			}
		});
		btnReg.setBounds(55, 198, 120, 23);
		panelInput.add(btnReg);

		lblWaitLogo = new JLabel(new ImageIcon(getClass().getResource(
		    ICON_ANIMATION)));
		lblWaitLogo.setBounds(85, 250, 60, 60);
		panelInput.add(lblWaitLogo);
		lblWaitLogo.setVisible(false);

		lblWait = new JLabel(Client.getBUNDLE().getString("Login.lblWait.text"));
		lblWait.setForeground(Color.BLUE);
		lblWait.setHorizontalAlignment(SwingConstants.CENTER);
		lblWait.setBounds(55, 315, 120, 21);
		panelInput.add(lblWait);
		lblWait.setVisible(false);

		return panelInput;
	}

	/**
	 * Bottom Panel wird erzeugt, welches die Optionsbuttons enthaelt
	 * 
	 * @return bottomPanel
	 */
	private JPanel getPanelBottom()
	{
		panelBottom = new JPanel(new BorderLayout(0, 0));

		panelLanguage = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 6));
		panelLanguage.setBorder(new EmptyBorder(0, 10, 5, 0));
		panelBottom.add(panelLanguage, BorderLayout.WEST);

		btnDe = new JToggleButton(new ImageIcon(getClass().getResource(ICON_DE)));
		btnDe.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				// The border marks the active language. Exactly one of the two flag buttons has
				// its border painted.
				btnDe.setBorderPainted(true);
				btnGb.setBorderPainted(false);
				// The language is switched in the client first, and only then are the texts
				// reloaded from the bundle. Otherwise changeLanguage() would read the old
				// language.
				Client.getReference().setLanguageGerman();
				// The buddylist frame is told about the language change as well, so its texts
				// match the login dialog.
				buddylist.setCurrentLanguage();
				changeLanguage();
			}
		});
		btnDe.setPreferredSize(SIZE_BUTTON_LANGUAGE);
		btnDe.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// German is shown as the initial selection by its border. btnGb starts without a border.
		btnDe.setBorderPainted(true);
		btnDe.setContentAreaFilled(false);
		btnDe.setBackground(Color.BLACK);
		btnDe.setForeground(Color.WHITE);
		panelLanguage.add(btnDe);

		btnGb = new JToggleButton(new ImageIcon(getClass().getResource(ICON_GB)));
		btnGb.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				btnDe.setBorderPainted(false);
				btnGb.setBorderPainted(true);
				Client.getReference().setLanguageEnglish();
				buddylist.setCurrentLanguage();
				changeLanguage();
			}
		});
		btnGb.setPreferredSize(SIZE_BUTTON_LANGUAGE);
		btnGb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnGb.setBorderPainted(false);
		btnGb.setContentAreaFilled(false);
		btnGb.setForeground(Color.WHITE);
		panelLanguage.add(btnGb);

		// Only one button can be selected!
		btnGroup = new ButtonGroup();
		btnGroup.add(btnDe);
		btnGroup.add(btnGb);

		panelLanguage.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

		panelOptions = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panelOptions.setBorder(new EmptyBorder(0, 0, 5, 15));
		panelBottom.add(panelOptions, BorderLayout.EAST);

		btnOption = new JButton(
		    new ImageIcon(getClass().getResource(ICON_OPTION)));
		btnOption.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent arg0)
			{
				// Each click creates a new settings dialog. The field keeps only the most recent
				// one.
				settings = new ServersettingDialog();
				settings.setVisible(true);
			}
		});
		btnOption.setPreferredSize(SIZE_BUTTON_OPTION);
		btnOption.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnOption.setBorderPainted(false);
		btnOption.setContentAreaFilled(false);
		btnOption.setForeground(Color.WHITE);
		panelOptions.add(btnOption);

		return panelBottom;
	}

	/**
	 * Liest neue Sprache aus und aktualisiert die Label Beschriftungen
	 */
	private void changeLanguage()
	{
		// Every text taken from the bundle in the constructor and the panel builders must be
		// reloaded here, or it keeps the previous language.
		lblEmail.setText(Client.getBUNDLE().getString("Login.lblEmail.text"));
		lblPwd.setText(Client.getBUNDLE().getString("Login.lblPwd.text"));
		lblWelcome.setText(Client.getBUNDLE().getString("Login.lblWelcome.text"));
		btnLogin.setText(Client.getBUNDLE().getString("Login.btnLogin.text"));
		btnReg.setText(Client.getBUNDLE().getString("Login.btnReg.text"));
		lblWait.setText(Client.getBUNDLE().getString("Login.lblWait.text"));
		lblForgotPassword.setText(Client.getBUNDLE().getString(
		    "Login.lblForgotPassword.text"));
	}
}
