package t094.client.network;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class provides low level streamogperations
 * 
 */
public class Comm {
	
	private static Comm reference = null;
	private ByteBuffer buf;
	private ByteBuffer resbuf = ByteBuffer.allocate(2048);
	private Socket sock;
	private SocketChannel sc;
	private Lock lock = new ReentrantLock();
	
	private Comm(){}
	
	protected ByteBuffer connect(String host, int port, int bufferSize, byte... initMsg) throws UnknownHostException, IOException {
		// one connection only; sock is the channel's own socket
		sc = SocketChannel.open(new InetSocketAddress(host,port));
		this.sock = sc.socket();
		buf = ByteBuffer.allocate(bufferSize);
		if(initMsg.length > 0) {
			buf.put(initMsg);
			sc.write(buf.flip());
		}
		sc.configureBlocking(true);
		
		// redirect
		Thread async = new Thread(AsyncComm.getReference());
		async.start();
		return buf.clear();
	}
	
	public class ProtocolErrorException extends Exception {
		private static final long serialVersionUID = 1L;

		public ProtocolErrorException(String msg){
      super(msg);
    }
  }
	
	/**
	 * Prepares messages for dispatch and marks them with the given ticket.
	 * Locks calling thread until inner buffer is flushed.
	 * @param code five character message code
	 * @param ticket ticket of the message
	 * @return the inner buffer with the message header written
	 * @throws ProtocolErrorException
	 */
	protected ByteBuffer prepareMsg(String code, int ticket) throws ProtocolErrorException {
		lock.lock(); //lock thread until communication through inner buffer is finished
		buf.clear();
		buf.putInt(0);
		buf.putInt(ticket);
		if(code.length() == 5) {for (char c: code.toCharArray()) buf.put((byte)c);}
		else throw new ProtocolErrorException("message code must be 5 digits long");

		return buf;
	}
	
	protected ByteBuffer flushBuffer() throws IOException{
		try{
			buf.putInt(0, buf.position());
			//TODO check if all bytes are written - sockets the problem?
			System.out.println(sc.write(buf.flip()) + " bytes written");

			return buf.clear();
		}
		finally{
			lock.unlock();
		}
	}

	/** Reading Buffer: /!\ there are two ints at the begin, used for msg length and ticket 
	 * @return stream of a complete message
	 * @throws IOException iff channel is closed, also by the peer
	 */
	protected ByteBuffer getResponse() throws IOException {
		resbuf.clear();
		while(sc.isOpen()) {
			int readedBytes;
			//a message longer than the buffer gets a larger one
			if(!resbuf.hasRemaining()) resbuf = ByteBuffer.allocate(2 * resbuf.capacity()).put(resbuf.flip());
			if((readedBytes = sc.read(resbuf)) == -1) throw new EOFException("connection closed by the server");
			if(resbuf.position() > 3) {
				int remainingMsgBytes = resbuf.getInt(0) - readedBytes;
				resbuf.putInt(0,remainingMsgBytes);
				// stream has complete message
				if(remainingMsgBytes <= 0) break;
			}
		}
		return resbuf; 
	}
	
	public ByteBuffer getBuffer() {
		return buf;
	}
	
	public SocketChannel getChannel() {
		return sc;
	}

	protected static Comm getReference() {
	  if(reference != null) return reference;
	  else return reference = new Comm();
  }
	
	public void closeConnection(){
	  try {
      sc.close();
      sock.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
