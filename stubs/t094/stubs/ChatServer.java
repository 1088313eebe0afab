/*
 * Runs a chat server on a listening socket and serves each accepted connection on its own daemon
 * thread. The type of a connection's first frame decides its role. GETWB turns it into a
 * whiteboard relay, DATAU into one file upload, and DATAD into one file download. Any other type
 * starts a loop that answers each request with a frame carrying the request's ticket. Pushes to
 * other users go out as frames with ticket Integer.MIN_VALUE and a five-letter type on their
 * logged-in connections. Accounts, rooms and files are read and changed while holding the server's
 * lock. When a connection ends, its user is logged off and the connection is removed from its
 * room's boards.
 */
package t094.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import t094.client.properties.ClientProperties;
import t094.server.network.model.MessageLog;

/**
 * Stand-in for the THWC chat server, which is not part of this repository: a small working
 * replacement that answers the client's wire protocol (../shared/protocol.md) and keeps its state
 * in memory while it runs. Mail is a stand-in too: a password that the real server would mail is
 * printed as "mail to <address>: <password>" and kept for {@link #mailedPassword(String)}.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=t094.stubs.ChatServer [-Dexec.args=PORT]
 */
public class ChatServer implements Runnable {

	static final int ONLINE = 0, OFFLINE = 1;
	static final String DEFAULTGROUP = "Buddies";

	public static void main(String[] args) throws IOException {
		int port = (args.length > 0) ? Integer.parseInt(args[0])
				: Integer.parseInt(ClientProperties.getProperties().getProperty("port0"));
		ChatServer server = new ChatServer(port);
		System.out.println("chat server stand-in listening on port " + server.getPort());
		server.run();
	}

	static class Account {
		int uid;
		String mail, nick, password, statusMsg = "";
		int status = OFFLINE;
		Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
		Connection session;
	}

	static class Group {
		String name;
		List<Integer> uids = new ArrayList<Integer>();

		Group(String name) {
			this.name = name;
		}
	}

	static class Room {
		int id;
		Set<Integer> members = new LinkedHashSet<Integer>(), everMembers = new LinkedHashSet<Integer>();
		List<MessageLog> log = new ArrayList<MessageLog>();
		List<Connection> boards = new ArrayList<Connection>();
	}

	/** A file announced by ADDFI; its bytes come on an upload connection. */
	static class SharedFile {
		int id;
		Account owner;
		String name;
		long size;
		List<Integer> permitted = new ArrayList<Integer>();
		byte[] data;
	}

	private final ServerSocket serverSocket;
	private final Random random = new Random();
	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<Integer, Room> rooms = new HashMap<Integer, Room>();
	private final Map<String, String> mailbox = new HashMap<String, String>();
	private final Map<Long, SharedFile> pending = new HashMap<Long, SharedFile>();
	private final Map<Integer, SharedFile> files = new LinkedHashMap<Integer, SharedFile>();
	private int lastUid = 0, lastGid = 0, lastRid = 0, lastFid = 0;

	public ChatServer(int port) throws IOException {
		serverSocket = new ServerSocket(port);
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The password last "mailed" to this address, or null. */
	public synchronized String mailedPassword(String mail) {
		return mailbox.get(mail);
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread t = new Thread(new Connection(socket), "connection " + socket.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** Starts the server on a thread of its own and returns it. */
	public ChatServer start() {
		Thread t = new Thread(this, "chat server");
		t.setDaemon(true);
		t.start();
		return this;
	}

	// ------------------------------------------------------------------ one connection

	class Connection implements Runnable {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		Account account;
		Room board;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = socket.getOutputStream();
		}

		synchronized void send(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		public void run() {
			try {
				while (true) {
					int total = in.readInt();
					int ticket = in.readInt();
					byte[] type = new byte[5];
					in.readFully(type);
					byte[] payload = new byte[total - 13];
					in.readFully(payload);
					String code = new String(type, StandardCharsets.US_ASCII);
					ByteBuffer req = ByteBuffer.wrap(payload);
					if (code.equals("GETWB")) {
						whiteboard(req.getInt());
						return;
					}
					if (code.equals("DATAU")) {
						upload(req.getLong(), req.getLong());
						return;
					}
					if (code.equals("DATAD")) {
						download(req.getInt(), req.getInt());
						return;
					}
					byte[] reply;
					synchronized (ChatServer.this) {
						reply = handle(this, code, req);
					}
					send(frame(ticket, null, reply));
				}
			} catch (IOException e) {
				// the client closed the connection
			} finally {
				synchronized (ChatServer.this) {
					endSession(this);
					if (board != null)
						board.boards.remove(this);
				}
				close();
			}
		}

		/**
		 * Whiteboard connection: answers FINE for an existing room, then relays each frame to
		 * the room's other boards as it comes.
		 */
		void whiteboard(int rid) throws IOException {
			synchronized (ChatServer.this) {
				board = rooms.get(rid);
				if (board != null)
					board.boards.add(this);
			}
			send(ByteBuffer.allocate(12).putInt(12).putInt(0).put((board != null ? "FINE" : "HALT").getBytes()).array());
			if (board == null)
				return;
			while (true) {
				int a = in.readInt(), b = in.readInt();
				if ((a ^ 0xffff) != b)
					return;
				byte[] frame = new byte[Math.abs(a)];
				ByteBuffer.wrap(frame).putInt(a).putInt(b);
				in.readFully(frame, 8, frame.length - 8);
				List<Connection> others;
				synchronized (ChatServer.this) {
					others = new ArrayList<Connection>(board.boards);
				}
				for (Connection c : others) {
					if (c != this)
						c.send(frame);
				}
			}
		}

		/** Upload connection: FINE for a known passphrase, the bytes, then FINE (HALT if short). */
		void upload(long passphrase, long size) throws IOException {
			SharedFile file;
			synchronized (ChatServer.this) {
				file = pending.remove(passphrase);
			}
			if (file == null || size != file.size) {
				send("HALT".getBytes());
				return;
			}
			send("FINE".getBytes());
			byte[] data = new byte[(int) size];
			try {
				in.readFully(data);
			} catch (IOException e) {
				send("HALT".getBytes());
				return;
			}
			synchronized (ChatServer.this) {
				file.data = data;
				files.put(file.id, file);
			}
			send("FINE".getBytes());
		}

		/** Download connection: str name, long size (-1 refuses) and the bytes of a kept file. */
		void download(int owner, int fid) {
			SharedFile file;
			synchronized (ChatServer.this) {
				file = files.get(fid);
			}
			if (file == null || file.owner.uid != owner) {
				send(new Payload().s("").l(-1).bytes());
				return;
			}
			send(new Payload().s(file.name).l(file.data.length).b(file.data).bytes());
		}
	}

	// ------------------------------------------------------------------ requests

	byte[] handle(Connection conn, String code, ByteBuffer req) {
		Payload p = new Payload();
		Account me = conn.account;
		if (me == null && !code.equals("REGIS") && !code.equals("SUBSC") && !code.equals("GETPW"))
			return p.i(0).bytes();
		switch (code) {
		case "REGIS": {
			String mail = str(req), nick = str(req);
			if (byMail(mail) != null)
				return p.i(0).bytes();
			Account a = new Account();
			a.uid = ++lastUid;
			a.mail = mail;
			a.nick = nick;
			a.groups.put(++lastGid, new Group(DEFAULTGROUP));
			accounts.put(a.uid, a);
			mail(a);
			return p.i(1).bytes();
		}
		case "SUBSC": {
			Account a = byMail(str(req));
			if (a == null || !a.password.equals(str(req)))
				return p.i(-1).bytes();
			endSession(conn);
			if (a.session != null)
				endSession(a.session);
			a.session = conn;
			conn.account = a;
			setStatus(a, ONLINE, a.statusMsg);
			List<Integer> buddies = buddies(a);
			p.s(a.nick).i(buddies.size());
			for (int uid : buddies)
				p.i(uid);
			return p.bytes();
		}
		case "LOGOF":
			endSession(conn);
			return p.bytes();
		case "BUDDY":
			return buddy(p, me, accounts.get(req.getInt())).bytes();
		case "CHSTA": {
			int status = req.getInt();
			setStatus(me, status, str(req));
			return p.i(1).bytes();
		}
		case "GGRID":
			for (int gid : me.groups.keySet())
				p.i(gid);
			return p.bytes();
		case "GNAME": {
			Group g = me.groups.get(req.getInt());
			return p.s(g == null ? "" : g.name).bytes();
		}
		case "ADDGR": {
			String name = str(req);
			if (name.equals("") || groupNamed(me, name) != null)
				return p.i(0).bytes();
			me.groups.put(++lastGid, new Group(name));
			return p.i(lastGid).bytes();
		}
		case "DELGR": {
			int gid = req.getInt();
			Group g = me.groups.get(gid);
			Group def = groupNamed(me, DEFAULTGROUP);
			if (g == null || g == def)
				return p.bytes();
			me.groups.remove(gid);
			for (int uid : g.uids) {
				def.uids.add(uid);
				p.i(uid);
			}
			return p.bytes();
		}
		case "RENGR": {
			Group g = me.groups.get(req.getInt());
			String name = str(req);
			if (g == null || g.name.equals(DEFAULTGROUP) || name.equals("") || groupNamed(me, name) != null)
				return p.i(0).bytes();
			g.name = name;
			return p.i(1).bytes();
		}
		case "CHBGR": {
			Integer uid = req.getInt();
			Group to = me.groups.get(req.getInt());
			Group from = groupOf(me, uid);
			if (to == null || from == null)
				return p.i(0).bytes();
			from.uids.remove(uid);
			to.uids.add(uid);
			return p.i(1).bytes();
		}
		case "ADDBU": {
			Group g = me.groups.get(req.getInt());
			Account other = byMail(str(req));
			if (g == null || other == null || other == me || groupOf(me, other.uid) != null)
				return p.i(-1).bytes();
			g.uids.add(other.uid);
			if (other.session != null && groupOf(other, me.uid) == null)
				other.session.send(frame(Integer.MIN_VALUE, "COREQ", new Payload().s(me.nick).s(me.mail).bytes()));
			return buddy(p.i(other.uid), me, other).bytes();
		}
		case "DELBU": {
			Integer uid = req.getInt();
			Group g = groupOf(me, uid);
			if (g == null)
				return p.i(-1).bytes();
			g.uids.remove(uid);
			return p.i(uid).bytes();
		}
		case "NEWPW": {
			String old = str(req), pw = str(req);
			if (!me.password.equals(old))
				return p.i(0).bytes();
			me.password = pw;
			return p.i(1).bytes();
		}
		case "GETPW": {
			Account a = byMail(str(req));
			if (a == null)
				return p.i(0).bytes();
			mail(a);
			return p.i(1).bytes();
		}
		case "OPENC": {
			Account partner = accounts.get(req.getInt());
			if (partner == null || partner == me || !online(partner))
				return p.bytes();
			for (Room r : rooms.values()) {
				if (r.members.size() == 2 && r.members.contains(me.uid) && r.members.contains(partner.uid))
					return p.i(r.id).bytes();
			}
			Room r = new Room();
			r.id = ++lastRid;
			rooms.put(r.id, r);
			join(r, me);
			join(r, partner);
			return p.i(r.id).bytes();
		}
		case "TEXTM": {
			Room r = rooms.get(req.getInt());
			int red = req.getInt(), green = req.getInt(), blue = req.getInt();
			byte[] font = new byte[req.getInt()];
			req.get(font);
			String text = str(req);
			if (r == null || !r.members.contains(me.uid))
				return p.bytes();
			long now = System.currentTimeMillis();
			r.log.add(new MessageLog(new Timestamp(now), me.nick, text));
			Payload push = new Payload().i(me.uid).s(me.nick).l(now).i(r.id).i(red).i(green).i(blue).i(font.length)
					.b(font).s(text).i(r.members.size());
			for (int uid : r.members)
				push.s(accounts.get(uid).nick);
			byte[] sendm = frame(Integer.MIN_VALUE, "SENDM", push.bytes());
			for (int uid : r.members) {
				if (accounts.get(uid).session != null)
					accounts.get(uid).session.send(sendm);
			}
			return p.bytes();
		}
		case "ADDBC": {
			Room r = rooms.get(req.getInt());
			Account other = accounts.get(req.getInt());
			if (r == null || other == null || !r.members.contains(me.uid) || !online(other))
				return p.i(-1).bytes();
			join(r, other);
			return p.i(r.id).bytes();
		}
		case "LEFTC": {
			Room r = rooms.get(req.getInt());
			if (r != null)
				r.members.remove(me.uid);
			return p.i(0).bytes();
		}
		case "GLOGC": {
			Account partner = accounts.get(req.getInt());
			long from = req.getLong(), to = req.getLong();
			ArrayList<String> names = new ArrayList<String>();
			for (Room r : rooms.values()) {
				if (partner != null && shared(r, me, partner) && !messages(r, from, to).isEmpty())
					names.add(String.valueOf(r.id));
			}
			return serialized(p, names, names.isEmpty()).bytes();
		}
		case "GLOGM": {
			Account partner = accounts.get(req.getInt());
			long from = req.getLong(), to = req.getLong();
			Room r = null;
			try {
				r = rooms.get(Integer.parseInt(str(req)));
			} catch (NumberFormatException e) {
			}
			ArrayList<MessageLog> msgs = new ArrayList<MessageLog>();
			if (r != null && partner != null && shared(r, me, partner))
				msgs = messages(r, from, to);
			return serialized(p, msgs, msgs.isEmpty()).bytes();
		}
		case "ADDFI": {
			SharedFile file = new SharedFile();
			file.owner = me;
			file.size = req.getLong();
			file.name = str(req);
			for (int n = req.getInt(); n > 0; n--)
				file.permitted.add(req.getInt());
			file.id = ++lastFid;
			long passphrase = random.nextLong();
			pending.put(passphrase, file);
			return p.l(passphrase).bytes();
		}
		case "PERFI": {
			List<SharedFile> shared = new ArrayList<SharedFile>();
			for (SharedFile f : files.values()) {
				if (f.permitted.contains(me.uid) && f.owner != me)
					shared.add(f);
			}
			p.i(shared.size());
			for (SharedFile f : shared)
				p.i(f.id).l(f.size).i(f.owner.uid).s(f.owner.nick).s(f.name);
			return p.bytes();
		}
		case "UPLFI": {
			List<SharedFile> mine = new ArrayList<SharedFile>();
			for (SharedFile f : files.values()) {
				if (f.owner == me)
					mine.add(f);
			}
			p.i(mine.size());
			for (SharedFile f : mine) {
				p.i(f.id).i(f.permitted.size());
				for (int uid : f.permitted)
					p.i(uid).s(accounts.containsKey(uid) ? accounts.get(uid).nick : "");
				p.l(f.size).s(f.name);
			}
			return p.bytes();
		}
		default:
			System.err.println("chat server stand-in: unknown request " + code);
			return p.bytes();
		}
	}

	// ------------------------------------------------------------------ rules

	private void mail(Account a) {
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++)
			pw.append("abcdefghkmnpqrstuvwxyz23456789".charAt(random.nextInt(30)));
		a.password = pw.toString();
		mailbox.put(a.mail, a.password);
		System.out.println("mail to " + a.mail + ": " + a.password);
	}

	private Account byMail(String mail) {
		for (Account a : accounts.values()) {
			if (a.mail.equals(mail))
				return a;
		}
		return null;
	}

	private boolean online(Account a) {
		return a.session != null && a.status != OFFLINE;
	}

	private Group groupNamed(Account a, String name) {
		for (Group g : a.groups.values()) {
			if (g.name.equals(name))
				return g;
		}
		return null;
	}

	private Group groupOf(Account a, int uid) {
		for (Group g : a.groups.values()) {
			if (g.uids.contains(uid))
				return g;
		}
		return null;
	}

	private List<Integer> buddies(Account a) {
		List<Integer> uids = new ArrayList<Integer>();
		for (Group g : a.groups.values())
			uids.addAll(g.uids);
		return uids;
	}

	private Payload buddy(Payload p, Account asker, Account other) {
		if (other == null)
			return p.b(new byte[] { OFFLINE }).s("").s("").s("");
		Group g = groupOf(asker, other.uid);
		return p.b(new byte[] { (byte) (other.session == null ? OFFLINE : other.status) }).s(g == null ? "" : g.name)
				.s(other.nick).s(other.statusMsg);
	}

	/** Sets a user's status and tells every logged-in user who has them as a buddy, if it changed. */
	private void setStatus(Account a, int status, String msg) {
		if (a.status == status && a.statusMsg.equals(msg))
			return;
		a.status = status;
		a.statusMsg = msg;
		byte[] push = frame(Integer.MIN_VALUE, "NEWST", new Payload().i(a.uid).i(status).s(msg).bytes());
		for (Account other : accounts.values()) {
			if (other.session != null && groupOf(other, a.uid) != null)
				other.session.send(push);
		}
	}

	/** Ends the login of a connection: the user goes offline and leaves their rooms. */
	private void endSession(Connection conn) {
		Account a = conn.account;
		if (a == null)
			return;
		conn.account = null;
		a.session = null;
		setStatus(a, OFFLINE, a.statusMsg);
		for (Room r : rooms.values())
			r.members.remove(a.uid);
	}

	private void join(Room r, Account a) {
		r.members.add(a.uid);
		r.everMembers.add(a.uid);
	}

	private boolean shared(Room r, Account a, Account b) {
		return r.everMembers.contains(a.uid) && r.everMembers.contains(b.uid);
	}

	private ArrayList<MessageLog> messages(Room r, long from, long to) {
		ArrayList<MessageLog> list = new ArrayList<MessageLog>();
		for (MessageLog m : r.log) {
			if (m.getTimestamp().getTime() >= from && m.getTimestamp().getTime() <= to)
				list.add(m);
		}
		return list;
	}

	/** int n and n bytes of the serialized list, whatever its size; int 0 for an empty list. */
	private Payload serialized(Payload p, Object list, boolean empty) {
		byte[] data = new byte[0];
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bout);
			oout.writeObject(list);
			oout.close();
			data = bout.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (empty)
			return p.i(0);
		return p.i(data.length).b(data);
	}

	// ------------------------------------------------------------------ wire format

	static String str(ByteBuffer buf) {
		byte[] data = new byte[buf.getInt()];
		buf.get(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	/** A reply (type null) or a push frame around a payload. */
	static byte[] frame(int ticket, String type, byte[] payload) {
		int header = (type == null) ? 8 : 13;
		ByteBuffer buf = ByteBuffer.allocate(header + payload.length).putInt(header + payload.length).putInt(ticket);
		if (type != null)
			buf.put(type.getBytes(StandardCharsets.US_ASCII));
		return buf.put(payload).array();
	}

	/** Builds a payload of big-endian ints and longs and length-prefixed UTF-8 strings. */
	public static class Payload {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		Payload i(int v) {
			try {
				out.writeInt(v);
			} catch (IOException e) {
			}
			return this;
		}

		Payload l(long v) {
			try {
				out.writeLong(v);
			} catch (IOException e) {
			}
			return this;
		}

		Payload b(byte[] v) {
			bytes.write(v, 0, v.length);
			return this;
		}

		Payload s(String v) {
			byte[] data = v.getBytes(StandardCharsets.UTF_8);
			return i(data.length).b(data);
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}
}
