package t094.client.network;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import t094.client.model.Client;
import t094.client.properties.ClientProperties;

/**
 * ListenerT for global avaible messages from server side.
 * Compares message with given ticket id. Proofs if response arrive
 * and wakes the waiting threads.
 */
public class AsyncComm implements Runnable{
	private final byte[] dump = new byte[4096];
	private static final int BUFFERSIZE = 4096;
	private boolean isRunning = true;
	private Lock lock = new ReentrantLock();
	private Map<Integer, Condition> conditions = new HashMap<Integer, Condition>();
	private Map<Integer, byte[]> response = new HashMap<Integer, byte[]>();
	private long AWAIT_RESPONSE_TIMEOUT;
	
	protected class NotRespondingException extends Exception{
		private static final long serialVersionUID = 1L;
		
	}
	
	private static AsyncComm ac = null;

	public static void main(String[] args) throws NumberFormatException,
            InvalidPropertiesFormatException, FileNotFoundException,
            IOException, NotRespondingException {
		final AsyncComm ac = new AsyncComm();
		
		//simulate getResponse
		new Thread(){
			public void run() {
				try {
					ac.getResponse(0);
				} catch (NotRespondingException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {}
		
		//simulate parse;
		new Thread(){
			public void run() {
				ac.lock.lock();
				ac.conditions.get(0).signalAll();
				ac.lock.unlock();
			};
		}.start();
	}
	
	public static AsyncComm getReference(){
		if(ac != null) return ac;
		try {
			ac = new AsyncComm();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (InvalidPropertiesFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ac;
	}
	
	private AsyncComm() throws NumberFormatException, InvalidPropertiesFormatException, FileNotFoundException, IOException {
		AWAIT_RESPONSE_TIMEOUT = Long.parseLong(ClientProperties.getProperties().getProperty("awaitresponsetimeout"));
	}
	
	protected void go(SocketChannel sc) throws IOException{
		// prepare buffer	
		ByteBuffer buf = ByteBuffer.allocate(BUFFERSIZE);
		
		// read data from par.com.
		while(isRunning && sc.read(buf) != -1){
			/* the thread waits until the read-method gets at least one byte, more will be
			 * read if InputStream has more bytes in buffer*/
			
			//wenn es in der hoeheren Anwendungsschicht eine Unterstuetzung fuer die Erkennung von zusammengehoerigen Nachrichten gibt, kann man dies auch bereits hier purzen lassen
			
			//die zweite huerde ist ob es sich um eine synchrone nachricht handelt (TicketId != int.MIN_VALUE)
			//versichere dass nachrichten immer synchron verarbeitet werden
			buf.flip();
			//only if we've recieved more than 3 bytes we can read the int as msg-length;
			//every complete message is parsed, a partial one stays for the next read
			while (buf.remaining() > 3 && buf.remaining() >= buf.getInt(buf.position())){
				int length = buf.getInt(buf.position());
				parse(buf.slice(buf.position(), length));
				buf.position(buf.position() + length);
			}
			buf.compact();
			//a message longer than the buffer gets a larger one
			if(!buf.hasRemaining()) buf = ByteBuffer.allocate(2 * buf.capacity()).put(buf.flip());
		}
	}
	
	/** 
	 * asynchronous dispatcher
	 * determines type of arrived message and delagates it
	 * to specialized methods for further parsing of remaining message.
	 * @param buf Already flipped buffer
	 */
	protected void parse(ByteBuffer buf) {
		// skip message length
		buf.getInt();
		
		//lookup ticket
		int ticket = buf.getInt();
		if(ticket != Integer.MIN_VALUE) {
			/* The received message is a response of a synchronous 
			 * sent message, so we load it into our map and wake up
			 * the caller of the concerning getResponse(Tick)-method
			 */
			
			//reading whole data to an byte[]
			byte[] data = new byte[buf.getInt(0)];
			buf.position(0);
			buf.get(data);
			//adding data to our response table
			lock.lock();
			response.put(ticket, data);
			
			/* Look if the one who got the ticket back
			 * is still there waiting. Tick it up!
			 */
			Condition c;
			if((c = conditions.get(ticket)) != null) {
				//wake him up
				c.signal();
			}
			lock.unlock();
		}
		else {
		//we cannot map this asynchronous request to an already sent one
			byte[] typeCodeArray = new byte[5];
			buf.get(typeCodeArray);
			String typeCode = new String(typeCodeArray);
			if(typeCode.equals("SENDM")) {
				//reading transmitterId
				int transmitter = buf.getInt();
				//reading transmitters nickname
				
				int contentlength = buf.getInt();
				byte[] data;
				buf.get(data = new byte[contentlength]);
				String transmitterName = null;
				try {
					transmitterName = new String(data,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				
				long time = buf.getLong();
				int roomId = buf.getInt();
				Color textColor = new Color(buf.getInt(),buf.getInt(),buf.getInt());
				Font font = null;
				//read  object length
				contentlength = buf.getInt();
				//dump whole object to buffer
				buf.get(dump, 0, contentlength);
				try {
					font = (Font) openObjectStream(dump, 0, contentlength).readObject();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				//readstring
				contentlength = buf.getInt();
				buf.get(data = new byte[contentlength]);
				String text = null;
				try {
					text = new String(data,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//read chatuser
				contentlength = buf.getInt();
				String[] chatuser = new String[contentlength];
				for(int i = 0 ; i < contentlength ; ++ i) {
					int nameLength = buf.getInt(); 
					buf.get(dump, 0, nameLength);
					chatuser[i] = new String(dump,0,nameLength);
				}
				Client.getReference().setMessage(transmitter, transmitterName, roomId, text,time, font, textColor,chatuser);
				return;
			}
			else if (typeCode.equals("COREQ")){
				// find out about nick 
				int contentlength = buf.getInt();
				buf.get(dump, 0, contentlength);
				String nick = new String (dump, 0, contentlength);
				
				// mail
				contentlength = buf.getInt();
				buf.get(dump, 0, contentlength);
				String mail = new String(dump, 0, contentlength);
				
				//informiere den clienten dass er hinzugefuegt wurde
				Client.getReference().gotAdded(nick,mail);
			}
			else if(typeCode.equals("NEWST")){//NEUST userId status int length String
				int userId = buf.getInt();
				int status = buf.getInt();
				int contentlength = buf.getInt();
				buf.get(dump, 0, contentlength);
				String msg = new String (dump, 0, contentlength);
				
				Client.getReference().refreshStatus(userId, status, msg);
			}
		}
	}

	/** this method creates a condition as lock on the current thread
	 * @param reqId Identifier of the marked response
	 * @return Response in a buffer if it arrives, otherwise null
	 * @throws NotRespondingException thrown if awaitResponseTimeout is exceeded
	 */
	protected ByteBuffer getResponse(int reqId) throws NotRespondingException {
	  ByteBuffer buf = null;
	  //TODO check if there is already an condition for this reqId
		//create a condition
		Condition myCondition = lock.newCondition();
		lock.lock();
		//add the condition on server's condition-map, so
		//Parser can wake us up later on.
		conditions.put(reqId, myCondition);
		try {
			//a reply that came in before we began to wait is taken at once
			long nanos = AWAIT_RESPONSE_TIMEOUT;
			while(!response.containsKey(reqId)) {
				if(nanos <= 0) throw new NotRespondingException();
				nanos = myCondition.awaitNanos(nanos);
			}
			//getting message
			buf = ByteBuffer.wrap(response.get(reqId));
			//removing it from our map
			response.remove(reqId);
		} catch (InterruptedException e) {
      e.printStackTrace();
    }
		finally {
			conditions.remove(reqId);
			lock.unlock();
		}
		return buf;
	}
	
	private static ObjectInputStream openObjectStream(byte[] data, int off, int len) throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(data, off, len)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAcceptedClass(desc.getName())) throw new InvalidClassException(desc.getName(), "class not accepted");
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy classes are not accepted");
			}
		};
	}

	private static boolean isAcceptedClass(String name) {
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[') dims++;
		if (dims > 0) {
			if (dims == name.length()) return false;
			if (name.charAt(dims) != 'L') return true;
			name = name.substring(dims + 1, name.length() - 1);
		}
		if (name.startsWith("java.lang.") || name.startsWith("java.util.")) return name.indexOf('.', 10) < 0;
		return name.startsWith("java.awt.") || name.startsWith("java.text.") || name.startsWith("t094.");
	}
	
	private String[] syncedTypes = {"OPENC","SUBSC","REGIS","TEXTM"};
	private boolean syncedType(String type) {
		for(String t : syncedTypes) if(t.equals(type)) return true;
		return false;
	}
	
	public void run() {
		try {
			go(Comm.getReference().getChannel());
		} catch (IOException e) {
			// TODO inform client about fail
			e.printStackTrace();
		}
		
	}
}
