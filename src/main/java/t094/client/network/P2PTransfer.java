/*
 * Copies one file over a direct TCP connection between two peers. The sending side connects to
 * peer:port and streams the file in 1024-byte blocks. The receiving side opens a ServerSocket on
 * the same port, accepts one connection and writes everything it gets until end of stream. After
 * each block, progress grows and observers such as ProgressView are notified; abort() stops either
 * loop before its next block.
 */
package t094.client.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Observable;

/**
 * This class transfers one binary file
 * Therefor it opens a new connection
 * to the dest-Host.
 * 
 * Use as follows:<br>
 * Creating file-type instances with path, und name of the
 * file.
 * 
 * Sendin via Nick: new P2PTransfer(file,"::1",6666).sendFile();
 * 
 * Receiving via Nick: new P2PTransfer(file,"::1",6666).receiveFile(file,filesize of endpoint);
 */
public class P2PTransfer extends Observable {

  
  /**
   * Runs both ends in one process: a second thread receives into a copy while the main thread
   * sends, both on localhost port 6666.
   */
  public static void main(String[] args) {
    File file =  new File("_trash/bild.jpg");
    final P2PTransfer a = new P2PTransfer(file,"localhost",6666);
    Thread testpeer = 
    new Thread(){     
      public void run() {
        File file =  new File("_trash/bild_kopie.jpg");

        P2PTransfer b = new P2PTransfer(file,"localhost",6666); 
        b.addObserver(new ProgressView(b));
        b.receiveFile(file, file.length());
        System.out.println("received: "+b.getProgress());
      }
    };
    System.out.println("filesize: "+a.getFileSize());
    testpeer.start();
    a.sendFile();
    
  }
  
  
  private final int BLOCKSIZE = 1024;
  private File file = null;
  private String peer;
  private int port;
  /**
   * Volatile so that a call to abort() from another thread is seen by the running transfer loop.
   */
  private volatile boolean aborted = false;
  private long filesize, progress = 0;
  /**
   * One block buffer, reused by both transfer directions of this instance.
   */
  private byte[] dump = new byte[BLOCKSIZE];

  
  public P2PTransfer(File file, String peer, int port){
    this.file = file;
    this.peer = peer;
    this.port = port;
    filesize = this.file.length();
  }
  
  
  /**
   * Returns false only when opening or writing fails; a finished or aborted transfer returns true.
   */
  public boolean sendFile(){
    progress = 0;
    Socket sock = null;
    FileInputStream filein = null;
    try {
      
      filein = new FileInputStream(file);
      sock = new Socket(peer,port);

      OutputStream out = sock.getOutputStream();
      
      int readedBytes = 0;
      while(!aborted && (readedBytes = filein.read(dump)) != -1){
        out.write(dump,0,readedBytes);
        progress += readedBytes;
        setChanged();
        this.notifyObservers();
      }
      
    } catch (UnknownHostException e) {
      e.printStackTrace();
      return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    finally{    
      // A NullPointerException here means the stream or socket was never opened, and it is
      // ignored.
      try {
        filein.close();
        sock.close();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        //we dont care anymore
      }
    }
    return true;
  }
  
  
  /**
   * The given filesize replaces the one the constructor took from the file, so getFileSize and
   * observers use the caller's expected size.
   */
  public boolean receiveFile(File dst, long filesize){
    progress = 0;
    this.filesize = filesize;
    
    ServerSocket serverSocket = null;
    Socket sock = null;
    FileOutputStream fileout = null;

    try {
      serverSocket = new ServerSocket(port);
      
      // Blocks until the sender connects; only this one connection is accepted.
      sock = serverSocket.accept();
      InputStream in = sock.getInputStream();
      fileout = new FileOutputStream(dst);
      
      int readedBytes = 0;
      while(!aborted && (readedBytes = in.read(dump)) != -1){
        fileout.write(dump,0,readedBytes);
        progress += readedBytes;
        setChanged();
        this.notifyObservers();
      }
            
            
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    finally{    
      try {
        if (fileout != null) fileout.close();
        if (sock != null) sock.close();
        serverSocket.close();
      } catch (IOException e) {
        e.printStackTrace();
      } catch (NullPointerException e) {
        //we dont care anymore
      }
    }
    return true;
  }
  
  
  public long getFileSize(){
    return filesize;
  }
  
  
  public long getProgress(){
    return progress;
  }
  
  
  public void abort(){
    aborted = true;
  }
}
