/*
 * Observer that prints a transfer's progress on each notification.
 */
package t094.client.network;

import java.util.Observable;
import java.util.Observer;

/**
 * Prints the progress of a transfer to the console.
 */
class ProgressView implements Observer {
  final P2PTransfer PEER;
  
  public ProgressView(P2PTransfer peer) {
    this.PEER = peer;
  }
  
  @Override
  public void update(Observable o, Object arg) {
    System.out.print(PEER.getProgress() + " of " + PEER.getFileSize() + " ");
    // Float division times 100: 512 of 2048 prints 25.0%; a size of zero gives NaN or Infinity.
    System.out.println(((float)PEER.getProgress()/(float)PEER.getFileSize())*100 + "%");
  }
  
}
