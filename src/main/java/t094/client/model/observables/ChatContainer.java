/*
 * Lazily created single instance that records open chat room ids and the latest received message.
 * addRoom notifies observers with the Integer id, and addMessage notifies them with the
 * ReceivedMessage; ChatController tells the two apart by type.
 */
package t094.client.model.observables;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ChatContainer extends Observable {

	private static ChatContainer reference = null;

	public static ChatContainer getReference() {
		if (reference == null) {
			reference = new ChatContainer();
		}
		return reference;
	}

	private ChatContainer() {

	}

	/**
	 * addRoom does not check for duplicates; callers can use chatExists first.
	 */
	private List<Integer> roomIds =  new ArrayList<Integer>();
	private ReceivedMessage msg;

	public List<Integer> getRoomIds() {
		return roomIds;
	}

	public void addRoom(int id) {
		roomIds.add(id);
		setChanged();
		notifyObservers(id);
	}

	public void addMessage(ReceivedMessage msg) {
		this.msg = msg;
		setChanged();
		notifyObservers(msg);
	}

	public ReceivedMessage getMessage() {
		return msg;
	}
	
	public boolean chatExists(int id)
	{
		return roomIds.contains(id);
	}

	/**
	 * Removing a room sends no notification to observers.
	 */
	public void removeRoom(int id)
	{
		if(roomIds.contains(id))
		{
			// The Integer cast selects remove(Object); without it an id of 3 would remove the
			// element at index 3 instead.
			roomIds.remove((Integer)id);
		}
	}
}
