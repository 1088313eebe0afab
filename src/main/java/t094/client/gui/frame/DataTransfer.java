/*
 * Shows a file exchange window with two lists: the top list holds files that can be downloaded,
 * and the bottom list holds files queued for upload, each with its own progress bar. To upload,
 * the user picks a file and then chooses recipients in the buddy dialog; receiveSelectedUsers then
 * turns their names into ids and adds a ProvidedFile row, or updates the selected row. upload()
 * starts one thread per row that is not already running, and registers that row's UploadProgress
 * with the nested renderer. The renderer observes those progress objects, repaints rows on the
 * event thread and drops rows whose upload succeeded. transferFile and the upload list's selection
 * are shared between setData and receiveSelectedUsers, and they decide whether a row is added or
 * changed.
 */
package t094.client.gui.frame;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import t094.client.gui.HelpButton;
import t094.client.gui.dialog.BuddySelectorDialog;
import t094.client.model.Client;
import t094.client.model.datatransfer.AccessibleFile;
import t094.client.model.datatransfer.ProvidedFile;
import t094.client.model.datatransfer.SaveData;
import t094.client.network.ClientProtocolHandler;
import t094.client.properties.ClientProperties;

/**
 * Die Hauptansicht zum Senden und Empfangen von Dateien
 */
public class DataTransfer extends JFrame implements Serializable {
	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	/**
	 * The upload chooser is set to pick files only and the download chooser to pick directories
	 * only; both are configured in the constructor.
	 */
	private JFileChooser jfcUpload = new JFileChooser();
	private JFileChooser jfcDownload = new JFileChooser();
	private JList uploadList;
	private JList downloadList;
	private final DefaultListModel defaultListModelUpload;
	private final DefaultListModel defaultListModelDownload;
	private JLabel lblDateinHochladen;
	/**
	 * Set by setData and read by receiveSelectedUsers only when no upload row is selected.
	 */
	private File transferFile;
	/**
	 * One dialog instance is reused both for a newly chosen file and for changing the recipients
	 * of an existing row.
	 */
	private BuddySelectorDialog buddySelectorDialog = new BuddySelectorDialog(
			this);
	/**
	 * Holds the return code of the most recent showDialog call of either chooser.
	 */
	private int state;
	/**
	 * Target folder for saved downloads; it changes only when the download chooser is approved,
	 * and it stays null until the first approval.
	 */
	private String directory;
	/**
	 * Besides drawing the upload rows, it holds the maps from rows to running uploads, which
	 * upload() fills and update() clears.
	 */
	private CustomCellRenderer upload_ccr;
	private HelpButton btnHelp;

	/**
	 * Opens the window on its own, without any other setup by the client.
	 */
	public static void main(String[] args) {
		new DataTransfer().setVisible(true);
	}

	/**
	 * Returns the live model, so any change a caller makes appears in the upload list at once.
	 */
	protected DefaultListModel getUploadListModel() {
		return defaultListModelUpload;
	}

	/**
	 * Create the frame.
	 */
	public DataTransfer() {
		setMinimumSize(new Dimension(600, 400));
		setBounds(100, 100, 620, 400);
		setTitle(Client.getBUNDLE().getString("Buddylist.mntmDatentransfer.text"));
		JMenuBar menuBar = new JMenuBar();
		menuBar.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		setJMenuBar(menuBar);

		// If the properties lookup throws, the help button is built with the empty string.
		String uri_dir = "";
		try {
			uri_dir = ClientProperties.getProperties().getProperty(
					"datatransfer");
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnHelp = new HelpButton(uri_dir);
		menuBar.add(btnHelp);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// //Download
		defaultListModelDownload = new DefaultListModel<>();
		// The download list keeps the default renderer, so each row shows its element's
		// toString().
		downloadList = new JList<>(defaultListModelDownload);
		downloadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane paneDownload = new JScrollPane(downloadList);
		// //Upload
		defaultListModelUpload = new DefaultListModel<>();
		// The renderer gets the same model so that update() can find a row's index and fire a
		// repaint for it.
		upload_ccr = new CustomCellRenderer(defaultListModelUpload);
		uploadList = new JList<>(defaultListModelUpload);
		uploadList.setCellRenderer(upload_ccr);
		uploadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane paneUpload = new JScrollPane(uploadList);
		contentPane.add(paneUpload);
		contentPane.add(paneDownload);
		// Upload and download
		jfcDownload.setDialogType(JFileChooser.CUSTOM_DIALOG);
		jfcDownload.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfcDownload.setApproveButtonText(Client.getBUNDLE().getString(
				"DownloadFileChooser.title.text"));
		jfcDownload.setApproveButtonToolTipText("");
		jfcUpload.setDialogType(JFileChooser.CUSTOM_DIALOG);
		jfcUpload.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfcUpload.setApproveButtonText(Client.getBUNDLE().getString(
				"DataTransfer.btnDateiAuswhlen.text"));
		jfcUpload.setApproveButtonToolTipText("");

		JLabel lblDateinVerwalten = new JLabel(Client.getBUNDLE().getString(
				"DataTransfer.lblDateinVerwalten.text"));
		contentPane.add(lblDateinVerwalten);

		JButton btnDateiDownloaden = new JButton(Client.getBUNDLE().getString(
				"DataTransfer.btnDateiDownloaden.text"));
		btnDateiDownloaden.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				state = jfcDownload.showDialog(DataTransfer.this, null);
				if (state == JFileChooser.APPROVE_OPTION) {
					directory = jfcDownload.getSelectedFile().toString();
					System.out.println(directory);
				}
				// This runs whatever the dialog returned, so a cancelled dialog downloads into the
				// last approved directory, or into null if none was approved yet.
				download();
			}
		});
		contentPane.add(btnDateiDownloaden);

		lblDateinHochladen = new JLabel(Client.getBUNDLE().getString(
				"DataTransfer.lblDateinHochladen.text"));
		contentPane.add(lblDateinHochladen);

		JButton btnDateiAuswhlen = new JButton(Client.getBUNDLE().getString(
				"DataTransfer.btnDateiAuswhlen.text"));
		btnDateiAuswhlen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				state = jfcUpload.showDialog(DataTransfer.this, null);

				// Only an approved choice opens the recipient dialog; cancelling leaves the upload
				// list unchanged.
				if (state == JFileChooser.APPROVE_OPTION) {

					File chosenFile = jfcUpload.getSelectedFile();
					System.out.println(chosenFile.toString());
					setData(chosenFile);
				}
			}
		});
		contentPane.add(btnDateiAuswhlen);

		JButton btnEmpfnger = new JButton(Client.getBUNDLE().getString(
				"DataTransfer.btnEmpfnger.text"));
		btnEmpfnger.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is kept while the dialog is open, so receiveSelectedUsers changes
				// this row instead of adding a new one.
				if (uploadList.getSelectedIndex() >= 0) {
					receiver();
				}
			}
		});
		contentPane.add(btnEmpfnger);

		JButton btnLschen = new JButton(Client.getBUNDLE().getString(
				"DataTransfer.btnLschen.text"));
		btnLschen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				delete();
			}
		});
		contentPane.add(btnLschen);

		JButton btnHochladen = new JButton(Client.getBUNDLE().getString(
				"DataTransfer.btnHochladen.text"));
		btnHochladen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				upload();
			}
		});
		contentPane.add(btnHochladen);
		// The download pane sits at the top between fixed edges; the upload pane runs from its
		// label down to 50 px above the bottom; the four buttons sit 8 px below it, chained left
		// to right with 10 px gaps.
		SpringLayout sl_contentPane = new SpringLayout();
		sl_contentPane.putConstraint(SpringLayout.SOUTH, lblDateinVerwalten,
				-2, SpringLayout.NORTH, paneDownload);
		sl_contentPane.putConstraint(SpringLayout.EAST, lblDateinVerwalten,
				580, SpringLayout.WEST, paneDownload);
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnDateiDownloaden,
				140, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, paneUpload, 0,
				SpringLayout.SOUTH, lblDateinHochladen);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnLschen, 10,
				SpringLayout.EAST, btnHochladen);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnHochladen, 10,
				SpringLayout.EAST, btnEmpfnger);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnEmpfnger, 10,
				SpringLayout.EAST, btnDateiAuswhlen);
		sl_contentPane.putConstraint(SpringLayout.EAST, paneUpload, -11,
				SpringLayout.EAST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, lblDateinHochladen,
				25, SpringLayout.SOUTH, btnDateiDownloaden);
		sl_contentPane.putConstraint(SpringLayout.EAST, lblDateinHochladen, 0,
				SpringLayout.EAST, paneUpload);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnDateiDownloaden, 0,
				SpringLayout.WEST, paneDownload);
		sl_contentPane.putConstraint(SpringLayout.WEST, lblDateinVerwalten, 0,
				SpringLayout.WEST, paneDownload);
		sl_contentPane.putConstraint(SpringLayout.NORTH, paneDownload, 20,
				SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, paneDownload, -11,
				SpringLayout.EAST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, paneDownload, -15,
				SpringLayout.NORTH, btnDateiDownloaden);
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnHochladen, 8,
				SpringLayout.SOUTH, paneUpload);
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnLschen, 8,
				SpringLayout.SOUTH, paneUpload);
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnEmpfnger, 8,
				SpringLayout.SOUTH, paneUpload);
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnDateiAuswhlen, 8,
				SpringLayout.SOUTH, paneUpload);
		sl_contentPane.putConstraint(SpringLayout.WEST, paneUpload, 11,
				SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, paneUpload, -50,
				SpringLayout.SOUTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, uploadList, 10,
				SpringLayout.SOUTH, lblDateinHochladen);
		sl_contentPane.putConstraint(SpringLayout.EAST, uploadList, 0,
				SpringLayout.EAST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, lblDateinHochladen, 11,
				SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnDateiAuswhlen, 11,
				SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, uploadList, 11,
				SpringLayout.WEST, contentPane);
		// Constraints added after this call still take effect, because they change the same
		// SpringLayout object the panel now uses.
		contentPane.setLayout(sl_contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, paneDownload, 11,
				SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, downloadList, 6,
				SpringLayout.SOUTH, lblDateinVerwalten);
		sl_contentPane.putConstraint(SpringLayout.WEST, downloadList, 0,
				SpringLayout.WEST, paneUpload);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, downloadList, -19,
				SpringLayout.NORTH, btnDateiDownloaden);
		sl_contentPane.putConstraint(SpringLayout.EAST, downloadList, 603,
				SpringLayout.WEST, contentPane);

	}

	/**
	 * Removes the selected upload row, or does nothing when none is selected. A running upload is
	 * not stopped, and its later updates find no index for the row.
	 */
	private void delete() {

		int elementIndex;
		elementIndex = uploadList.getSelectedIndex();
		if (elementIndex >= 0) {

			defaultListModelUpload.remove(elementIndex);

		}
	}

	/**
	 * Clears the list and refills it with every AccessibleFile first and then every ProvidedFile.
	 * download() relies on this type split, because it acts only on AccessibleFile rows.
	 */
	public void initializeDownloadList(List<AccessibleFile> accessFiles,
			List<ProvidedFile> providedFiles) {

		defaultListModelDownload.clear();

		for (int i = 0; i < accessFiles.size(); i++) {
			defaultListModelDownload.addElement(accessFiles.get(i));
		}
		for (int i = 0; i < providedFiles.size(); i++) {

			defaultListModelDownload.addElement(providedFiles.get(i));
		}
	}

	/**
	 * Fetches the selected file through the client by owner and file id, then writes it into
	 * directory with SaveData. A null result skips the save, and any exception while saving is
	 * only printed.
	 */
	private void download() {

		int elementIndex;
		elementIndex = downloadList.getSelectedIndex();
		// Only an AccessibleFile row is downloaded. Rows filled in from providedFiles come after
		// those and are the user's own uploads, so selecting one of them downloads nothing.
		if (elementIndex >= 0 && defaultListModelDownload.get(elementIndex) instanceof AccessibleFile) {
			AccessibleFile accFile;

			accFile = (AccessibleFile) defaultListModelDownload
					.get(elementIndex);
			File file = Client.getReference().downloadData(accFile.getOwner(), accFile.getFileId());
			try {
				if (file != null)
					new SaveData(file, directory).saveFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts one upload thread for each upload row that has no entry in the renderer's progress
	 * map.
	 */
	private void upload() {
		System.out.println("Upload im Datatransfer");
		// toArray takes a snapshot, so rows that the renderer removes while this loop runs do not
		// disturb the iteration.
		for (Object o : defaultListModelUpload.toArray()) {
			// A row whose upload is still running is not started a second time.
			if (upload_ccr.progresses.containsKey(o)) {
				continue;
			}
			ProvidedFile providedFile;
			// receiveSelectedUsers adds only ProvidedFile objects to this model, so the cast holds
			// for its rows.
			providedFile = (ProvidedFile) o;
			ClientProtocolHandler.UploadProgress up;
			up = Client.getReference().getUploadProgress(
					providedFile.getFile(), providedFile.getUsers());
			// The observer and both map entries are set before the thread starts. update() also
			// defers its work to the event thread that runs this loop, so the maps are filled
			// before any progress is handled.
			up.addObserver(upload_ccr);
			upload_ccr.progresses.put(providedFile, up);
			upload_ccr.elements.put(up, providedFile);
			// Each file gets its own thread. Pressing the button again starts new uploads only for
			// rows whose upload has ended without success.
			Thread progress = new Thread(up);
			progress.start();
		}
	}

	/**
	 * Reopens the recipient dialog with a fresh buddy list for the selected upload row, without
	 * changing the title.
	 */
	private void receiver() {
		buddySelectorDialog.loadList();
		buddySelectorDialog.setVisible(true);

	}

	/**
	 * Remembers the chosen file, titles the dialog with its name, and opens the dialog with a
	 * fresh buddy list.
	 */
	public void setData(File file) {
		transferFile = file;
		// The recipients chosen next belong to this file, not to a selected upload row.
		uploadList.clearSelection();
		buddySelectorDialog.setTitle(Client.getBUNDLE().getString(
				"BuddySelectorDialog.Title.text")
				+ " "
				+ transferFile.getName());
		buddySelectorDialog.loadList();
		buddySelectorDialog.setVisible(true);

	}

	/**
	 * Looks up one user id for each name, in the same order; for example, names {"a", "b"} give an
	 * array of two ids from Client.getUid.
	 */
	public void receiveSelectedUsers(String[] users) {
		int fileindex;
		int userIds[] = new int[users.length];

		for (int i = 0; i < users.length; i++) {
			userIds[i] = Client.getReference().getUid(users[i]);
		}
		// With a row selected, the existing ProvidedFile gets the new recipients. It is removed
		// and inserted again at the same index so the list fires change events and redraws the
		// row.
		if (uploadList.getSelectedIndex() >= 0) {
			ProvidedFile providedFile;
			fileindex = uploadList.getSelectedIndex();
			providedFile = (ProvidedFile) defaultListModelUpload
					.getElementAt(fileindex);
			providedFile.setUsers(userIds);
			providedFile.setUsernames(users);
			defaultListModelUpload.remove(fileindex);
			// The same object is put back, so any entry in the renderer's progress map keyed by it
			// still matches.
			defaultListModelUpload.add(fileindex, providedFile);
		} else {
			// Without a selection, a new row is built from transferFile, which the most recent
			// setData call set.
			ProvidedFile providedFile = new ProvidedFile(transferFile, userIds,
					users);
			defaultListModelUpload.addElement(providedFile);
		}
	}

	/**
	 * One panel instance draws every upload row, with a label on the left and a progress bar on
	 * the right. The same instance also receives progress notifications from the upload threads.
	 */
	static class CustomCellRenderer extends JPanel implements ListCellRenderer,
			Observer {
		private static final long serialVersionUID = 1L;
		final JLabel label = new JLabel();
		final JProgressBar pb = new JProgressBar();
		// Maps each list element to its upload progress and back
		private final HashMap<Object, ClientProtocolHandler.UploadProgress> progresses = new HashMap<Object, ClientProtocolHandler.UploadProgress>();
		private final HashMap<ClientProtocolHandler.UploadProgress, Object> elements = new HashMap<ClientProtocolHandler.UploadProgress, Object>();
		/**
		 * The model of the upload list, used to locate rows and fire change events.
		 */
		private final DefaultListModel MODEL;

		public CustomCellRenderer(DefaultListModel model) {
			

			// Die Position des Progressbars
			pb.setAlignmentX(1);
			// The label stretches, followed by a fixed 147 px gap and a progress bar 100 px wide.
			GroupLayout gl_panel = new GroupLayout(this);
			gl_panel.setHorizontalGroup(gl_panel.createParallelGroup(
					Alignment.LEADING).addGroup(
					gl_panel.createSequentialGroup().addContainerGap()
							.addComponent(label, GroupLayout.DEFAULT_SIZE,
									GroupLayout.DEFAULT_SIZE,
									Short.MAX_VALUE).addGap(147).addComponent(pb,  GroupLayout.PREFERRED_SIZE,100, GroupLayout.PREFERRED_SIZE).addContainerGap())
					);
			gl_panel.setVerticalGroup(gl_panel.createParallelGroup(
					Alignment.LEADING).addGroup(
					gl_panel.createSequentialGroup()
							.addGroup(
									gl_panel.createParallelGroup(Alignment.LEADING)
											.addComponent(label)
											.addComponent(pb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
		);
			MODEL = model;
			this.setLayout(gl_panel);
			pb.setStringPainted(true);
			add(label);
			add(pb);
		}
		
/*-------------------------------------------------------Renderer-------------------------*/
		// This method is called each time a cell in a list must 
		// be rendered.
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			
			ClientProtocolHandler.UploadProgress up;
			up = progresses.get(value);
			if (up != null) {
				// The multiplication is done in long arithmetic before dividing. For example,
				// progress 512 out of size 2048 gives 25. An empty file shows 0%.
				int percent = (up.getSize() > 0) ? (int) (100L * up.getProgress() / up.getSize()) : 0;
				pb.setString(percent + "%");
				pb.setValue(percent);
			} else {
				pb.setValue(0);
				pb.setString("0%");
			}

			label.setText(value.toString());

			// Farbe der Schrift
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// The panel is opaque so that the selection background set above is painted.
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setOpaque(true);
			return this;
		}

		/**
		 * Called on the upload threads; the model and the maps are changed on the event dispatch
		 * thread only, where the list reads them.
		 */
		@Override
		public void update(final Observable o, final Object arg) {
			// Notifications from other sources are ignored; o and arg are final so the queued
			// Runnable can read them.
			if (o instanceof ClientProtocolHandler.UploadProgress) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Object value;
						value = elements.get(o);
						// Setting the same element at its own index is there only to fire a change
						// event, so the row repaints with the new percentage. A row deleted during
						// its upload is no longer there.
						int index = MODEL.lastIndexOf(value);
						if (index >= 0) {
							MODEL.setElementAt(value, index);
						}
						ClientProtocolHandler.UploadProgress up;
						up= (ClientProtocolHandler.UploadProgress) o;
						/*
						 * Also wenn es erfolgreich ist, wird der Progess eliminiert. Eine
						 * gescheiterte Uebertragung gibt die Zeile fuer einen neuen Versuch frei.
						 */
						if (up.wasSuccessful()) {
							// A successful upload leaves the list, and both map entries for it are
							// dropped.
							MODEL.removeElement(value);
							progresses.remove(value);
							elements.remove(up);
						} else if (arg == null) {
							progresses.remove(value);
							elements.remove(up);
						}
					}
				});
			}
		}
	}
}
