/*
 * Counts the TCP connections that Comm and Client open against a local server socket. An acceptor
 * thread records every connection there and closes all but the first.
 */
package t094.client.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import t094.client.model.Client;

public class CommTest {

	/** Accepts every connection of the server socket; from the second on, closes it at once. */
	static List<Socket> accepting(final ServerSocket server) {
		// Copy-on-write, because the acceptor thread adds sockets while the test thread reads the
		// size and the elements.
		final List<Socket> accepted = new CopyOnWriteArrayList<Socket>();
		new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					accepted.add(s);
					// The first connection stays open as the main one; each later one is closed at
					// once without an answer.
					if (accepted.size() > 1)
						s.close();
				}
			} catch (IOException e) {
				// closed
			}
		}).start();
		return accepted;
	}

	@Test
	public void connectOpensOneConnectionThatCarriesTheFirstMessage() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			List<Socket> accepted = accepting(server);
			Comm.getReference().connect("localhost", server.getLocalPort(), 64, "HELLO".getBytes());
			// Gives the acceptor thread time to record the connection before it is counted.
			Thread.sleep(300);
			assertEquals(1, accepted.size());
			byte[] first = new byte[5];
			// Bounds the read, so a missing first message fails the test instead of hanging it.
			accepted.get(0).setSoTimeout(1000);
			new DataInputStream(accepted.get(0).getInputStream()).readFully(first);
			assertEquals("HELLO", new String(first));
		}
	}

	/** A whiteboard request opens one connection of its own beside the main one. */
	@Test
	public void aWhiteboardRequestOpensOneConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			List<Socket> accepted = accepting(server);
			Client client = Client.getReference();
			client.setHost("localhost");
			client.setPort(server.getLocalPort());
			assertTrue(client.connect());
			// The whiteboard connection is the second one accepted, so it is closed unanswered;
			// the test expects null from the request here.
			assertNull(client.initiateWhiteboard(7));
			Thread.sleep(300);
			// One main connection plus the one opened for the whiteboard.
			assertEquals(2, accepted.size());
		}
	}
}
