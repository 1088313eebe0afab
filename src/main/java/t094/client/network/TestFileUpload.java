/*
 * Creates the AsyncComm and Comm singletons, then connects a ClientProtocolHandler to the host and
 * port that Client reports.
 */
package t094.client.network;

import t094.client.model.Client;

public class TestFileUpload {
	
	//TODO IPv6 als properties
	public static void main(String[] args) {
		AsyncComm.getReference();
		Comm.getReference();
		
		ClientProtocolHandler cph = new ClientProtocolHandler();
		cph.connect(Client.getReference().getHost(), Client.getReference().getPort());
  }
}
