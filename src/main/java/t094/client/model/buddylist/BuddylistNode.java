package t094.client.model.buddylist;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the contact tree. The root and the groups (the root's children) carry their group id,
 * buddies (children of a group) their user id; a buddy's icon id is its status.
 */
public class BuddylistNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private int id;
	private int iconId;
	private String name;
	private String message;

	public BuddylistNode(int id, String name, int iconId, String message) {
		super(name);
		this.id = id;
		this.name = name;
		this.iconId = iconId;
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setUserObject(name);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		if (message == null || message.equals(""))
			return name;
		return name + " [" + message + "]";
	}
}
