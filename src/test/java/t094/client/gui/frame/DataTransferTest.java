/*
 * Each test logs in a fresh Tom with Ben as his buddy on a new ChatServer, builds a DataTransfer
 * frame on the EDT and finds its upload and download lists. Files are chosen through the recipient
 * dialog that setData shows (choose), and transfers start with the frame's own buttons. Downloads
 * go through a file chooser confirmed by approve, which WhiteboardFrameTest also calls. Exceptions
 * thrown on any thread are collected by a default handler and checked at the end, and @After
 * disposes every window and logs out.
 */
package t094.client.gui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import t094.client.gui.dialog.BuddySelectorDialog;
import t094.client.model.Client;
import t094.client.model.ClientTest;
import t094.client.model.datatransfer.ProvidedFile;
import t094.stubs.ChatServer;
import t094.stubs.Peer;

/**
 * The file transfer frame of a logged-in user with one buddy, against the chat server stand-in.
 */
public class DataTransferTest {

	Client client = Client.getReference();
	ChatServer server;
	String mail;
	Peer buddy;
	DataTransfer frame;
	JList uploads, downloads;
	/**
	 * Written by the default uncaught-exception handler from whatever thread fails, so it needs a
	 * thread-safe list.
	 */
	List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void login() throws Exception {
		server = Peer.serverOnPort0();
		// nanoTime makes the mail unique per run, so registration on the server never meets an
		// existing account.
		buddy = new Peer(server, "recipient" + System.nanoTime() + "@example.de", "Ben");
		mail = Peer.login(client, server, "Tom", buddy);
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		SwingUtilities.invokeAndWait(() -> {
			frame = new DataTransfer();
			// The upload list is recognised by model identity. Any other JList found becomes
			// downloads, so the last such list wins if the frame has more than two.
			for (JList list : TranslatorTest.all(frame, JList.class)) {
				if (list.getModel() == frame.getUploadListModel())
					uploads = list;
				else
					downloads = list;
			}
		});
	}

	@After
	public void logout() {
		// The handler is reset first so later tests don't append to this instance's list.
		Thread.setDefaultUncaughtExceptionHandler(null);
		for (Window w : Window.getWindows())
			w.dispose();
		client.logout();
	}

	/** A file chosen with a row selected gets a row of its own; both reach Ben, from the EDT. */
	@Test
	public void chosenFilesAreUploadedToTheRecipient() throws Exception {
		// A large and a small file, so the two uploads take clearly different times.
		File first = file(200000), second = file(300);
		choose(first);
		SwingUtilities.invokeAndWait(() -> uploads.setSelectedIndex(0));
		choose(second);
		assertEquals(2, uploads.getModel().getSize());
		final List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
		// Registered only after both rows exist, so it records just the changes made while
		// uploading.
		uploads.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				onEdt.add(SwingUtilities.isEventDispatchThread());
			}

			public void intervalRemoved(ListDataEvent e) {
				onEdt.add(SwingUtilities.isEventDispatchThread());
			}

			public void contentsChanged(ListDataEvent e) {
				onEdt.add(SwingUtilities.isEventDispatchThread());
			}
		});
		SwingUtilities.invokeAndWait(() -> TranslatorTest.button(frame, "DataTransfer.btnHochladen.text").doClick());
		// Polls up to 100 times with 50 ms between checks, about 5 seconds, until every row is
		// gone.
		ClientTest.await(() -> uploads.getModel().getSize() == 0);
		// At least three model events are required, and each one must have been seen on the EDT.
		assertTrue(onEdt.size() > 2);
		assertTrue("the list model is changed on the EDT only", !onEdt.contains(false));
		List<String> names = new ArrayList<String>();
		// getUsernames()[0] is the first recipient, which here is Ben for both files.
		for (ProvidedFile f : client.getUploadedFiles())
			names.add(f.getName() + " " + f.getUsernames()[0]);
		// Both lists are sorted because the order in which the two uploads finish isn't fixed.
		names.sort(null);
		List<String> expected = Arrays.asList(first.getName() + " Ben", second.getName() + " Ben");
		expected.sort(null);
		assertEquals(expected, names);
		assertTrue(errors.isEmpty());
	}

	@Test
	public void aRowDeletedDuringItsUploadStillUploads() throws Exception {
		// 3000000 bytes keeps the upload running long enough for the delete to land in the middle
		// of it.
		choose(file(3000000));
		SwingUtilities.invokeAndWait(() -> {
			// Click, select and delete run in one EDT task with no press delay, so the row is
			// deleted before any upload callback can reach the EDT.
			TranslatorTest.button(frame, "DataTransfer.btnHochladen.text").doClick(0);
			uploads.setSelectedIndex(0);
			TranslatorTest.button(frame, "DataTransfer.btnLschen.text").doClick(0);
		});
		// The row disappears at once, while the await below shows the upload itself still
		// completes.
		assertEquals(0, uploads.getModel().getSize());
		ClientTest.await(() -> client.getUploadedFiles().size() == 1);
		assertTrue(errors.toString(), errors.isEmpty());
	}

	@Test
	public void anEmptyFileShowsNoProgressAndUploads() throws Exception {
		// A zero-byte file makes the progress row's total zero.
		choose(file(0));
		SwingUtilities.invokeAndWait(() -> {
			TranslatorTest.button(frame, "DataTransfer.btnHochladen.text").doClick();
			// Rendering row 0 in the same task as the click catches the row while its upload is
			// starting, so the renderer must cope with a size of 0.
			uploads.getCellRenderer().getListCellRendererComponent(uploads, uploads.getModel().getElementAt(0), 0,
					false, false);
		});
		ClientTest.await(() -> uploads.getModel().getSize() == 0);
		assertEquals(0, client.getUploadedFiles().get(0).getSize());
	}

	/** An own upload in the download list is skipped; a file Ben shared is saved. */
	@Test
	public void downloadSavesASharedFileAndSkipsOwnUploads() throws Exception {
		// Ben adds Tom to the group that GGRID returns, and the answer carries Tom's uid, which is
		// used as the recipient of Ben's upload.
		int me = buddy.request("ADDBU", buddy.request("GGRID").getInt(), mail).getInt();
		assertEquals("FINE", buddy.upload(server, "notes.txt", "Hallo Tom".getBytes(), me));
		// Tom's own 10-byte upload to Ben runs synchronously on this thread, so it exists before
		// the list is built.
		client.getUploadProgress(file(10), client.getUid("Ben")).run();
		// The list gets Ben's shared file first and Tom's own upload second, which is why row 1 is
		// expected to be skipped.
		SwingUtilities.invokeAndWait(
				() -> frame.initializeDownloadList(client.getAccessibleFiles(), client.getUploadedFiles()));
		File dir = Files.createTempDirectory("saved").toFile();
		download(1, dir);
		// Downloading row 1, the own upload, must save nothing into the directory.
		assertEquals(0, dir.list().length);
		download(0, dir);
		assertEquals("Hallo Tom", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath())));
		assertTrue(errors.toString(), errors.isEmpty());
	}

	static File file(int size) throws Exception {
		File file = File.createTempFile("upload", ".bin");
		// Writes size zero bytes; a size of 0 gives an empty file.
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/** "Datei auswählen" with this file, then Ben in the recipient dialog. */
	void choose(File file) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Inside one EDT task, setData is followed by a scan for the showing recipient dialog,
			// where the first buddy is selected and OK pressed.
			frame.setData(file);
			for (Window w : Window.getWindows()) {
				if (w instanceof BuddySelectorDialog && w.isShowing()) {
					TranslatorTest.all((BuddySelectorDialog) w, JList.class).get(0).setSelectedIndex(0);
					TranslatorTest.button((BuddySelectorDialog) w, "BuddySelectorDialog.okButton.text").doClick();
				}
			}
		});
	}

	/** Selects the row, presses "Herunterladen" and approves the directory. */
	void download(int row, File dir) throws Exception {
		SwingUtilities.invokeAndWait(() -> downloads.setSelectedIndex(row));
		// invokeLater, because the click opens a modal file chooser that would block
		// invokeAndWait; approve polls for it from this thread.
		SwingUtilities.invokeLater(() -> TranslatorTest.button(frame, "DataTransfer.btnDateiDownloaden.text").doClick());
		approve(dir);
		// An empty task waits until the EDT has processed the events queued by the approval.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** Waits for a file chooser dialog and approves it with this file. */
	static void approve(File file) throws Exception {
		List<JFileChooser> choosers = new ArrayList<JFileChooser>();
		// Each poll scans all showing dialogs and collects their file choosers. The list can grow
		// across polls, and only the first entry is used.
		ClientTest.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing())
					choosers.addAll(TranslatorTest.all(w, JFileChooser.class));
			}
			return !choosers.isEmpty();
		});
		SwingUtilities.invokeAndWait(() -> {
			choosers.get(0).setSelectedFile(file);
			choosers.get(0).approveSelection();
		});
	}
}
