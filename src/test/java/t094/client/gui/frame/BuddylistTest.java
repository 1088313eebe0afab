/*
 * Drives one Buddylist frame through register, login and logout against a ChatServer on a free
 * port. It then fires model events and counts the windows they open.
 */
package t094.client.gui.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import t094.client.gui.dialog.AddFromContact;
import t094.client.model.Client;
import t094.stubs.ChatServer;

public class BuddylistTest {

	Buddylist frame;

	/**
	 * After Logout in the File menu, a new room and a contact request each open
	 * one window, not one more for the frame that logged out.
	 */
	@Test
	public void afterLogoutOnlyTheNewFrameAnswersTheModel() throws Exception {
		ChatServer server = new ChatServer(0).start();
		Client client = Client.getReference();
		client.setHost("localhost");
		client.setPort(server.getPort());
		assertTrue(client.connect());
		assertTrue(client.register("eve@example.de", "Eve"));
		SwingUtilities.invokeAndWait(() -> frame = new Buddylist());
		frame.login("eve@example.de", server.mailedPassword("eve@example.de"));
		SwingUtilities.invokeAndWait(() -> {
			// Logout is found by position, as the second-to-last item of the first menu. Its label
			// is checked against the bundle before the click, so a reordered menu fails here
			// instead of clicking another item.
			JMenuItem logout = frame.getJMenuBar().getMenu(0).getItem(frame.getJMenuBar().getMenu(0).getItemCount() - 2);
			assertEquals(Client.getBUNDLE().getString("Buddylist.mntmAbmelden.text"), logout.getText());
			logout.doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			// These events run on the EDT only after the logout task has finished, so each frame
			// has already reacted to the logout when they arrive.
			client.getChatContainer().addRoom(99);
			client.gotAdded("Ben", "ben@example.de");
		});
		int chats = 0, requests = 0;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Chat)
				chats++;
			if (w.isShowing() && w instanceof AddFromContact)
				requests++;
		}
		// Windows and room 99 are cleaned up before the assertions, so a failing count still
		// leaves nothing open for later tests.
		for (Window w : Window.getWindows())
			w.dispose();
		client.getChatContainer().removeRoom(99);
		assertEquals(1, chats);
		assertEquals(1, requests);
	}
}
