package t094.server.network.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One logged chat message as the server sends it in a log list: when it was sent, by whom, and its
 * text.
 */
public class MessageLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private Timestamp timestamp;
	private String user;
	private String msg;

	public MessageLog(Timestamp timestamp, String user, String msg) {
		this.timestamp = timestamp;
		this.user = user;
		this.msg = msg;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getUser() {
		return user;
	}

	public String getMsg() {
		return msg;
	}
}
