/*
 * Builds a chat window tied to one room id. It sends typed lines to the client model and shows
 * incoming lines in an EmoticonPane. The constructor runs init, which lays out the member list,
 * message pane, font and size pickers, color button, input field and menus, and then shows the
 * frame. Pressing Enter reads the chosen font, size and color and passes them with the text to
 * Client.sendMessage for this room. As an Observer, update keeps only ReceivedMessage objects for
 * this room and hands them to setMessage, which appends the line, scrolls, reveals the side icon
 * and rebuilds the member list.
 */
package t094.client.gui.frame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;

import t094.client.gui.HelpButton;
import t094.client.gui.TextLimiter;
import t094.client.gui.dialog.BuddySelectorDialog;
import t094.client.gui.dialog.ChatColorDialog;
import t094.client.gui.emoticonpane.EmoticonPane;
import t094.client.model.Client;
import t094.client.model.ThwcSounds;
import t094.client.model.observables.ReceivedMessage;
import t094.client.properties.ClientProperties;

public class Chat extends JFrame implements Observer {

	/**
	 * Constant default font
	 */
	private static final String DEFAULTFONT = "Arial";

	private static final long serialVersionUID = 1L;
	/**
	 * icon paths
	 */
	private static final String ICON_LOGO = "/t094/client/images/chat/communicator-blue.png";
	private static final String ICON_CHAT = "/t094/client/images/chat/chat.png";
	private static final String ICON_EXIT = "/t094/client/images/chat/exit.png";
	private static final String ICON_ADD = "/t094/client/images/chat/add.png";
	private static final String ICON_GLOBE = "/t094/client/images/chat/globe.png";
	private static final String ICON_WHITEB = "/t094/client/images/chat/whiteb.png";
	/**
	 * Minimum font size
	 */
	private static final int FONTSIZE_MIN = 14;
	/**
	 * Maximum font size (exclusive)
	 */
	private static final int FONTSIZE_MAX = 48;
	/**
	 * Maximum of textsize
	 */
	private static final int TEXTSIZE_MAX = 200;
	/**
	 * Current list of fontsizes
	 */
	private int[] fontsizes;
	/**
	 * Chat messages panel
	 */
	private EmoticonPane emoticonPane = new EmoticonPane();

	/**
	 * Replaced by a fresh Translator on every click of the translator menu item; only the latest
	 * one stays referenced here.
	 */
	private Translator translator;

	/**
	 * Both dialogs are built once with this frame as owner and reused on every open, so any state
	 * they hold carries over between uses.
	 */
	private ChatColorDialog chatColorDialog = new ChatColorDialog(this);
	private BuddySelectorDialog buddySelectorDialog = new BuddySelectorDialog(
			this);
	/**
	 * Main content panel
	 */
	private final JPanel contentPanel = new JPanel();
	/**
	 * Combo box for selecting the font
	 */
	private JComboBox comboBoxFont;
	/**
	 * Current list of fonts
	 */
	private String[] fontListNames;
	/**
	 * Text field for messages
	 */
	private JTextField textField;
	/**
	 * Help button
	 */
	private HelpButton btnHelp;
	/**
	 * West panel
	 */
	private JPanel panelWest;
	/**
	 * Scroll panel for west panel
	 */
	private JScrollPane scrollPaneWest;
	/**
	 * Menu bar
	 */
	private JMenuBar menuBar;
	/**
	 * Scroll panel
	 */
	private JScrollPane scrollPane;
	/**
	 * Combo box for selecting text size
	 */
	private JComboBox comboBoxSize;
	/**
	 * Unique room id
	 */
	private int rid;
	/**
	 * The current font color
	 */
	private Color fontcolor = Color.BLACK;
	/**
	 * Color button
	 */
	private JButton btnColor;
	/**
	 * If message arrived and the chat window is not in the foreground, a
	 * signaltone will be emitted if sound=true
	 */
	private boolean sound = Client.getReference().getSound();

	private JMenu mnDatei;
	private JMenu mnKontakte;
	private JMenu mnFunktionen;

	private JLabel lblIcon;

	private JList list;

	/**
	 * Backs the member JList; setMessage clears and refills it on every received message.
	 */
	private DefaultListModel listModel;

	/**
	 * Scratch field reused by init for each icon lookup; only the most recent lookup is kept.
	 */
	private URL url;

	/**
	 * Creates a new chat window
	 * 
	 * @param rid
	 */
	public Chat(int rid) {
		this.rid = rid;
		init();
		setVisible(true);
	}

	/**
	 * Initializes the chat window
	 */
	public void init() {
		setTitle("THWC - Chat");
		url = getClass().getResource(ICON_LOGO);
		if (url != null)
			setIconImage(Toolkit.getDefaultToolkit().getImage(url));
		setBounds(100, 100, 548, 363);
		setMinimumSize(new Dimension(548, 363));
		// Sent to the back before the constructor makes it visible, so a newly opened room window
		// does not push itself in front of the user's current work.
		toBack();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// These family names fill the font combo box later in init; klickEnter reads the chosen
		// entry back as the font name to send.
		fontListNames = ge.getAvailableFontFamilyNames();

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(UIManager.getBorder("Tree.editorBorder"));

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));

		panelWest = new JPanel();
		panelWest.setBackground(Color.WHITE);
		contentPanel.add(panelWest, BorderLayout.WEST);
		panelWest.setLayout(new BorderLayout(0, 0));

		lblIcon = new JLabel();
		url = getClass().getResource(ICON_CHAT);
		if (url != null)
			lblIcon.setIcon(new ImageIcon(url));
		lblIcon.setBorder(UIManager.getBorder("Tree.editorBorder"));
		panelWest.add(lblIcon, BorderLayout.NORTH);
		// Hidden until the first message arrives; setMessage then shows it and adds borders to the
		// west panel and its scroll pane.
		lblIcon.setVisible(false);

		scrollPaneWest = new JScrollPane();
		panelWest.add(scrollPaneWest, BorderLayout.CENTER);

		listModel = new DefaultListModel();
		list = new JList(listModel);
		scrollPaneWest.setViewportView(list);

		scrollPaneWest.setBorder(null);
		list.setFont(new Font("Andale Mono", Font.BOLD, 14));
		list.setBackground(Color.WHITE);
		list.setSelectionBackground(Color.WHITE);

		// The message pane is read-only and takes no focus, so keyboard input stays in the text
		// field below.
		emoticonPane.setFocusable(false);
		emoticonPane.setEditable(false);
		emoticonPane.setFont(new Font("Tahoma", Font.PLAIN, 11));

		scrollPane = new JScrollPane(emoticonPane);
		scrollPane.setBorder(null);
		contentPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		panel.setBackground(UIManager.getColor("Panel.background"));
		panel.setBorder(UIManager.getBorder("Tree.editorBorder"));
		buttonPane.add(panel, BorderLayout.NORTH);

		comboBoxFont = new JComboBox();
		comboBoxFont.setFocusable(false);
		comboBoxFont.setFont(new Font("Comic Sans MS", Font.PLAIN, 12));

		JLabel lblSchriftgre = new JLabel(Client.getBUNDLE().getString("chat.lblSchriftgre.text"));
		lblSchriftgre.setFocusable(false);
		lblSchriftgre.setFont(new Font("Comic Sans MS", Font.BOLD, 13));

		comboBoxSize = new JComboBox();
		comboBoxSize.setFocusable(false);
		comboBoxSize.setFont(new Font("Comic Sans MS", Font.PLAIN, 12));

		btnColor = new JButton("");
		btnColor.setFocusable(false);
		btnColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				chatColorDialog.setVisible(true);
			}
		});
		btnColor.setBackground(Color.BLACK);
		
		textField = new JTextField();
		// Replaces the field's document with a TextLimiter built from TEXTSIZE_MAX, so any text
		// limit applies to what klickEnter later reads.
		textField.setDocument(new TextLimiter(TEXTSIZE_MAX));
		
		// Sending fires on key release, not key press. Holding Enter therefore sends at most once,
		// when the key comes back up.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					klickEnter();
				}
			}
		});
		
		textField.setColumns(10);
		JLabel lblSchriftart = new JLabel(Client.getBUNDLE().getString("chat.lblSchriftart.text"));
		lblSchriftart.setFocusable(false);
		lblSchriftart.setFont(new Font("Comic Sans MS", Font.BOLD, 13));

		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(textField, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
						.addGroup(gl_panel.createSequentialGroup()
							.addComponent(lblSchriftart)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(comboBoxFont, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(lblSchriftgre)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(comboBoxSize, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED, 36, Short.MAX_VALUE)
							.addComponent(btnColor, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)))
					.addGap(6))
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblSchriftart)
								.addComponent(comboBoxFont, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblSchriftgre)
								.addComponent(comboBoxSize, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(btnColor,GroupLayout.PREFERRED_SIZE,24, GroupLayout.PREFERRED_SIZE))
					.addGap(12)
					.addComponent(textField,  GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		panel.setLayout(gl_panel);

		menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		mnDatei = new JMenu(Client.getBUNDLE().getString("chat.mnDatei.text"));
		mnDatei.setFocusable(false);
		mnDatei.setFont(new Font("Dialog", Font.BOLD, 12));

		JMenuItem mntmBeenden = new JMenuItem(Client.getBUNDLE().getString("Buddylist.mntmBeenden.text"));
		url = getClass().getResource(ICON_EXIT);
		if (url != null)
			mntmBeenden.setIcon(new ImageIcon(url));
		// Does the same as the windowClosing handler at the end of init: leave room rid on the
		// client, then hide and dispose. Both paths read the rid field when they fire, so a later
		// setRoomId changes which room is left.
		mntmBeenden.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				Client.getReference().removeUserFromChat(rid);
				setVisible(false);
				dispose();
			}
		});

		mnDatei.add(mntmBeenden);

		mnKontakte = new JMenu(
				Client.getBUNDLE().getString(
						"Buddylist.mnKontakte.text"));
		mnKontakte.setFocusable(false);
		mnKontakte.setFont(new Font("Dialog", Font.BOLD, 12));

		JMenuItem mntmFreundHinzufgen = new JMenuItem(
				Client.getBUNDLE().getString(
						"Chat.mntmInviteBuddy.text"));
		url = getClass().getResource(ICON_ADD);
		if (url != null)
			mntmFreundHinzufgen.setIcon(new ImageIcon(url));
		mntmFreundHinzufgen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The buddy list is reloaded right before each showing, so the reused dialog
				// reflects the current contacts.
				buddySelectorDialog.loadList();
				buddySelectorDialog.setVisible(true);
			}
		});

		mnKontakte.add(mntmFreundHinzufgen);

		mnFunktionen = new JMenu(Client.getBUNDLE().getString("chat.mnFunktionen.text"));
		mnFunktionen.setFocusable(false);
		mnFunktionen.setFont(new Font("Dialog", Font.BOLD, 12));

		JMenuItem mntmbersetzer = new JMenuItem(Client.getBUNDLE().getString("chat.menuItemTranslater.text"));
		url = getClass().getResource(ICON_GLOBE);
		if (url != null)
			mntmbersetzer.setIcon(new ImageIcon(url));
		mntmbersetzer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				translator = new Translator();
				translator.setVisible(true);
			}
		});
		mnFunktionen.add(mntmbersetzer);

		JMenuItem mntmWhiteboard = new JMenuItem(Client.getBUNDLE().getString("chat.menuItemWhiteboard.text"));
		url = getClass().getResource(ICON_WHITEB);
		if (url != null)
			mntmWhiteboard.setIcon(new ImageIcon(url));
		mntmWhiteboard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Each click opens a separate WhiteboardFrame for this room, placed at this
				// window's top-left corner.
				WhiteboardFrame whiteboardFrame = new WhiteboardFrame(rid);
				whiteboardFrame.setLocation(getX(), getY());
				whiteboardFrame.setVisible(true);
			}
		});
		mnFunktionen.add(mntmWhiteboard);

		String uri_dir="";
		// If reading the client properties throws, the stack trace is printed and the help button
		// gets the variable's initial value instead.
		try {
			uri_dir = ClientProperties.getProperties().getProperty("chat");	
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnHelp = new HelpButton(uri_dir);

		DefaultComboBoxModel comboModel = new DefaultComboBoxModel(fontListNames);
		comboBoxFont.setModel(comboModel);
		// Arial is selected only when the system reports it. Otherwise the model keeps its default
		// selection, which for a non-empty array is the first family.
		int indexofdefaultfont = comboModel.getIndexOf(DEFAULTFONT);
		if(indexofdefaultfont!=(-1))
			comboModel.setSelectedItem(DEFAULTFONT);

		// This local array of labels shadows the field of int sizes, and the two are filled in
		// step. With FONTSIZE_MIN 14 and FONTSIZE_MAX 48 both hold 34 entries: index 0 is "14pt"
		// and 14, and index 33 is "47pt" and 47.
		String[] fontsizes = new String[FONTSIZE_MAX - FONTSIZE_MIN];
		this.fontsizes = new int[FONTSIZE_MAX - FONTSIZE_MIN];

		int c = 0;
		for (int i = FONTSIZE_MIN; i < FONTSIZE_MAX; i++) {
			this.fontsizes[c] = i;
			fontsizes[c++] = i + "pt";
		}

		// The combo model starts on its first entry, 14pt. klickEnter maps the selected index back
		// through the int array, so the labels and the ints must stay the same length and in the
		// same order.
		comboBoxSize.setModel(new DefaultComboBoxModel(fontsizes));

		menuBar.add(mnDatei);
		menuBar.add(mnKontakte);
		menuBar.add(mnFunktionen);
		// The glue takes the spare width, which pushes the help button to the right end of the
		// menu bar.
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(btnHelp);

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Client.getReference().removeUserFromChat(rid);
				setVisible(false);
				dispose();
			}
		});
	}

	/**
	 * If the Enter-Button has been pressed, the message will be sent to the
	 * server.
	 */
	private void klickEnter() {

		String input = textField.getText();
		String fonttype = comboBoxFont.getSelectedItem().toString();
		// The selected index picks the size from the parallel int array; for example, choosing
		// "20pt" is index 6, and fontsizes[6] is 20.
		int size = fontsizes[comboBoxSize.getSelectedIndex()];
		// Empty input is ignored and the field is not cleared; a non-empty line is cleared before
		// it is sent.
		if (!input.equals("")) {
			textField.setText("");
			Font font = new Font(fonttype, Font.PLAIN, size);

			if (font != null) {
				// Only the font family and size come from the combo boxes. The style is always
				// plain, and the color is the one last chosen through setFontcolor.
				Client.getReference().sendMessage(rid, input, font, getFontcolor());
			}
		}
	}

	/**
	 * Getter method Room id
	 * 
	 * @return
	 */
	public int getRoomId() {
		return this.rid;
	}

	/**
	 * Changing the id also changes which ReceivedMessage objects update accepts. The send,
	 * whiteboard and leave handlers read this field when they fire, so they change too.
	 */
	public void setRoomId(int rid) {
		this.rid = rid;
	}

	/**
	 * Sets the current active color of the font
	 * @param fontcolor
	 */
	public void setFontcolor(Color fontcolor) {
		// The button background mirrors the chosen color so the user can see it; klickEnter reads
		// fontcolor at send time.
		this.fontcolor = fontcolor;
		btnColor.setBackground(fontcolor);
	}

	/**
	 * Returns the color for current font
	 * @return
	 */
	public Color getFontcolor() {
		return fontcolor;
	}

	/**
	 * Sets a new Message to the text panel
	 * 
	 * @param transmitterName
	 * @param transmitter
	 * @param message
	 * @param time
	 * @param font
	 * @param color
	 * @param user
	 */
	public void setMessage(String transmitterName, int transmitter,
			String message, long time, Font font, Color color, String[] user) {
		// The sound plays only when this window is not the active one and the sound flag was on
		// when the window was built; the flag is read from Client once, at construction.
		if (!this.isActive()) {
			if (sound) {
				Thread t = new Thread() {
					public void run() {
						ThwcSounds.messageReceived();
					}
				};
				t.run();
			}
		}

		// The Font is split into family, size, bold and italic, because EmoticonPane styles text
		// from these separate values.
		emoticonPane.setMessage(transmitterName, time, message, font.getFamily(), color, font.isBold(), font.isItalic(), font.getSize());
		// Setting the view position to the pane's full height moves the viewport to the bottom, so
		// the newest line comes into view.
		Point point = new Point(0, (int) emoticonPane.getSize().getHeight());
		scrollPane.getViewport().setViewPosition(point);
		
		// The side icon and borders are applied only on the first message; later messages skip
		// this block.
		if (!lblIcon.isVisible()) {
			lblIcon.setVisible(true);
			
			panelWest.setBorder(UIManager.getBorder("Tree.editorBorder"));
			scrollPaneWest.setBorder(UIManager.getBorder("Tree.editorBorder"));
		}

		this.setVisible(true);

		// The member list is rebuilt from the array that came with the message, so it shows only
		// the members named in the latest one. An empty array leaves it empty.
		listModel.clear();
		for (String chatuser : user)
			listModel.addElement(chatuser);
	}

	/**
	 * Invites the selected users into this chat room
	 * 
	 * @param userSelection
	 */
	public void receiveSelectedUsers(String[] userSelection) {
		// Each selected name is mapped to a user id through Client, and that user is then added to
		// this room. Success is printed to standard output; a failed add gives no output, and the
		// loop goes on to the next name.
		int[] userIds = new int[userSelection.length];
		for (int i = 0; i < userSelection.length; i++) {
			userIds[i] = Client.getReference().getUid(userSelection[i]);
			if (Client.getReference().addUserToChat(rid, userIds[i]))
				System.out.println("User hinzugef\u00fcgt");
		}
	}

	/**
	 * Updates various data types in this window depending on the chat room id
	 */
	@Override
	public void update(Observable o, Object obj) {
		// Only ReceivedMessage notifications are handled, and only those whose room id equals this
		// window's rid; every other notification is ignored.
		if (obj instanceof ReceivedMessage) {
			ReceivedMessage rm = (ReceivedMessage) obj;
			if (rm.getRoomId() == rid) {
				// A hidden window comes back behind the others and without focus, so an incoming
				// message does not take the keyboard from the user. This runs before setMessage,
				// which shows the window.
				if(!this.isVisible()) {
					this.toBack();
					this.setFocusable(false);
					this.setVisible(true);
				}
				setMessage(rm.getTransmitterName(), rm.getTransmitter(), rm.getMessage(), rm.getTime(), rm.getFont(), rm.getColor(), rm.getUser());
			}
		}
	}
}
