/*
 * Value object for one chat message with its room, sender, text, time, styling and user list.
 * ChatController forwards each message to every open Chat window, so roomId is what marks the room
 * it belongs to.
 */
package t094.client.model.observables;

import java.awt.Color;
import java.awt.Font;

public class ReceivedMessage {

	private int roomId;
	private String transmitterName;
	private int transmitter;
	private String message;
	private long time;
	private Font font;
	private Color color;
	private String[] user;
	
	/**
	 * name and id describe the sender; the users array is stored as given.
	 */
	public ReceivedMessage(int roomId, String name, int id, String text,
			long time, Font font, Color color, String[] users)
	{
		this.roomId = roomId;
		this.transmitterName = name;
		this.transmitter = id;
		this.message = text;
		this.time = time;
		this.font = font;
		this.color = color;
		this.user = users;
	}
	
	public String getTransmitterName()
	{
		return this.transmitterName;
	}
	
	public int getTransmitter()
	{
		return this.transmitter;
	}
	
	public String getMessage()
	{
		return this.message;
	}
	
	public long getTime()
	{
		return this.time;
	}
	
	public Font getFont()
	{
		return this.font;
	}
	
	public Color getColor()
	{
		return this.color;
	}
	
	public String[] getUser()
	{
		// Returns the stored array itself, not a copy.
		return this.user;
	}
	
	public int getRoomId()
	{
		return this.roomId;
	}
		
}
