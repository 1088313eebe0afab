/*
 * Exchanges whiteboard shapes with a peer over one blocking SocketChannel. Every frame starts with
 * a length int followed by that length XOR 0xffff. go() finds such headers with findStart and
 * reads a negative length as a JPEG background or a serialized Shape, and a positive one as a
 * coordinate update. sendShape writes the same framing: the first send of a shape carries the
 * whole object, and later sends carry only its id, end point and finished flag.
 */
package t094.client.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.logging.Logger;

import t094.client.model.whiteboard.Whiteboard;
import t094.server.network.model.whiteboard.Shape;

public class WhiteBoardNetworking extends Observable implements Runnable {

  private final Whiteboard WHITEBOARD;
  private final SocketChannel SC;
  /**
   * Shapes received from the peer that are not finished yet, keyed by id, so that later coordinate
   * frames can move their end point.
   */
  private Map<Integer, Shape> shapeByID = new HashMap<Integer, Shape>();
  private boolean isRunning = false;
  private static Logger logger = Logger.getLogger("WhiteboardNetworking");

  public WhiteBoardNetworking(SocketChannel sc, Whiteboard wb){
    SC = sc;
    WHITEBOARD = wb;
    
    addObserver(wb);
  }
  
  
  private void go() throws IOException{
    SC.configureBlocking(true);
    // 100 KB receive buffer; a frame that cannot fit in it ends the loop below.
    ByteBuffer buf = ByteBuffer.allocate(100*1024);
    isRunning = true;
    
    while(isRunning){
      logger.info("Waiting for data...");
      
      if (SC.read(buf) == -1){
        logger.info("Channel has been closed...");
        break;
      }
      System.out.println(buf);
      
      buf.flip();
      // findStart skips any bytes before the next header whose second int equals the first XOR
      // 0xffff, and leaves the position on that header.
      while (findStart(buf.position(),buf)){
        int length;
        // The length counts the 8 header bytes, and its sign tells the frame kind; a frame not yet
        // fully read stays in the buffer for the next read.
        if (buf.remaining() >= Math.abs(length = buf.getInt(buf.position()))){
          buf.getInt();
          buf.getInt();
          if (length < 0){
            // Example: a 300-byte payload arrives with length -308, so 308 - 8 = 300 bytes are
            // read.
            byte[] data = new byte[-length-8];
            buf.get(data);
            if (checkForJPG(data)){
              System.out.println("received a background");
              WHITEBOARD.setImage(data);
              continue;
            }
            System.out.println("received a shape");
            ObjectInputStream oin = openObjectStream(data);
            try {
              Shape s = (Shape) oin.readObject();
              // Only unfinished shapes are kept for coordinate updates; every received shape gets
              // the whiteboard as observer and is announced.
              if(!s.hasFinished()) {
              shapeByID.put(s.getID(), s);
              }
              s.addObserver(WHITEBOARD);
              s.announce();
              continue;
            } catch (ClassNotFoundException e) {
              e.printStackTrace();
            }
          }
          else {
            System.out.println("received coords");
            int shapeId = buf.getInt();
            int x = buf.getInt();
            int y = buf.getInt();
            // Coordinate frame: shape id, x, y and a finished byte, 21 bytes with the header;
            // updates for unknown ids are dropped.
            boolean hasFinished = buf.get() != 0;
            
            Shape shape;
            if((shape = shapeByID.get(shapeId)) != null) {
              // A finished shape is marked and forgotten before its last end point is set.
              if(hasFinished) {
                shape.setFinished();
                shapeByID.remove(shapeId);
              }
              shape.setEndPoint(x, y);
            }
          }
        } else {
          break;
        }
      }
      // Unparsed bytes move to the front; if they fill the whole buffer, no frame can complete and
      // reading stops.
      buf.compact();
      //if buffer is full and nothing has been parsed
      if (!buf.hasRemaining()) break;
    }
  }
  
  private static ObjectInputStream openObjectStream(byte[] data) throws IOException {
    return new ObjectInputStream(new ByteArrayInputStream(data)) {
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

  /**
   * Accepts arrays of primitives, classes directly in java.lang or java.util, and any class under
   * java.awt, java.text or t094; for object arrays the element class is checked. Example:
   * [Ljava.lang.String; reduces to java.lang.String and passes, while java.util.concurrent.X fails
   * because another dot follows index 10.
   */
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
  
  private boolean checkForJPG(byte[] data) {
    // Builds a big-endian int from the first four bytes; 0xFFD8FFE0 is the JPEG start-of-image
    // marker followed by an APP0 marker.
    int header = ((data[0] & 0xff)  << 24 | (data[1] & 0xff)  << 16 | (data[2] & 0xff)  << 8 | (data[3] & 0xff));
    if (header == 0xff_d8_ff_e0) 
      return true;
    return false;
  }
  
  @Deprecated
  private boolean validateStream(ByteBuffer buf){
    int limit = buf.limit();
    int pos = buf.position();
    
    for (int i = 0; i < limit; i ++ ){
      if((buf.getInt(i) & buf.getInt(i+1)) == 0){
        buf.position(i);
        return true;
      }
    }
    buf.position(pos);
    return false;
  }
  
  
  /**
   * Scans the backing array from bufPos for a header. It needs an array-backed buffer with at
   * least 4 remaining bytes, and it leaves the position unchanged when nothing is found.
   */
  public boolean findStart(int bufPos, ByteBuffer buf){
    if (!buf.hasArray() || buf.remaining() < 4){
      return false;
    }
    byte[] ba = buf.array();
    int alimit = buf.limit() + buf.arrayOffset();
    // The last index checked still leaves 8 bytes up to the limit, enough for both header ints.
    for (int i = bufPos + buf.arrayOffset(); i <= alimit-(2*Integer.SIZE/8); i++) {
        int a = (ba[i] & 0xff) << 24 | (ba[i + 1]& 0xff) << 16 | (ba[i + 2]& 0xff) << 8 | ba[i + 3]& 0xff; 
        int b = (ba[i + 4]& 0xff) << 24 | (ba[i + 5]& 0xff) << 16 | (ba[i + 6]& 0xff) << 8 | ba[i + 7] & 0xff;
        if ((a ^ 0xff_ff) == b) {
          buf.position(i - buf.arrayOffset());
          return true;
        }
    }
    return false;
  }
  
  /**
   * Shapes of this side already sent in full; later sends carry only coordinates, and a finished
   * shape is removed after its last update.
   */
  private List<Shape> ownShapes = new ArrayList<Shape>();
  
  private ByteBuffer sendBuf = ByteBuffer.allocate(4096);
  
  public void sendShape(Shape shape) {
    System.out.println("sendShape: " + shape);
    // if we have sent it before we just send the coords
    if(ownShapes.contains(shape)) {
      // A coordinate frame is 5 ints plus one byte, 21 bytes, and its check int is 21 ^ 0xffff =
      // 65514.
      sendBuf.clear();
      
      System.out.println("INFO: sending coords for shape: " + shape + " " + shape.getEndX() + ":" + shape.getEndY());
      
      //        length, TMP-TAG, ID, x, y, boolean
      sendBuf.putInt(5 * Integer.SIZE/8 + Byte.SIZE/8)
        .putInt((5 * Integer.SIZE/8 + Byte.SIZE/8) ^ 0xffff)
        .putInt(shape.getID())
        .putInt(shape.getEndX())
        .putInt(shape.getEndY())
      ;
        // TODO ugly flag which indicates if the shape has been already completed or not
        if(shape.hasFinished()) {
          sendBuf.put( (byte) 1  );
          ownShapes.remove(shape);
        }
        else sendBuf.put( (byte) 0 );
        
        sendBuf.flip();
    }
    else {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      ObjectOutputStream oout = null;

      try {
        oout = new ObjectOutputStream(bout);
        ownShapes.add(shape);
        oout.writeObject(shape);
        oout.flush();
        byte[] data = bout.toByteArray();
        sendBuf.clear();
        System.out.println("INFO: send shape: length(" + data.length + ") data("+data+")");
        // A negative length marks an object frame; it includes the 8 header bytes, matching the
        // receiver's -length-8.
        sendBuf.putInt(-(data.length+8)).putInt(-(data.length+8) ^ 0xffff).put(data);
        sendBuf.flip();

      } catch (IOException e) {
        e.printStackTrace();
        return;
      }
      try {
        oout.close();
      } catch (Exception e) {
        // not worry about it
      }
    }
    try {
      // TODO flag if it is written successfully, if not shape should still get sent
      
        SC.write(sendBuf);
    } catch (IOException e) {
      e.printStackTrace();
      // not sent, so the next call sends the whole shape again
      ownShapes.remove(shape);
    }
  }
  
  
  public void run() {
    try {
      go();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
