/*
 * Turns chat-room events from the client's chat container into chat windows and routes incoming
 * messages to them. The constructor subscribes to that container; update receives either an
 * Integer room id, which opens a new Chat window, or a ReceivedMessage, which is rebroadcast to
 * every open Chat. ChatListener opens a chat when a buddy-list node is double-clicked and
 * unregisters a window once it closes. getListener must run before the first room id arrives,
 * because update attaches the current listener to each new window.
 */
package t094.client.model.controller;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import t094.client.gui.frame.Chat;
import t094.client.model.Client;
import t094.client.model.buddylist.BuddylistNode;
import t094.client.model.observables.ReceivedMessage;

public class ChatController extends Observable implements Observer{
	
	private ChatListener listener;
	private List<Chat> roomList;
	
	public ChatController()
	{
		// Subscribing here means rooms added after construction reach update; rooms added earlier
		// never produce a window.
		Client.getReference().getChatContainer().addObserver(this);
		roomList = new ArrayList<Chat>();
	}
	
	public ChatListener getListener(JTree tree)
	{
		// Each call replaces the listener, and windows created before keep the previous instance.
		listener = new ChatListener(tree);
		return listener;
	}

	public void update(Observable observable, Object obj) {
		
		// The two payload types match what ChatContainer sends from addRoom and addMessage.
		if(obj instanceof Integer){
			
			
			Chat c = new Chat((Integer) obj);
			roomList.add(c);
			
			// Registering the window as an observer of this controller is what lets it receive the
			// messages sent below.
			this.addObserver(c);
			c.addWindowListener(listener);
			
		}else if(obj instanceof ReceivedMessage){
			// Observable ignores notifyObservers unless setChanged was called first.
			setChanged();
			notifyObservers(obj);
		}
			
	}
	
	public class ChatListener extends WindowAdapter implements MouseListener, KeyListener
	{
		
		private JTree tree;
		
		public ChatListener(JTree tree)
		{
			this.tree = tree;
		}

		public void mouseClicked(MouseEvent e) {
			  // The modifier test is an exact match, so a double-click made while Shift or Ctrl is
			  // held opens nothing.
			  if(e.getClickCount() >= 2 && e.getModifiers() == InputEvent.BUTTON1_MASK)
					doubleClickOnNode();
		}

		public void mouseEntered(MouseEvent arg0) {
			
		}

		public void mouseExited(MouseEvent arg0) {
			
		}

		public void mousePressed(MouseEvent arg0) {
			
		}

		public void mouseReleased(MouseEvent arg0) {
			
		}
		
		public void doubleClickOnNode()
		{
			TreePath currentSelection = tree.getSelectionPath();
			if (currentSelection != null) 
			{
				BuddylistNode currentNode = (BuddylistNode) currentSelection
						.getLastPathComponent();
				// Nodes directly under the root are skipped; only deeper nodes can open a chat.
				if (!((BuddylistNode) tree.getModel().getRoot())
						.isNodeChild(currentNode)) 
				{
					// Icon-Id 1: kein Chat oeffnen
					if(currentNode.getIconId() != Client.OFFLINE)
					{
						Client.getReference().openChat(currentNode.getId());
					}	
				}

			}
		}
		
		
		public void keyPressed(KeyEvent evt) {}

		public void keyReleased(KeyEvent arg0) {
			
		}

		public void keyTyped(KeyEvent arg0) {
			
		}
		
		public void windowClosed(WindowEvent we)
		{	
			// The source is the Chat window that update registered, so this stops message delivery
			// to it and drops it from roomList.
			deleteObserver((Observer)we.getSource());
			roomList.remove(we.getSource());
		}
		
	}

	
}
