package t094.client.gui.frame;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import t094.client.gui.HelpButton;
import t094.client.gui.dialog.ErrorDialogs;
import t094.client.model.Client;
import t094.client.properties.ClientProperties;
import t094.server.network.model.MessageLog;

/**
 * JFrame to show available logs.
 * 
 */
public class ChatLog extends JFrame {

    private static final long serialVersionUID = 1L;
    private static final ResourceBundle BUNDLE = Client.getBUNDLE();

    private static final Dimension SIZE_DATECHOOSER = new Dimension(150, 22);
    private static final Dimension SIZE_TEXTFIELD = new Dimension(130, 22);
    private static final Dimension SIZE_COMBOBOX = new Dimension(310, 22);
    private static final Dimension SIZE_BUTTON = new Dimension(100, 22);

    private JPanel contentPane;

    // row 1
    private JPanel menuTop, panelName, panelTime, panelBtn;
    private JPanel menuConferences;
    private JLabel lblNick, lblFrom, lblTo;
    private JDateChooser dateTo, dateFrom;
    private JComboBox comboNick;
    private JTextArea logMessages;

    private JButton btnSearch;

    // filter
    private JLabel lblConference;
    private JComboBox comboBox;
    private JButton btnFilter;
    private JScrollPane scrollPane;
    private List<String> confList;
    // the partner whose conferences confList holds
    private String confPartner;
    private JButton btnSave;

    private JMenuBar menuBar;
    private HelpButton btnHelp;

    /**
     * Create the frame.
     */
    public ChatLog(List<String> contacts) {
    	
    	// hide and dispose the frame when closing it
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The frame is disposed rather than just hidden, so each opening needs a new
				// ChatLog instance.
				ChatLog.this.setVisible(false);
				ChatLog.this.dispose();
			}
		});
		setTitle("Chatlogs");
        setBounds(100, 100, 526, 402);
        setResizable(false);
        
        menuBar = new JMenuBar();
        menuBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        setJMenuBar(menuBar);
        String uri_dir = "";
		try {
			// If the properties cannot be read, the help button gets an empty string as its
			// location.
			uri_dir = ClientProperties.getProperties().getProperty("chatlog");
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnHelp = new HelpButton(uri_dir);
		menuBar.add(btnHelp);
        
        contentPane = new JPanel(new BorderLayout(0, 0));
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);

        // 1st row
        menuTop = new JPanel(new BorderLayout(0, 0));
        contentPane.add(menuTop, BorderLayout.NORTH);

        // 1st row 1st column
        panelTime = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        menuTop.add(panelTime, BorderLayout.NORTH);
        lblFrom = new JLabel(BUNDLE.getString("ChatLog.lblFrom.text"));
        panelTime.add(lblFrom);
        dateFrom = new JDateChooser();
        dateFrom.setPreferredSize(SIZE_DATECHOOSER);
        // set default date to yesterday, today
        dateFrom.setDate(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
        panelTime.add(dateFrom);
        lblTo = new JLabel(BUNDLE.getString("ChatLog.lblTo.text"));
        panelTime.add(lblTo);
        dateTo = new JDateChooser();
        dateTo.setPreferredSize(SIZE_DATECHOOSER);
        // set default date to yesterday, today
        dateTo.setDate(new Date());
        panelTime.add(dateTo);

        // 1st row 2nd column
        panelName = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        menuTop.add(panelName, BorderLayout.CENTER);
        lblNick = new JLabel(BUNDLE.getString("ChatLog.lblNick.text"));
        panelName.add(lblNick);
        comboNick = new JComboBox();
        if (contacts != null) {
	        for (String buddy : contacts) {
	        	comboNick.addItem(buddy);
	        }
        }
        comboNick.setPreferredSize(SIZE_TEXTFIELD);
        panelName.add(comboNick);

        // 1st row 3rd column
        panelBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        menuTop.add(panelBtn, BorderLayout.EAST);
        btnSave = new JButton(BUNDLE.getString("ChatLog.btnSave.text"));
        btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				saveLogsToFile();
			}
		});
        btnSave.setPreferredSize(SIZE_BUTTON);
        // The save button stays hidden until showConference has put messages into the text area.
        btnSave.setVisible(false);
        panelBtn.add(btnSave);
        btnSearch = new JButton(BUNDLE.getString("ChatLog.btnSearch.text"));
        btnSearch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				readLogs((String)comboNick.getSelectedItem());
			}
		});
        btnSearch.setPreferredSize(SIZE_BUTTON);
        panelBtn.add(btnSearch);

        // scrollpanel with logs
        logMessages = new JTextArea();
        logMessages.setEditable(false);
        scrollPane = new JScrollPane(logMessages);
        contentPane.add(scrollPane, BorderLayout.CENTER);
        
        // bottom
        menuConferences = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        contentPane.add(menuConferences, BorderLayout.SOUTH);
        lblConference = new JLabel(BUNDLE.getString("ChatLog.lblFilter.text"));
        menuConferences.add(lblConference);
        comboBox = new JComboBox(new DefaultComboBoxModel());
        comboBox.setPreferredSize(SIZE_COMBOBOX);
        menuConferences.add(comboBox);
        btnFilter = new JButton(BUNDLE.getString("ChatLog.btnFilter.text"));
        btnFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// confList holds the raw conference names in the same order as the comboBox
				// entries, so the selected index picks the name without the localized prefix that
				// addItem adds. They belong to the partner of the last search, not to the nick
				// selected since.
				showConference(confPartner, confList.get(comboBox.getSelectedIndex()));
			}
		});
        btnFilter.setPreferredSize(SIZE_BUTTON);
        menuConferences.add(btnFilter);
        // The conference filter row stays hidden until readLogs finds more than one conference.
        menuConferences.setVisible(false);
    }
    
	/**
	 * read logs from logserver and put all available conferences,
	 * in which the user was member, in a combobox named comboBox
	 */
	private void readLogs(String partner) {
		// validate input and get uidPartner
		int uidPartner = Client.getReference().getUid(partner);
		// getUid returning zero or less counts as an unknown partner. Both choosers can return
		// null when the user clears the date field, so the dates are checked before getTime is
		// called.
		if (uidPartner <= 0 || dateFrom.getDate() == null || dateTo.getDate() == null) {
			ErrorDialogs.logInputInvalid();
			System.err.println("input not valid!");
			return;
		}
		long from = dateFrom.getDate().getTime();
		long to = dateTo.getDate().getTime();
		// request logs for specfic partner in interval 
		comboBox.removeAllItems();
		// The messages of an earlier search go, so an empty result shows nothing.
		logMessages.setText("");
		btnSave.setVisible(false);
		// Null from getLogs leads to the no-logs dialog. An empty list takes the other branch and
		// shows nothing.
		confPartner = partner;
		confList = Client.getReference().getLogs(uidPartner, from, to);
		if (confList != null) {
			boolean set = false;
			for (int i=0; i<confList.size(); i++) {
				String conference = confList.get(i);
				comboBox.addItem(BUNDLE.getString("ChatLog.comboBoxConf.text") + " " + conference);
				// show the first conference right away
				if (!set) {
					this.showConference(partner, conference);
					set = true;
				}
			}
			// show filter jcombobox
			menuConferences.setVisible(confList.size() > 1);
		} else {
			// error dialog
			ErrorDialogs.noLogs();
			logMessages.setText("");
			menuConferences.setVisible(false);
			btnSave.setVisible(false);
		}
	}
	
	/**
	 * export all messages in textArea to a log file. 
	 */
	private void saveLogsToFile() {
		String content = logMessages.getText();
		JFileChooser fc = new JFileChooser();
		// The suggested file name is the localized comboBox text plus ".log". With no conference
		// selected, the name starts with "null".
		fc.setSelectedFile(new File(comboBox.getSelectedItem() + ".log"));
		int returnVal = fc.showSaveDialog(ChatLog.this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// FileWriter overwrites an existing file and uses the platform default charset. The
			// writer is closed whatever happens, and a failure is shown to the user.
			try (FileWriter fw = new FileWriter(file)) {
				fw.write(content);
				System.out.println("saving: " + file.getName());
			} catch (Exception e) {
				System.out.println("error: " + e);
				ErrorDialogs.saveFailed();
			}
		}
	}

	/**
	 * show conference messages in jframe
	 * @param conference String conference name 
	 */
	private void showConference(String partner, String conference) {
		// validate input and get uidPartner
		int uidPartner = Client.getReference().getUid(partner);
		// This repeats the checks from readLogs because the filter button calls this method with
		// the current chooser values, which may have changed since the search.
		if (uidPartner <= 0 || dateFrom.getDate() == null || dateTo.getDate() == null) {
			ErrorDialogs.logInputInvalid();
			System.err.println("input not valid!");
			return;
		}
		long from = dateFrom.getDate().getTime();
		long to = dateTo.getDate().getTime();
		// request logs for specfic partner in interval 
		List<MessageLog> msgList = Client.getReference().getLogsMessages(uidPartner, from, to, conference);
		if (msgList != null) {
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<msgList.size(); i++) {
				MessageLog msg = msgList.get(i);
				sb.append(getTime(msg.getTimestamp()) + " " + BUNDLE.getString("ChatLog.textareaWrote.text") + " " + msg.getUser() + ": " + msg.getMsg() + "\n");
			}
			logMessages.setText(sb.toString());
			btnSave.setVisible(true);
		} else {
			// error dialog
			ErrorDialogs.overflowLogs();
			logMessages.setText("");
			menuConferences.setVisible(false);
			btnSave.setVisible(false);
		}
	}
	
	private String getTime(Timestamp time) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// calls. The month name follows the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("dd MMM yyyy, HH:mm:ss");
        return "[" + sdf.format(time) + "]";
	}
}
