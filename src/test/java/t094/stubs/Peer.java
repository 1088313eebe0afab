package t094.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import t094.client.model.Client;
import t094.client.model.buddylist.BuddyTreePanel;
import t094.client.properties.ClientProperties;

/**
 * A second user for the tests, speaking the wire protocol itself on its own connection: requests
 * wait for their reply, pushes are queued by type.
 */
public class Peer implements Runnable {

	private final Socket socket;
	private final OutputStream out;
	private final DataInputStream in;
	private final BlockingQueue<ByteBuffer> replies = new LinkedBlockingQueue<ByteBuffer>();
	private final BlockingQueue<Object[]> pushes = new LinkedBlockingQueue<Object[]>();
	private int ticket;
	public final String mail;
	private static ChatServer onPort0;
	private static int logins;

	/** The one chat server of the tests on port0, since an upload connects to host0/port0. */
	public static synchronized ChatServer serverOnPort0() throws IOException {
		if (onPort0 == null)
			onPort0 = new ChatServer(Integer.parseInt(ClientProperties.getProperties().getProperty("port0"))).start();
		return onPort0;
	}

	/** Registers a new account and logs it in. */
	public Peer(ChatServer server, String mail, String nick) throws IOException {
		this.mail = mail;
		socket = new Socket("localhost", server.getPort());
		out = socket.getOutputStream();
		in = new DataInputStream(socket.getInputStream());
		Thread t = new Thread(this);
		t.setDaemon(true);
		t.start();
		request("REGIS", mail, nick);
		request("SUBSC", mail, server.mailedPassword(mail));
	}

	/** Registers the client as a new user, logs it in and adds the buddies; returns its mail. */
	public static String login(Client client, ChatServer server, String nick, Peer... buddies) throws Exception {
		String mail = "login" + (++logins) + "@example.de";
		client.setHost("localhost");
		client.setPort(server.getPort());
		if (!client.connect() || !client.register(mail, nick))
			throw new IOException("no registration");
		client.setBuddyTree(new BuddyTreePanel());
		client.subscribe(mail, server.mailedPassword(mail));
		for (Peer buddy : buddies)
			client.addBuddy(buddy.mail, "Buddies");
		return mail;
	}

	/** Sends a request of ints, longs, strings and byte arrays and returns the reply's payload. */
	public ByteBuffer request(String type, Object... fields) throws IOException {
		ChatServer.Payload p = new ChatServer.Payload();
		for (Object f : fields) {
			if (f instanceof Integer)
				p.i((Integer) f);
			else if (f instanceof Long)
				p.l((Long) f);
			else if (f instanceof String)
				p.s((String) f);
			else
				p.i(((byte[]) f).length).b((byte[]) f);
		}
		byte[] frame = ChatServer.frame(ticket++, type, p.bytes());
		out.write(frame);
		try {
			ByteBuffer reply = replies.poll(5, TimeUnit.SECONDS);
			if (reply == null)
				throw new IOException("no reply to " + type);
			return reply;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Waits for the next push of this type, dropping others; null after five seconds. */
	public ByteBuffer push(String type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		Object[] push;
		while ((push = pushes.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (push[0].equals(type))
				return (ByteBuffer) push[1];
		}
		return null;
	}

	/** Shares the bytes under this name with the given users; returns the upload's answer. */
	public String upload(ChatServer server, String name, byte[] data, int... uids) throws IOException {
		Object[] fields = new Object[uids.length + 3];
		fields[0] = (long) data.length;
		fields[1] = name;
		fields[2] = uids.length;
		for (int i = 0; i < uids.length; i++)
			fields[i + 3] = uids[i];
		return send(server, request("ADDFI", fields).getLong(), data);
	}

	/** Sends the bytes on an upload connection with this passphrase; returns the last answer. */
	public static String send(ChatServer server, long passphrase, byte[] data) throws IOException {
		try (Socket s = new Socket("localhost", server.getPort())) {
			s.getOutputStream().write(ByteBuffer.allocate(29).putInt(29).putInt(0x80000000).put("DATAU".getBytes())
					.putLong(passphrase).putLong(data.length).array());
			byte[] answer = new byte[4];
			DataInputStream answers = new DataInputStream(s.getInputStream());
			answers.readFully(answer);
			if (new String(answer).equals("FINE")) {
				s.getOutputStream().write(data);
				answers.readFully(answer);
			}
			return new String(answer);
		}
	}

	public static String str(ByteBuffer buf) {
		return ChatServer.str(buf);
	}

	public void run() {
		try {
			while (true) {
				byte[] frame = new byte[in.readInt() - 4];
				in.readFully(frame);
				ByteBuffer buf = ByteBuffer.wrap(frame);
				if (buf.getInt() != Integer.MIN_VALUE) {
					replies.add(buf.slice());
				} else {
					byte[] type = new byte[5];
					buf.get(type);
					pushes.add(new Object[] { new String(type, StandardCharsets.US_ASCII), buf.slice() });
				}
			}
		} catch (IOException e) {
			// closed
		}
	}
}
