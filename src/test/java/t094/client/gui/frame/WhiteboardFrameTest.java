/*
 * Opens a chat with Ben, builds a WhiteboardFrame for that room and presses its save button. It
 * then approves a path in a folder that does not exist and waits for the save-failed dialog. The
 * finally block disposes every window and logs out even when the wait fails.
 */
package t094.client.gui.frame;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import t094.client.model.Client;
import t094.client.model.ClientTest;
import t094.stubs.ChatServer;
import t094.stubs.Peer;

public class WhiteboardFrameTest {

	WhiteboardFrame frame;

	/** Saving into a folder that doesn't exist shows the save-failed dialog. */
	@Test
	public void aFailedSaveIsShownToTheUser() throws Exception {
		ChatServer server = Peer.serverOnPort0();
		Peer ben = new Peer(server, "board" + System.nanoTime() + "@example.de", "Ben");
		Client client = Client.getReference();
		Peer.login(client, server, "Tom", ben);
		try {
			client.openChat(client.getUid("Ben"));
			// The room just opened is the only one, so index 0 is its id.
			int rid = client.getChatContainer().getRoomIds().get(0);
			SwingUtilities.invokeAndWait(() -> frame = new WhiteboardFrame(rid));
			String save = Client.getBUNDLE().getString("whiteboardFrame.btnSave.tooltip");
			// The save button has no text and is found by its bundle tooltip. invokeLater is used
			// because the click opens a modal file chooser.
			for (JButton b : TranslatorTest.all(frame, JButton.class)) {
				if (save.equals(b.getToolTipText()))
					SwingUtilities.invokeLater(() -> b.doClick());
			}
			DataTransferTest.approve(new File("/no/such/folder/whiteboard.png"));
			String title = Client.getBUNDLE().getString("ErrorDialogs.saveFailedTitle.text");
			// Polls for up to about 5 seconds for a showing dialog whose title is the save-failed
			// text.
			ClientTest.await(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						return true;
				}
				return false;
			});
		} finally {
			for (Window w : Window.getWindows())
				w.dispose();
			client.logout();
		}
	}
}
