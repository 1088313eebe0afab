/*
 * Builds a hand-made message in a byte buffer and hands it to AsyncComm.parse through the
 * singleton, run from main.
 */
package t094.client.network;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class AsyncCommTest {
  
  public static void main(String[] args) {
    AsyncCommTest test = new AsyncCommTest();
    test.testParse();
  }

  /**
   * Test method for
   * {@link t094.client.network.AsyncComm#getResponse(int)}.
   */
  public final void testGetResponse() {
  }

  /**
   * Test method for
   * {@link t094.client.network.AsyncComm#parse(java.nio.ByteBuffer)}.
   */
  public final void testParse() {
    ByteBuffer buf = ByteBuffer.allocate(1024);
    byte[] data = new byte[]{'S','E','N','D','M'};
    // Fields in order: a zero length prefix, the five code bytes, the current time as a long, the
    // ints 7, 42 and 12, one byte, then three ints of 255.
    buf.putInt(0).put(data).putLong(System.currentTimeMillis()).putInt(7).putInt(42).putInt(12).put((byte)0x3).putInt(255).putInt(255).putInt(255);
    try {
      // The same UTF-8 string is then written twice, each copy prefixed by its byte count.
      data = "klausfont".getBytes("UTF-8");
      buf.putInt(data.length);
      buf.put(data);
      buf.putInt(data.length);
      buf.put(data);
      data = "hallo welt".getBytes("UTF-8");
      
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    AsyncComm.getReference().parse(buf.flip());
  }

}
