/*
 * Writes a reply frame and a NEWST push to AsyncComm in one socket write. It then checks that the
 * reply is still stored under its ticket and that the push marked the only buddy online. The buddy
 * tree has to be set on the Client singleton first, so that the push has a user to update.
 */
package t094.client.network;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.junit.Test;

import t094.client.model.Client;
import t094.client.model.User;
import t094.client.model.buddylist.BuddyTreePanel;

public class AsyncCommParseTest {

	/**
	 * A reply and a push that arrive in one read are both parsed, and a reply parsed before its
	 * caller waits is still handed to it.
	 */
	@Test
	public void replyAndPushInOneReadBothArriveAndAnEarlyReplyIsKept() throws Exception {
		BuddyTreePanel tree = new BuddyTreePanel();
		tree.addGroup(1, "Buddies");
		tree.addBuddy(new User(5, "bob", "Buddies", Client.OFFLINE, ""));
		Client.getReference().setBuddyTree(tree);

		try (ServerSocket server = new ServerSocket(0)) {
			final SocketChannel channel = SocketChannel.open(new InetSocketAddress("localhost", server.getLocalPort()));
			Socket peer = server.accept();
			new Thread(() -> {
				try {
					// The reader runs on its own thread, so the test can write frames and query
					// the results while it reads.
					AsyncComm.getReference().go(channel);
				} catch (Exception e) {
				}
			}).start();
			ByteBuffer frames = ByteBuffer.allocate(64);
			// Reply frame of 12 bytes: total length 12, ticket 700 and the payload int 42.
			frames.putInt(12).putInt(700).putInt(42);
			// Push frame of 27 bytes: 4 length, 4 ticket Integer.MIN_VALUE, 5 type, 4 uid 5, 4
			// status, 4 string length 2 and 2 text bytes.
			frames.putInt(27).putInt(Integer.MIN_VALUE).put("NEWST".getBytes()).putInt(5).putInt(Client.ONLINE).putInt(2)
					.put("hi".getBytes());
			OutputStream out = peer.getOutputStream();
			out.write(frames.array(), 0, frames.position());
			out.flush();
			Thread.sleep(500);

			// Index 8 skips the length and the ticket, so the stored response is read from the
			// start of its frame.
			assertEquals(42, AsyncComm.getReference().getResponse(700).getInt(8));
			// bob is the only buddy, so the two lists match only if he no longer counts as
			// offline.
			assertEquals(Client.getReference().getAllBuddies(), Client.getReference().getAllBuddiesNoOffline());
			peer.close();
		}
	}
}
