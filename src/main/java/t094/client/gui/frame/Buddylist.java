/*
 * Builds the client's main window, with a menu bar, a buddy tree in the center and, at the bottom,
 * a status combo box, a sound toggle and a logo. Construction shows a login dialog, and only a
 * successful login makes this frame visible and adds a system tray icon. The frame observes the
 * Client singleton model: on a contact request it plays a sound and opens an accept dialog, and on
 * the string "Online" it plays a sound. Every menu item, the sound button and the status combo box
 * feed one actionPerformed, which tells them apart by comparing the event source by identity. The
 * static buddylist field holds the current frame: logout replaces it with a fresh frame, while
 * exit logs out, removes the tray icon and ends the JVM.
 */
package t094.client.gui.frame;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;

import t094.client.gui.HelpButton;
import t094.client.gui.dialog.AddContactDialog;
import t094.client.gui.dialog.AddFromContact;
import t094.client.gui.dialog.AddGroupDialog;
import t094.client.gui.dialog.ChangePasswordDialog;
import t094.client.gui.dialog.DeleteContactDialog;
import t094.client.gui.dialog.DeleteGroupDialog;
import t094.client.gui.dialog.ErrorDialogs;
import t094.client.gui.dialog.Login;
import t094.client.gui.dialog.RenameGroupDialog;
import t094.client.gui.dialog.SetStatusMessageDialog;
import t094.client.model.Client;
import t094.client.model.ThwcSounds;
import t094.client.model.WrongMailOrPassException;
import t094.client.model.buddylist.BuddyTreePanel;
import t094.client.model.controller.ChatController;
import t094.client.model.observables.ContactRequest;
import t094.client.properties.ClientProperties;

/**
 * Each instance adds itself to the Client model's observers in the constructor and removes itself
 * in logout, so it receives model updates only between those two points.
 */
public class Buddylist extends JFrame implements Observer, ActionListener {
	
	private static final long serialVersionUID = 1L;

	// icons
	private static final String ICON_THWCICON60x60 = "/t094/client/images/frames/communicator-blue60x60.png";
	/**
	 * All icon constants are classpath resource paths resolved with getClass().getResource, which
	 * returns null when the resource is absent; most call sites check for null before building an
	 * icon.
	 */
	private static final String ICON_THWCICON25x25 = "/t094/client/images/frames/communicator-blue25x25.png";
	private static final String ICON_BUDDY = "/t094/client/images/frames/buddy.png";
	private static final String ICON_ADD = "/t094/client/images/frames/add.png";
	private static final String ICON_STATUSMSG = "/t094/client/images/frames/statusNachricht.png";
	private static final String ICON_REMOVE = "/t094/client/images/frames/remove.png";
	private static final String ICON_GROUP = "/t094/client/images/frames/group.png";
	private static final String ICON_CHNAME = "/t094/client/images/frames/changeName.png";
	private static final String ICON_TRANSFER = "/t094/client/images/frames/transfer.png";
	private static final String ICON_GLOBE = "/t094/client/images/frames/globe.png";
	private static final String ICON_LOG = "/t094/client/images/frames/Log.png";
	private static final String ICON_KEY = "/t094/client/images/frames/key.png";
	private static final String ICON_LEFT = "/t094/client/images/frames/arrowleft.png";
	private static final String ICON_EXIT = "/t094/client/images/frames/exit.png";
	private static final String ICON_LOGO = "/t094/client/images/frames/thwc_logo.png";
	private static final String ICON_SOUNDON = "/t094/client/images/frames/soundon.png";
	private static final String ICON_SOUNDOFF = "/t094/client/images/frames/soundoff.png";
	
	/**
	 * Set by main and replaced by a logout from the menu; the tray icon's double-click listener
	 * reads it at click time, so it shows whichever frame is current then.
	 */
	private static Buddylist buddylist;

	/**
	 * Created at most once per frame, in createIcon, and stays null when the system tray is
	 * unsupported or the small icon resource is not found.
	 */
	private TrayIcon trayIcon;
	/**
	 * Calls back into login; once login succeeds, its position is copied to this frame before the
	 * dialog is disposed.
	 */
	private Login loginDialog;


	// buttons
	private JButton btnSound;
	private HelpButton btnHelp;

	// frames
	private DataTransfer dataTransfer;
	private Translator translator;

	/**
	 * The index of the selected entry is passed straight to Client.changeStatus, so the order of
	 * the entries is what gives each one its meaning.
	 */
	private JComboBox comboBoxStatus;
	private BuddyTreePanel buddytree;
	private ChatController chatController;

	// menu items
	private JMenu mnDatei, mnContacts, mnGroups;
	private JMenuItem mntmStatusmessage, mntmNewContact, mntmDeleteContact, mntmNewGroup, mntmDeleteGroup,
			mntmRenameGroup, mntmDatentransfer, mntmTranslator, mntmChangePassword, mntmLogout, mntmExit, mntmChatlog;

	/**
	 * One field is reused for every resource lookup, including those made by the combo box
	 * renderer. It starts as the large window icon and is overwritten by each later lookup.
	 */
	private URL url = getClass().getResource(ICON_THWCICON60x60);
	
	/**
	 * Static so that the command-line choice survives the frame being re-created after logout.
	 */
	private static boolean noIntro = false;
	/**
	 * Holds the argument after "-u". It stays null when "-u" is absent or is the last argument.
	 */
	public static String quick_username = null;
	
	/**
	 * Shared by all frames and by the renderer. setCurrentLanguage replaces it, and the renderer
	 * reads it each time it paints, so icon matching follows the current language.
	 */
	private static ResourceBundle BUNDLE = Client.getBUNDLE();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// "-nointro" skips the intro sound on login; "-u" consumes the following argument as the
		// quick username, if there is one.
		if (args.length > 0) {
			// Example: for args {"-u", "user1", "-nointro"}, i=0 matches "-u", i is advanced to 1
			// and quick_username becomes "user1", then i=2 sets noIntro. For {"-u"} alone the
			// bounds check fails and nothing is consumed.
			for (int i = 0; i < args.length; i++) {
				if(args[i].equals("-nointro"))
					noIntro = true;
				else if (args[i].equals("-u") && i + 1 < args.length) {
					i++;
					quick_username = args[i];
				}
			}
		}
		
		// The frame is built on the Swing event dispatch thread. If construction throws, the stack
		// trace is printed and buddylist stays unset.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					buddylist = new Buddylist();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public Buddylist() {
		// At this point url still holds the field initializer's value, the large window icon,
		// because field initializers run before the constructor body.
		if (url != null)
			setIconImage(Toolkit.getDefaultToolkit().getImage(url));

		new ThwcSounds();

		// add observer
		Client.getReference().addObserver(this);

		// The initial size and the minimum size are both 240x595, so the window cannot shrink
		// below its starting size.
		setBounds(100, 100, 240, 595);
		setMinimumSize(new Dimension(240, 595));

		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		// Every menu text is looked up by a bundle key. setCurrentLanguage repeats the same keys,
		// so a key changed here must be changed there too.
		mnDatei = new JMenu(BUNDLE.getString("Buddylist.mnDatei.text")); //$NON-NLS-1$
		mntmStatusmessage = new JMenuItem(BUNDLE.getString("Buddylist.mntmStatusNachricht.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_STATUSMSG);
		if (url != null)
			mntmStatusmessage.setIcon(new ImageIcon(url));
		mnDatei.add(mntmStatusmessage);

		JSeparator separator_2 = new JSeparator();
		mnDatei.add(separator_2);

		mnContacts = new JMenu(BUNDLE.getString("Buddylist.mnKontakte.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_BUDDY);
		if (url != null)
			mnContacts.setIcon(new ImageIcon(url));
		mnDatei.add(mnContacts);

		mntmNewContact = new JMenuItem(BUNDLE.getString("Buddylist.mntmKontaktHinzufgen.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_ADD);
		if (url != null)
			mntmNewContact.setIcon(new ImageIcon(url));
		mnContacts.add(mntmNewContact);

		mntmDeleteContact = new JMenuItem(BUNDLE.getString("Buddylist.mntmKontaktLschen.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_REMOVE);
		if (url != null)
			mntmDeleteContact.setIcon(new ImageIcon(url));
		mnContacts.add(mntmDeleteContact);

		mnGroups = new JMenu(BUNDLE.getString("Buddylist.mnGroups.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_GROUP);
		if (url != null)
			mnGroups.setIcon(new ImageIcon(url));
		mnDatei.add(mnGroups);

		mntmNewGroup = new JMenuItem(BUNDLE.getString("Buddylist.mntmGruppeHinzufgen.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_ADD);
		if (url != null)
			mntmNewGroup.setIcon(new ImageIcon(url));
		mnGroups.add(mntmNewGroup);

		mntmDeleteGroup = new JMenuItem(BUNDLE.getString("Buddylist.mntmGruppeLschen.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_REMOVE);
		if (url != null)
			mntmDeleteGroup.setIcon(new ImageIcon(url));
		mnGroups.add(mntmDeleteGroup);

		mntmRenameGroup = new JMenuItem(BUNDLE.getString("Buddylist.mntmRenameGroup.text")); //$NON-NLS-1$
		mntmRenameGroup.setIcon(new ImageIcon(getClass().getResource(ICON_CHNAME)));
		mnGroups.add(mntmRenameGroup);

		JSeparator separator_1 = new JSeparator();
		mnDatei.add(separator_1);

		mntmDatentransfer = new JMenuItem(BUNDLE.getString("Buddylist.mntmDatentransfer.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_TRANSFER);
		if (url != null)
			mntmDatentransfer.setIcon(new ImageIcon(url));
		mnDatei.add(mntmDatentransfer);

		mntmTranslator = new JMenuItem(BUNDLE.getString("Buddylist.mntmbersetzer.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_GLOBE);
		if (url != null)
			mntmTranslator.setIcon(new ImageIcon(url));
		mnDatei.add(mntmTranslator);

		mntmChatlog = new JMenuItem(BUNDLE.getString("Buddylist.mntmChatlog.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_LOG);
		if (url != null)
			mntmChatlog.setIcon(new ImageIcon(url));
		mnDatei.add(mntmChatlog);

		JSeparator separator_3 = new JSeparator();
		mnDatei.add(separator_3);

		mntmChangePassword = new JMenuItem(BUNDLE.getString("Buddylist.mntmKennwortndern.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_KEY);
		if (url != null)
			mntmChangePassword.setIcon(new ImageIcon(url));
		mnDatei.add(mntmChangePassword);

		JSeparator separator = new JSeparator();
		mnDatei.add(separator);

		mntmLogout = new JMenuItem(BUNDLE.getString("Buddylist.mntmAbmelden.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_LEFT);
		if (url != null)
			mntmLogout.setIcon(new ImageIcon(url));
		mnDatei.add(mntmLogout);

		mntmExit = new JMenuItem(BUNDLE.getString("Buddylist.mntmBeenden.text")); //$NON-NLS-1$
		url = getClass().getResource(ICON_EXIT);
		if (url != null)
			mntmExit.setIcon(new ImageIcon(url));
		mnDatei.add(mntmExit);

		// set help button
		String uri_dir = "";
		// The help location comes from the client property "buddylist". If reading the properties
		// throws, the empty string is kept; if the key is missing, Properties.getProperty yields
		// null.
		try {
			uri_dir  = ClientProperties.getProperties().getProperty("buddylist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnHelp = new HelpButton(uri_dir);

		menuBar.add(mnDatei);
		// The glue takes up the free width, which pushes the help button to the right edge of the
		// menu bar.
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(btnHelp);

		// initiate login dialog.
		loginDialog = new Login(this);

		getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);

		url = getClass().getResource(ICON_LOGO);
		JLabel lblLogo = new JLabel();
		if (url != null)
			lblLogo.setIcon(new ImageIcon(url));

		JPanel panelStatus = new JPanel();
		panelStatus.setBorder(UIManager.getBorder("Tree.editorBorder"));
		GroupLayout gl_panel = new GroupLayout(panel);
		// In the bottom panel the status panel stretches vertically above the logo, which is held
		// at a fixed 67 pixels high.
		gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(Alignment.LEADING)
				.addComponent(lblLogo, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE)
				.addComponent(panelStatus, GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE));
		gl_panel.setVerticalGroup(gl_panel.createParallelGroup(Alignment.TRAILING).addGroup(gl_panel
				.createSequentialGroup().addContainerGap()
				.addComponent(panelStatus, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED).addComponent(lblLogo, GroupLayout.PREFERRED_SIZE,
						67, GroupLayout.PREFERRED_SIZE)));

		url = getClass().getResource(ICON_SOUNDON);
		btnSound = new JButton();
		if (url != null)
			btnSound.setIcon(new ImageIcon(url));
		btnSound.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnSound.setContentAreaFilled(false);
		btnSound.setBorderPainted(false);

		comboBoxStatus = new JComboBox();
		// The entry order must match the status codes Client.changeStatus expects, because
		// actionPerformed passes the selected index unchanged.
		comboBoxStatus.setModel(new DefaultComboBoxModel(new String[] {
				BUNDLE.getString("Buddylist.mntmAnwesend.text"),
				BUNDLE.getString("Buddylist.mntmOffline.text"), 
				BUNDLE.getString("Buddylist.mntmBeschftigt.text"), 
				BUNDLE.getString("Buddylist.mntmAbwesend.text") }));
		// The renderer picks each entry's icon by comparing the entry's text with the current
		// bundle strings.
		comboBoxStatus.setRenderer(new ComboboxStatusiconRenderer());

		GroupLayout gl_panelStatus = new GroupLayout(panelStatus);
		gl_panelStatus.setHorizontalGroup(gl_panelStatus.createParallelGroup(Alignment.LEADING).addGroup(
				Alignment.TRAILING,
				gl_panelStatus.createSequentialGroup().addContainerGap()
						.addComponent(comboBoxStatus, 0, 150, Short.MAX_VALUE).addGap(18)
						.addComponent(btnSound, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		gl_panelStatus.setVerticalGroup(gl_panelStatus.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelStatus.createSequentialGroup()
						.addGroup(gl_panelStatus.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panelStatus.createSequentialGroup().addGap(10).addComponent(comboBoxStatus,
										GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
								.addGroup(Alignment.TRAILING, gl_panelStatus.createSequentialGroup().addGap(4)
										.addComponent(btnSound, GroupLayout.PREFERRED_SIZE, 37, Short.MAX_VALUE)))
						.addContainerGap()));
		panelStatus.setLayout(gl_panelStatus);
		panel.setLayout(gl_panel);

		buddytree = new BuddyTreePanel();
		buddytree.setBorder(UIManager.getBorder("Tree.editorBorder"));
		getContentPane().add(buddytree, BorderLayout.CENTER);
		// add listener
		chatController = new ChatController();
		// Mouse events on the tree go to the chat controller's listener.
		buddytree.getTree().addMouseListener(chatController.getListener(buddytree.getTree()));

		loginDialog = new Login(this);
		// visible login frame
		loginDialog.setVisible(true);
		
		// add listener
		mntmStatusmessage.addActionListener(this);
		mntmNewContact.addActionListener(this);
		mntmDeleteContact.addActionListener(this);
		mntmNewGroup.addActionListener(this);
		mntmDeleteGroup.addActionListener(this);
		mntmRenameGroup.addActionListener(this);
		mntmChatlog.addActionListener(this);
		mntmDatentransfer.addActionListener(this);
		mntmTranslator.addActionListener(this);
		mntmChangePassword.addActionListener(this);
		mntmLogout.addActionListener(this);
		mntmExit.addActionListener(this);

		btnSound.addActionListener(this);

		comboBoxStatus.addActionListener(this);

		// link buddytree to client model
		Client.getReference().setBuddyTree(buddytree);
		// Runs after setBuddyTree, so the model already holds this frame's tree when the node
		// icons are set.
		Client.getReference().setNodeIcons();

		// With tray support, closing only hides the frame and a double-click on the tray icon
		// brings it back; without tray support, closing logs out and ends the JVM.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (SystemTray.isSupported()) {
					Buddylist.this.setVisible(false);
				} else {
					logout();
					System.exit(0);
				}
			}
		});
	}

	/**
	 * Tries to login the user
	 * 
	 * @throws WrongMailOrPassException
	 */
	public void login(String email, String password) throws WrongMailOrPassException {
		// subscribe decides success. On false only an error dialog is shown and this frame stays
		// hidden, with the login dialog still open.
		if (Client.getReference().subscribe(email, password)) {

			if (!noIntro) {
				Thread t = new Thread() {
					public void run() {
						ThwcSounds.playIntro();
					}
				};
				t.run();
			}

			// ONLINE is the first combo box entry, present, which keeps the model's status in step
			// with the combo box's initial selection.
			Client.getReference().changeStatus(Client.ONLINE);

			// set frame title to username
			setTitle("THWC - " + Client.getReference().getMyName());

			// set frame location
			setLocation(loginDialog.getX(), loginDialog.getY());

			// make buddylist visible
			setVisible(true);

			// make login invisible
			loginDialog.setVisible(false);
			// The dialog is disposed only after its coordinates have been copied to this frame.
			loginDialog.dispose();

			// The tray icon is added only after a successful login.
			createIcon();
		} else {
			ErrorDialogs.unableToSubscribe();
		}
	}

	/**
	 * Adds a tray icon only when the tray is supported, no icon exists yet for this frame and the
	 * small icon resource is found. Its popup menu's single item logs out, removes the icon and
	 * exits.
	 */
	private void createIcon() {
		if (SystemTray.isSupported()) {
			if (trayIcon == null) {
				// create tray icon
				SystemTray tray = SystemTray.getSystemTray();

				// create menu
				PopupMenu trayMenu = new PopupMenu();
				// create exit item
				MenuItem exitMenu = new MenuItem(BUNDLE.getString("Buddylist.trayicon.menu.text"));
				exitMenu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						logout();
						removeTrayIcon();
						System.exit(0);
					}
				});
				trayMenu.add(exitMenu);

				// add trayicon
				url = getClass().getResource(ICON_THWCICON25x25);
				if (url != null) {
					Image image = Toolkit.getDefaultToolkit().getImage(url);
					trayIcon = new TrayIcon(image, "THWC", trayMenu);
					trayIcon.setImageAutoSize(true);

					// add double click mouse listener
					trayIcon.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							// Only a left-button double-click restores the window; single clicks
							// and other buttons are ignored.
							if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
								buddylist.setVisible(true);
							}
						}
					});

					try {
						tray.add(trayIcon);
					} catch (AWTException e) {
						// trayIcon is already assigned at this point, so a failed add is not
						// retried by later createIcon calls.
						System.err.println("TrayIcon could not be added.");
					}
				}
			}
		}
	}

	/**
	 * Takes this frame's icon out of the system tray. It is called on menu logout and before every
	 * exit taken from a menu.
	 */
	private void removeTrayIcon() {
		// remove trayicon
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			tray.remove(trayIcon);
		}
	}

	/**
	 * Toggles the sound flag and shows the icon for the new state. Example: with sound on, the
	 * sound-off icon is set and the flag becomes false; the button starts with the sound-on icon.
	 */
	private void sound() {
		boolean sound = Client.getReference().getSound();
		// change button icon
		if (sound) {
			url = getClass().getResource(ICON_SOUNDOFF);
			if (url != null)
				btnSound.setIcon(new ImageIcon(url));
		} else {
			url = getClass().getResource(ICON_SOUNDON);
			if (url != null)
				btnSound.setIcon(new ImageIcon(url));
		}

		// change sound boolean
		Client.getReference().setSound(!sound);
	}

	/**
	 * Clears the user in the model, stops this frame and its chat controller observing the model,
	 * then hides and disposes this frame. Callers decide whether to exit or open a new frame.
	 */
	private void logout() {
		// delete user and make buddylist invisible
		Client.getReference().logout();
		// Observable notifies every registered observer, so without these removals a disposed
		// frame and its chat controller would keep reacting alongside the frame created after
		// logout.
		Client.getReference().deleteObserver(this);
		// Removes the chat controller from the chat container's observers.
		Client.getReference().getChatContainer().deleteObserver(chatController);
		this.setVisible(false);
		this.dispose();
	}

	@Override
	public void update(Observable o, Object obj) {
		// Two kinds of notification are handled, a ContactRequest object and the string "Online";
		// any other argument is ignored.
		if (obj instanceof ContactRequest) {
			// play sound
			if (Client.getReference().getSound()) {
				Thread t = new Thread() {
					public void run() {
						ThwcSounds.contactRequest();
					}
				};
				t.run();
			}

			// The request's mail and name go to the accept dialog along with the current groups of
			// the buddy tree.
			String email = ((ContactRequest) obj).getMail();
			String nick = ((ContactRequest) obj).getName();

			// accept contact
			new AddFromContact(buddytree.getGroups(), email, nick).setVisible(true);
		} else if (obj instanceof String && obj.equals("Online")) {
			// The online sound plays only while sound is enabled.
			if (Client.getReference().getSound()) {
				Thread t = new Thread() {
					public void run() {
						ThwcSounds.userOnline();
					}
				};
				t.run();
			}
		}
	}

	/**
	 * Dispatches by comparing the source by identity against each field, so every control
	 * registered in the constructor needs a branch here. A source that matches none does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == comboBoxStatus) {
			// Example: choosing the third entry passes status index 2 to the model.
			Client.getReference().changeStatus(comboBoxStatus.getSelectedIndex());
		} else if (source == mntmStatusmessage) {
			new SetStatusMessageDialog().setVisible(true);
		} else if (source == mntmNewContact) {
			new AddContactDialog(buddytree.getGroups()).setVisible(true);
		} else if (source == mntmDeleteContact) {
			new DeleteContactDialog(buddytree.getAllBuddies()).setVisible(true);
		} else if (source == mntmNewGroup) {
			new AddGroupDialog().setVisible(true);
		} else if (source == mntmDeleteGroup) {
			new DeleteGroupDialog(buddytree.getGroups()).setVisible(true);
		} else if (source == mntmRenameGroup) {
			new RenameGroupDialog(buddytree.getGroups()).setVisible(true);
		} else if (source == mntmChatlog) {
			// The chat log opens only when the tree holds at least one buddy; otherwise an error
			// dialog is shown.
			if (buddytree.getAllBuddies().isEmpty())
				ErrorDialogs.noUsers();
			else
				new ChatLog(buddytree.getAllBuddies()).setVisible(true);
		} else if (source == mntmDatentransfer) {
			// Each menu click builds a new DataTransfer filled with the model's accessible and
			// uploaded files; the field keeps only the latest one.
			dataTransfer = new DataTransfer();
			dataTransfer.initializeDownloadList(Client.getReference().getAccessibleFiles(), Client.getReference()
					.getUploadedFiles());
			dataTransfer.setVisible(true);
		} else if (source == mntmTranslator) {
			translator = new Translator();
			translator.setVisible(true);
		} else if (source == mntmChangePassword) {
			new ChangePasswordDialog().setVisible(true);
		} else if (source == mntmLogout) {
			// After cleanup a new frame is built, which shows a new login dialog and replaces the
			// static buddylist reference.
			logout();
			removeTrayIcon();

			buddylist = new Buddylist();
		} else if (source == mntmExit) {
			// Logout runs first, then the tray icon is removed, then the JVM stops.
			logout();
			removeTrayIcon();
			System.exit(0);
		} else if (source == btnSound) {
			sound();
		}
	}

	/**
	 * Reloads the shared bundle from Client, then resets every menu text. The combo box gets a new
	 * model because its entries are plain strings.
	 */
	public void setCurrentLanguage() {		
		BUNDLE = Client.getBUNDLE();

		// refresh gui labels language
		mnDatei.setText(BUNDLE.getString("Buddylist.mnDatei.text"));
		mntmStatusmessage.setText(BUNDLE.getString("Buddylist.mntmStatusNachricht.text"));
		mnContacts.setText(BUNDLE.getString("Buddylist.mnKontakte.text"));
		mntmNewContact.setText(BUNDLE.getString("Buddylist.mntmKontaktHinzufgen.text"));
		mntmDeleteContact.setText(BUNDLE.getString("Buddylist.mntmKontaktLschen.text"));
		mnGroups.setText(BUNDLE.getString("Buddylist.mnGroups.text"));
		mntmNewGroup.setText(BUNDLE.getString("Buddylist.mntmGruppeHinzufgen.text"));
		mntmDeleteGroup.setText(BUNDLE.getString("Buddylist.mntmGruppeLschen.text"));
		mntmRenameGroup.setText(BUNDLE.getString("Buddylist.mntmRenameGroup.text"));
		mntmDatentransfer.setText(BUNDLE.getString("Buddylist.mntmDatentransfer.text"));
		mntmTranslator.setText(BUNDLE.getString("Buddylist.mntmbersetzer.text"));
		mntmChatlog.setText(BUNDLE.getString("Buddylist.mntmChatlog.text"));
		mntmChangePassword.setText(BUNDLE.getString("Buddylist.mntmKennwortndern.text"));
		mntmLogout.setText(BUNDLE.getString("Buddylist.mntmAbmelden.text"));
		mntmExit.setText(BUNDLE.getString("Buddylist.mntmBeenden.text"));

		// The strings are listed in the same order as in the constructor, which keeps each index
		// mapped to the same status.
		comboBoxStatus.setModel(new DefaultComboBoxModel(new String[] { 
				BUNDLE.getString("Buddylist.mntmAnwesend.text"), 
				BUNDLE.getString("Buddylist.mntmOffline.text"), 
				BUNDLE.getString("Buddylist.mntmBeschftigt.text"),
				BUNDLE.getString("Buddylist.mntmAbwesend.text") }));
	}

	/**
	 * Renders each status entry as a fresh opaque label with a status icon. The icon is chosen by
	 * matching the entry's text against the current bundle strings.
	 */
	class ComboboxStatusiconRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// get default renderer
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// get current value
			String cbitem = value.toString();
			// set new jlabel
			JLabel label = new JLabel();
			label.setOpaque(true);
			// Copying the default component's colors keeps the selection and hover highlight on
			// the new label.
			label.setForeground(comp.getForeground());
			label.setBackground(comp.getBackground());
			// compare item value to set icon.
			if (cbitem.equals(BUNDLE.getString("Buddylist.mntmAnwesend.text"))) {
				url = getClass().getResource(Client.ONLINEICON);
				if (url != null)
					label.setIcon(new ImageIcon(url));
				label.setText(cbitem);
			}
			if (cbitem.equals(BUNDLE.getString("Buddylist.mntmBeschftigt.text"))) {
				url = getClass().getResource(Client.BUSYICON);
				if (url != null)
					label.setIcon(new ImageIcon(url));
				label.setText(cbitem);
			}
			if (cbitem.equals(BUNDLE.getString("Buddylist.mntmAbwesend.text"))) {
				url = getClass().getResource(Client.AWAYICON);
				if (url != null)
					label.setIcon(new ImageIcon(url));
				label.setText(cbitem);
			}
			// The four checks are independent ifs, so if two bundle strings were equal, the later
			// match's icon would win. Text that matches none leaves the label empty.
			if (cbitem.equals(BUNDLE.getString("Buddylist.mntmOffline.text"))) {
				url = getClass().getResource(Client.OFFLINEICON);
				if (url != null)
					label.setIcon(new ImageIcon(url));
				label.setText(cbitem);
			}

			// The new label is returned in place of the default component, so only its colors are
			// carried over.
			return label;
		}
	}
}
