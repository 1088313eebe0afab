/*
 * Drives Client against one ChatServer started for the whole class on a free port. Each test
 * registers a fresh user through login, and the other side is played by Peer objects that send
 * requests and read pushes on their own connection. The shared counter in newMail ties nicknames
 * to mails, and uid relies on that link. Observer notifications from Client and its chat container
 * are appended to events. @After removes the recorder before logging out, so the Client obtained
 * through getReference keeps no observer from this test.
 */
package t094.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import t094.client.model.buddylist.BuddyTreePanel;
import t094.client.model.buddylist.BuddylistNode;
import t094.client.model.datatransfer.AccessibleFile;
import t094.client.model.datatransfer.ProvidedFile;
import t094.client.model.datatransfer.SaveData;
import t094.client.model.observables.ContactRequest;
import t094.client.model.observables.ReceivedMessage;
import t094.client.model.whiteboard.Whiteboard;
import t094.client.network.ClientProtocolHandler.UploadProgress;
import t094.server.network.model.MessageLog;
import t094.server.network.model.whiteboard.Rect;
import t094.stubs.ChatServer;
import t094.stubs.Peer;

/**
 * The chat jobs through Client, the model that the windows call, against the chat server stand-in;
 * the other user is a Peer speaking the protocol on its own connection.
 */
public class ClientTest {

	static ChatServer server;
	/**
	 * Counts every account made by newMail, both peers and the logged-in user.
	 */
	static int users;

	Client client = Client.getReference();
	BuddyTreePanel tree;
	String mail;
	List<Object> events = new ArrayList<Object>();
	Observer recorder = (o, arg) -> events.add(arg);

	@BeforeClass
	public static void startServer() throws Exception {
		server = Peer.serverOnPort0();
	}

	@After
	public void logout() {
		client.deleteObserver(recorder);
		client.getChatContainer().deleteObserver(recorder);
		client.logout();
	}

	static String newMail() {
		// Pre-increment, so the first mail is user1 and the matching nick used by login or peer
		// carries the same number.
		return "user" + (++users) + "@example.de";
	}

	/** Registers and logs in the client as a new user with the given buddies. */
	void login(Peer... buddies) throws Exception {
		mail = newMail();
		connect();
		assertTrue(client.register(mail, "me" + users));
		// The server mails the password on registration, and the login reads it back from there.
		relogin(server.mailedPassword(mail));
		for (Peer buddy : buddies)
			assertTrue(client.addBuddy(buddy.mail, "Buddies"));
		// Observers are added last, so events holds only what happens after the login.
		client.addObserver(recorder);
		client.getChatContainer().addObserver(recorder);
	}

	void relogin(String password) throws Exception {
		connect();
		// A fresh tree on every login, so groups and buddies come only from what the server sends.
		tree = new BuddyTreePanel();
		client.setBuddyTree(tree);
		assertTrue(client.subscribe(mail, password));
		client.changeStatus(Client.ONLINE);
	}

	void connect() {
		client.setHost("localhost");
		client.setPort(server.getPort());
		assertTrue(client.connect());
	}

	Peer peer() throws Exception {
		String m = newMail();
		return new Peer(server, m, "peer" + users);
	}

	/** The uid of the peer the Client knows as a buddy. */
	int uid(Peer p) {
		return client.getUid(p.mail.replace("user", "peer").replace("@example.de", ""));
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Retries up to 100 times with 50 ms sleeps, about 5 seconds; the final assertion
		// rechecks, so a timeout fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	BuddylistNode node(String nick) {
		// Walks two levels only, groups under the root and buddies under each group, and returns
		// null when no buddy has that nick.
		for (int g = 0; g < tree.getTree().getModel().getChildCount(tree.getTree().getModel().getRoot()); g++) {
			BuddylistNode group = (BuddylistNode) tree.getTree().getModel().getChild(tree.getTree().getModel().getRoot(), g);
			for (int b = 0; b < group.getChildCount(); b++) {
				if (((BuddylistNode) group.getChildAt(b)).getName().equals(nick))
					return (BuddylistNode) group.getChildAt(b);
			}
		}
		return null;
	}

	int openRoom(Peer p) {
		client.openChat(uid(p));
		// Exactly one room must exist, so index 0 is the room for this peer.
		assertEquals(1, client.getChatContainer().getRoomIds().size());
		return client.getChatContainer().getRoomIds().get(0);
	}

	// ------------------------------------------------------------------ accounts

	@Test
	public void registerMailsAPassword() throws Exception {
		String m = newMail();
		connect();
		assertTrue(client.register(m, "Anna"));
		assertNotNull(server.mailedPassword(m));
		assertFalse("a mail is registered once", client.register(m, "Other"));
	}

	@Test
	public void forgottenPasswordMailsANewOneThatLogsIn() throws Exception {
		login();
		String old = server.mailedPassword(mail);
		client.logout();
		connect();
		assertTrue(client.requestPassword(mail));
		// The reset mails a different password, and the relogin below shows the new one works.
		assertNotEquals(old, server.mailedPassword(mail));
		relogin(server.mailedPassword(mail));
		assertFalse("unknown mail", client.requestPassword("nobody@example.de"));
	}

	@Test
	public void loginFillsTheTreeWithGroupsAndBuddiesAndTheirStatus() throws Exception {
		Peer online = peer(), offline = peer();
		// This peer logs off before it is added, so its status is known as offline from the start.
		offline.request("LOGOF");
		login(online, offline);
		// Logging out and back in rebuilds the tree from the server's answer to the login alone.
		client.logout();
		relogin(server.mailedPassword(mail));
		assertEquals(Arrays.asList("Buddies"), Arrays.asList(tree.getGroups()));
		// Two peers then the user: with users at 7, online is peer5, offline is peer6 and the user
		// is me7.
		assertEquals(Client.ONLINE, node("peer" + (users - 2)).getIconId());
		assertEquals(Client.OFFLINE, node("peer" + (users - 1)).getIconId());
		assertEquals(Arrays.asList("peer" + (users - 2)), client.getAllBuddiesNoOffline());
		assertEquals("me" + users, client.getMyName());
	}

	@Test
	public void wrongPasswordOrUnknownMailIsRefused() throws Exception {
		login();
		client.logout();
		connect();
		try {
			client.subscribe(mail, "wrong");
			fail("wrong password accepted");
		} catch (WrongMailOrPassException e) {
		}
		try {
			client.subscribe("nobody@example.de", "x");
			fail("unknown mail accepted");
		} catch (WrongMailOrPassException e) {
		}
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		login();
		assertFalse(client.changePass("wrong", "secret"));
		assertTrue(client.changePass(server.mailedPassword(mail), "secret"));
		client.logout();
		relogin("secret");
	}

	@Test
	public void logoutTellsBuddiesAndLoginAgainWorks() throws Exception {
		Peer p = peer();
		login();
		// p adds this user to the group GGRID returned, which is what makes the server push NEWST
		// to p.
		p.request("ADDBU", p.request("GGRID").getInt(), mail);
		client.logout();
		// The NEWST payload starts with an int that is skipped, followed by the status.
		ByteBuffer status = p.push("NEWST");
		assertNotNull(status);
		status.getInt();
		assertEquals(Client.OFFLINE, status.getInt());
		relogin(server.mailedPassword(mail));
		status = p.push("NEWST");
		status.getInt();
		assertEquals(Client.ONLINE, status.getInt());
	}

	// ------------------------------------------------------------------ status

	@Test
	public void statusAndMessageReachTheBuddyAndBack() throws Exception {
		Peer p = peer();
		login(p);
		p.request("ADDBU", p.request("GGRID").getInt(), mail);
		client.changeStatus(Client.BUSY);
		ByteBuffer push = p.push("NEWST");
		push.getInt();
		assertEquals(Client.BUSY, push.getInt());
		client.changeStatusMsg("lunch");
		push = p.push("NEWST");
		push.getInt();
		// For a status message, two ints come before the text.
		push.getInt();
		assertEquals("lunch", Peer.str(push));

		final BuddylistNode node = node("peer" + (users - 1));
		p.request("CHSTA", (int) Client.AWAY, "back soon");
		await(() -> node.getIconId() == Client.AWAY);
		// A status message shows after the nick in square brackets.
		assertEquals("peer" + (users - 1) + " [back soon]", node.toString());
		p.request("CHSTA", (int) Client.ONLINE, "");
		await(() -> events.contains("Online"));
	}

	// ------------------------------------------------------------------ contacts and groups

	@Test
	public void addContactTellsTheOtherWhoCanAddBack() throws Exception {
		Peer p = peer();
		login(p);
		assertNotNull(node("peer" + (users - 1)));
		// Adding p pushes COREQ to p with the adder's nick, then mail.
		ByteBuffer coreq = p.push("COREQ");
		assertEquals("me" + users, Peer.str(coreq));
		assertEquals(mail, Peer.str(coreq));

		Peer q = peer();
		q.request("ADDBU", q.request("GGRID").getInt(), mail);
		// q adding this user arrives as a ContactRequest observer event carrying q's mail.
		await(() -> events.stream().anyMatch(e -> e instanceof ContactRequest));
		ContactRequest request = (ContactRequest) events.stream().filter(e -> e instanceof ContactRequest).findFirst().get();
		assertEquals(q.mail, request.getMail());
		assertTrue(client.addBuddy(request.getMail(), "Buddies"));
		assertEquals(2, client.getAllBuddies().size());
	}

	@Test
	public void addContactRefusesUnknownSelfAndTwice() throws Exception {
		Peer p = peer();
		login(p);
		// Refused in turn: an unknown mail, the user's own mail, and a buddy already in the list.
		assertFalse(client.addBuddy("nobody@example.de", "Buddies"));
		assertFalse(client.addBuddy(mail, "Buddies"));
		assertFalse(client.addBuddy(p.mail, "Buddies"));
		assertEquals(1, client.getAllBuddies().size());
	}

	@Test
	public void deleteContact() throws Exception {
		Peer p = peer();
		login(p);
		assertTrue(client.eraseBuddy("peer" + (users - 1)));
		assertTrue(client.getAllBuddies().isEmpty());
		client.logout();
		relogin(server.mailedPassword(mail));
		assertTrue(client.getAllBuddies().isEmpty());
	}

	@Test
	public void addRenameAndDeleteGroupMovesItsBuddiesToBuddies() throws Exception {
		Peer p = peer();
		login(p);
		assertTrue(client.addGroup("Work"));
		assertFalse("the name exists", client.addGroup("Work"));
		assertTrue(client.renameGroup("Work", "Job"));
		// The buddy moves to the renamed group by its id, and the relogin shows the move was
		// stored by the server.
		assertTrue(client.changeBuddyGroup(uid(p), tree.getGroupId("Job")));
		client.logout();
		relogin(server.mailedPassword(mail));
		assertEquals(Arrays.asList("Buddies", "Job"), Arrays.asList(tree.getGroups()));
		assertEquals("Job", ((BuddylistNode) node("peer" + (users - 1)).getParent()).getName());

		// Deleting a group moves its buddies back to Buddies in the current tree without a
		// relogin.
		assertTrue(client.eraseBuddyGroup("Job"));
		assertEquals(Arrays.asList("Buddies"), Arrays.asList(tree.getGroups()));
		assertEquals("Buddies", ((BuddylistNode) node("peer" + (users - 1)).getParent()).getName());
	}

	// ------------------------------------------------------------------ chat rooms

	@Test
	public void chatMessagesGoBothWaysWithFontAndColour() throws Exception {
		Peer p = peer();
		login(p);
		int rid = openRoom(p);
		// A second openChat with the same buddy reuses the room.
		client.openChat(uid(p));
		assertEquals("the same two share one room", 1, client.getChatContainer().getRoomIds().size());

		client.sendMessage(rid, "hello :-)", new Font("Dialog", Font.BOLD, 20), Color.RED);
		ByteBuffer sendm = p.push("SENDM");
		sendm.getInt();
		assertEquals("me" + users, Peer.str(sendm));
		sendm.getLong();
		assertEquals(rid, sendm.getInt());
		// The colour goes as three ints; red gives 255, and the other two are skipped by the
		// 8-byte jump.
		assertEquals(255, sendm.getInt());
		// The serialized font is length-prefixed, so the reader skips exactly fontLength bytes to
		// reach the text.
		sendm.position(sendm.position() + 8);
		int fontLength = sendm.getInt();
		sendm.position(sendm.position() + fontLength);
		assertEquals("hello :-)", Peer.str(sendm));

		// The ints 0, 0, 255 are red, green and blue, which is why Color.BLUE is expected below.
		p.request("TEXTM", rid, 0, 0, 255, fontBytes(new Font("Serif", Font.ITALIC, 16)), "hi there");
		await(() -> events.stream().anyMatch(e -> e instanceof ReceivedMessage
				&& ((ReceivedMessage) e).getMessage().equals("hi there")));
		ReceivedMessage msg = (ReceivedMessage) events.stream().filter(e -> e instanceof ReceivedMessage
				&& ((ReceivedMessage) e).getMessage().equals("hi there")).findFirst().get();
		assertEquals(Color.BLUE, msg.getColor());
		assertEquals(16, msg.getFont().getSize());
		assertEquals("peer" + (users - 1), msg.getTransmitterName());
		assertEquals(Arrays.asList("me" + users, "peer" + (users - 1)), Arrays.asList(msg.getUser()));
	}

	@Test
	public void chatWithAnOfflineBuddyIsRefused() throws Exception {
		Peer p = peer();
		login(p);
		p.request("LOGOF");
		client.openChat(uid(p));
		assertTrue(client.getChatContainer().getRoomIds().isEmpty());
	}

	@Test
	public void inviteIntoAChatAndLeaveIt() throws Exception {
		Peer p = peer(), q = peer();
		login(p, q);
		int rid = openRoom(p);
		assertTrue(client.addUserToChat(rid, uid(q)));
		client.sendMessage(rid, "all here", new Font("Dialog", Font.PLAIN, 14), Color.BLACK);
		assertNotNull(q.push("SENDM"));

		q.request("LOGOF");
		// After q logs off, inviting q again must fail.
		assertFalse("an offline user can't be invited", client.addUserToChat(rid, uid(q)));

		assertTrue(client.removeUserFromChat(rid));
		assertFalse(client.getChatContainer().chatExists(rid));
		events.clear();
		// p still writes into the left room and gets the SENDM push back, while this client must
		// record no event within 300 ms.
		p.request("TEXTM", rid, 0, 0, 0, fontBytes(new Font("Dialog", Font.PLAIN, 14)), "anyone?");
		assertNotNull(p.push("SENDM"));
		Thread.sleep(300);
		assertTrue("no message after leaving", events.isEmpty());

		// This socket is accepted by the system but never answered, so addUserToChat must treat
		// the silence as a refusal.
		try (ServerSocket silent = new ServerSocket(0)) {
			client.setPort(silent.getLocalPort());
			assertTrue(client.connect());
			assertFalse("no answer is no invitation", client.addUserToChat(rid, uid(p)));
		}
		// Reconnects to the ChatServer so the logout in @After has a live server.
		connect();
	}

	@Test
	public void whiteboardShapesReachTheOtherBoard() throws Exception {
		Peer p = peer();
		login(p);
		int rid = openRoom(p);
		// Two boards for the same room; drawing on one must show up on the other.
		Whiteboard mine = client.initiateWhiteboard(rid);
		final Whiteboard other = client.initiateWhiteboard(rid);
		assertNull("no board for an unknown room", client.initiateWhiteboard(9999));
		// Gives both board connections time to be set up before drawing.
		Thread.sleep(300);

		mine.setColor(Color.RED);
		mine.setSize(3);
		mine.setTool(6);
		mine.setStartPos(new Point(10, 10));
		mine.setEndPos(new Point(100, 100));
		mine.drawAfter();
		// (55,55) lies midway between (10,10) and (100,100).
		await(() -> other.getImage().getRGB(55, 55) == Color.RED.getRGB());

		mine.setTool(3);
		mine.setStartPos(new Point(300, 300));
		mine.setEndPos(new Point(250, 260));
		// drawNow draws with an intermediate end point; drawAfter then finishes the shape at
		// (200,200), and (220,220) lies between that end and the start (300,300).
		mine.drawNow();
		mine.setEndPos(new Point(200, 200));
		mine.drawAfter();
		await(() -> other.getImage().getRGB(220, 220) == Color.RED.getRGB());

		// Clearing the own board must turn the other board's pixel white as well.
		mine.newImage();
		await(() -> other.getImage().getRGB(55, 55) == Color.WHITE.getRGB());

		// a rectangle after clearing is a new red shape, not the white clearing one
		mine.setStartPos(new Point(10, 10));
		mine.setEndPos(new Point(100, 100));
		mine.drawAfter();
		// The own image must already be red after drawAfter, with no wait.
		assertEquals(Color.RED.getRGB(), mine.getImage().getRGB(55, 55));
		await(() -> other.getImage().getRGB(55, 55) == Color.RED.getRGB());
	}

	/** Shapes that fill the board's whole read buffer at once are all drawn. */
	@Test
	public void aBoardDrawsShapesThatFillItsReadBuffer() throws Exception {
		connect();
		// The shape runs from (0,0) to (50,50), so pixel (25,25) lies inside it.
		Rect rect = new Rect(Color.RED, 1, 0, 0, true);
		rect.setEndPoint(50, 50);
		rect.setFinished();
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(bout);
		oout.writeObject(rect);
		oout.close();
		byte[] data = bout.toByteArray();
		// 200 KiB is filled with as many whole frames as fit, each a two-int header computed from
		// the frame length, followed by the serialized Rect.
		ByteBuffer frames = ByteBuffer.allocate(200 * 1024);
		while (frames.remaining() >= data.length + 8)
			frames.putInt(-(data.length + 8)).putInt(-(data.length + 8) ^ 0xffff).put(data);
		try (ServerSocket s = new ServerSocket(0)) {
			SocketChannel sc = SocketChannel.open();
			// A 1 MiB receive buffer holds all the frames before anything reads them.
			sc.setOption(StandardSocketOptions.SO_RCVBUF, 1 << 20);
			sc.connect(new InetSocketAddress("localhost", s.getLocalPort()));
			Socket peer = s.accept();
			peer.getOutputStream().write(frames.array(), 0, frames.position());
			// The frames are sent and given time to arrive before the Whiteboard exists, so its
			// first read finds the buffer already full.
			Thread.sleep(300);
			final Whiteboard board = new Whiteboard(sc);
			await(() -> board.getImage().getRGB(25, 25) == Color.RED.getRGB());
			peer.close();
		}
	}

	@Test
	public void chatLogListsTheConferenceAndItsMessages() throws Exception {
		Peer p = peer();
		login(p);
		// The window starts a second before the room opens and, below, ends a second after the
		// last message.
		long from = System.currentTimeMillis() - 1000;
		int rid = openRoom(p);
		client.sendMessage(rid, "first", new Font("Dialog", Font.PLAIN, 14), Color.BLACK);
		p.request("TEXTM", rid, 0, 0, 0, fontBytes(new Font("Dialog", Font.PLAIN, 14)), "second");
		// a log longer than the 4096 bytes a read takes
		for (int i = 0; i < 40; i++)
			client.sendMessage(rid, String.format("%0100d", i), new Font("Dialog", Font.PLAIN, 14), Color.BLACK);
		long to = System.currentTimeMillis() + 1000;

		assertEquals(Arrays.asList(String.valueOf(rid)), client.getLogs(uid(p), from, to));
		List<MessageLog> log = client.getLogsMessages(uid(p), from, to, String.valueOf(rid));
		assertEquals("first", log.get(0).getMsg());
		assertEquals("me" + users, log.get(0).getUser());
		assertEquals("second", log.get(1).getMsg());
		// 42 entries: first, second and the 40 padded lines. %0100d pads each index to 100 digits,
		// for example 7 becomes 99 zeros then 7, so those 40 lines alone carry 4000 characters.
		assertEquals(42, log.size());

		// A time range with no conference gives null, not an empty list.
		assertNull("nothing before", client.getLogs(uid(p), from - 100000, from - 50000));
	}

	// ------------------------------------------------------------------ file transfer

	@Test
	public void uploadReachesTheRecipientWithTheOwnersName() throws Exception {
		Peer p = peer();
		login(p);
		// 3 MiB of random bytes; seed 1 gives the same content on every run.
		byte[] data = new byte[3 * 1024 * 1024];
		new Random(1).nextBytes(data);
		File file = File.createTempFile("report", ".bin");
		Files.write(file.toPath(), data);
		UploadProgress up = client.getUploadProgress(file, uid(p));
		// run executes the whole upload on this thread, so its result and progress are final
		// afterwards.
		up.run();
		assertTrue(up.wasSuccessful());
		assertEquals(data.length, up.getProgress());

		// The answer holds the count of shared files, then per file an int, the size as a long,
		// another int, the owner's nick and the file name.
		ByteBuffer shared = p.request("PERFI");
		assertEquals(1, shared.getInt());
		shared.getInt();
		assertEquals(data.length, shared.getLong());
		shared.getInt();
		assertEquals("me" + users, Peer.str(shared));
		assertEquals(file.getName(), Peer.str(shared));

		List<ProvidedFile> mine = client.getUploadedFiles();
		assertEquals(file.getName(), mine.get(0).getName());
		assertEquals(Arrays.asList("peer" + (users - 1)), Arrays.asList(mine.get(0).getUsernames()));
	}

	@Test
	public void downloadOfASharedFileSavesTheSameBytes() throws Exception {
		Peer p = peer();
		login(p);
		// The uid returned by ADDBU is this user as p knows it, and it becomes the recipient of
		// p's upload.
		int me = p.request("ADDBU", p.request("GGRID").getInt(), mail).getInt();
		assertEquals("FINE", p.upload(server, "notes.txt", "Hallo Anna".getBytes(), me));

		List<AccessibleFile> files = client.getAccessibleFiles();
		assertEquals(1, files.size());
		assertEquals(uid(p), files.get(0).getOwner());
		assertEquals("peer" + (users - 1), files.get(0).getOwnerName());
		// downloadData returns a File, and SaveData writes it into the directory under the shared
		// name notes.txt.
		File file = client.downloadData(files.get(0).getOwner(), files.get(0).getFileId());
		File dir = Files.createTempDirectory("saved").toFile();
		new SaveData(file, dir.getPath()).saveFile();
		assertEquals("Hallo Anna", new String(Files.readAllBytes(new File(dir, "notes.txt").toPath())));
	}

	@Test
	public void unknownPassphraseAndUnknownFileAreRefused() throws Exception {
		Peer p = peer();
		login(p);
		// A send with an unknown passphrase is answered with HALT.
		assertEquals("HALT", Peer.send(server, 12345L, new byte[10]));
		// An unknown file id gives null instead of a File.
		assertNull(client.downloadData(uid(p), 9999));
	}

	/**
	 * Java-serializes the font into the bytes a TEXTM request carries.
	 */
	static byte[] fontBytes(Font font) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream oout = new ObjectOutputStream(bout);
		oout.writeObject(font);
		oout.close();
		return bout.toByteArray();
	}
}
