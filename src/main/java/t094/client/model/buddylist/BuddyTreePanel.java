/*
 * Keeps a two-level contact tree in a DefaultTreeModel, with groups under the hidden root and
 * buddies under the groups. Groups are found by name and buddies by user id or nick, each by
 * walking the tree, and every change goes through the model so the JTree redraws. Dragging a buddy
 * uses the inner handler: the node's user id travels as a string, and on a drop Client is asked to
 * change the group before the node is moved.
 */
package t094.client.model.buddylist;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import t094.client.model.Client;
import t094.client.model.User;

/**
 * Panel holding the contact tree: groups under an invisible root, buddies under their groups,
 * each buddy drawn with the icon of its status. A buddy dragged onto another group is moved there
 * once the server agrees.
 */
public class BuddyTreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Hidden root with id 0. Its children are the groups and theirs are the buddies; the code
	 * tells them apart by depth, with level 1 a group and level 2 a buddy.
	 */
	private BuddylistNode root = new BuddylistNode(0, "Buddylist", 0, null);
	private DefaultTreeModel model = new DefaultTreeModel(root);
	private JTree tree = new JTree(model);
	/**
	 * Maps status to icon. It is empty until setIcons is called, so buddies first get the
	 * renderer's default icon.
	 */
	private Hashtable<Integer, ImageIcon> icons = new Hashtable<Integer, ImageIcon>();

	public BuddyTreePanel() {
		super(new BorderLayout(0, 0));
		// Lets a node's allowsChildren, not its child count, decide whether it is a leaf: an empty
		// group still draws as a folder, and buddies draw as leaves.
		model.setAsksAllowsChildren(true);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				BuddylistNode node = (BuddylistNode) value;
				// Only buddies get a status icon, and only when the table has one for that status.
				if (node.getLevel() == 2 && icons.get(node.getIconId()) != null)
					setIcon(icons.get(node.getIconId()));
				return this;
			}
		});
		tree.setDragEnabled(true);
		// ON makes the drop location a node rather than a gap between rows, which dropGroup relies
		// on.
		tree.setDropMode(DropMode.ON);
		tree.setTransferHandler(new BuddyTransferHandler());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public JTree getTree() {
		return tree;
	}

	public void setIcons(Hashtable<Integer, ImageIcon> icons) {
		this.icons = icons;
		tree.repaint();
	}

	public void addGroup(int id, String name) {
		model.insertNodeInto(new BuddylistNode(id, name, 0, null), root, root.getChildCount());
		tree.expandPath(new TreePath(root.getPath()));
	}

	/**
	 * Puts the buddy into its group; false if the group is unknown or the buddy is already there.
	 */
	public boolean addBuddy(User user) {
		BuddylistNode group = findGroup(user.getGroup());
		// The duplicate check looks in every group, not just the target: a user id already filed
		// under one group cannot be added to another.
		if (group == null || findBuddy(user.getID()) != null)
			return false;
		BuddylistNode buddy = new BuddylistNode(user.getID(), user.getNick(), user.getStatus(), user.getStatusmsg());
		buddy.setAllowsChildren(false);
		model.insertNodeInto(buddy, group, group.getChildCount());
		tree.expandPath(new TreePath(group.getPath()));
		return true;
	}

	/**
	 * Matches by nick, not id: the first buddy in tree order with that nick is removed, and
	 * nothing happens if none matches.
	 */
	public void removeBuddy(String nick) {
		for (BuddylistNode buddy : buddies()) {
			if (buddy.getName().equals(nick)) {
				model.removeNodeFromParent(buddy);
				return;
			}
		}
	}

	/**
	 * @return the id of the group, or -1 if there is none of that name
	 */
	public int getGroupId(String name) {
		BuddylistNode group = findGroup(name);
		return (group == null) ? -1 : group.getId();
	}

	public String[] getGroups() {
		String[] names = new String[root.getChildCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((BuddylistNode) root.getChildAt(i)).getName();
		return names;
	}

	public void renameGroup(String oldName, String newName) {
		BuddylistNode group = findGroup(oldName);
		if (group != null) {
			group.setName(newName);
			model.nodeChanged(group);
		}
	}

	public void removeGroup(String name) {
		BuddylistNode group = findGroup(name);
		if (group != null)
			model.removeNodeFromParent(group);
	}

	/**
	 * Moves the node locally only; unlike a drop, Client is not asked here.
	 */
	public void buddyToDefaultgroup(int uid, String group) {
		BuddylistNode buddy = findBuddy(uid);
		BuddylistNode target = findGroup(group);
		if (buddy != null && target != null)
			moveBuddy(buddy, target);
	}

	public void setStatus(int uid, int status, String msg) {
		BuddylistNode buddy = findBuddy(uid);
		if (buddy != null) {
			// The status doubles as the icon id read by the renderer; nodeChanged makes the row
			// redraw with its new icon and message.
			buddy.setIconId(status);
			buddy.setMessage(msg);
			model.nodeChanged(buddy);
		}
	}

	public List<String> getAllBuddies() {
		List<String> names = new ArrayList<String>();
		for (BuddylistNode buddy : buddies())
			names.add(buddy.getName());
		return names;
	}

	public List<String> getAllBuddiesNoOffline() {
		List<String> names = new ArrayList<String>();
		for (BuddylistNode buddy : buddies()) {
			if (buddy.getIconId() != Client.OFFLINE)
				names.add(buddy.getName());
		}
		return names;
	}

	/**
	 * @return the user id of the buddy, or -1 if there is none of that name
	 */
	public int getUid(String nick) {
		for (BuddylistNode buddy : buddies()) {
			if (buddy.getName().equals(nick))
				return buddy.getId();
		}
		return -1;
	}

	private void moveBuddy(BuddylistNode buddy, BuddylistNode group) {
		// Removing through the model first sends the removal event; insertNodeInto alone would
		// reparent the node without telling the tree about the old group.
		model.removeNodeFromParent(buddy);
		model.insertNodeInto(buddy, group, group.getChildCount());
		tree.expandPath(new TreePath(group.getPath()));
	}

	private BuddylistNode findGroup(String name) {
		for (int i = 0; i < root.getChildCount(); i++) {
			BuddylistNode group = (BuddylistNode) root.getChildAt(i);
			if (group.getName().equals(name))
				return group;
		}
		return null;
	}

	private BuddylistNode findBuddy(int uid) {
		for (BuddylistNode buddy : buddies()) {
			if (buddy.getId() == uid)
				return buddy;
		}
		return null;
	}

	/**
	 * Builds a fresh list on each call, group by group in tree order, so every search by id or
	 * nick is linear in the number of buddies.
	 */
	private List<BuddylistNode> buddies() {
		List<BuddylistNode> list = new ArrayList<BuddylistNode>();
		for (int i = 0; i < root.getChildCount(); i++) {
			BuddylistNode group = (BuddylistNode) root.getChildAt(i);
			for (int j = 0; j < group.getChildCount(); j++)
				list.add((BuddylistNode) group.getChildAt(j));
		}
		return list;
	}

	/**
	 * Carries a buddy's user id from its node to the group it is dropped on; a drop on a buddy
	 * counts for that buddy's group.
	 */
	private class BuddyTransferHandler extends TransferHandler {

		private static final long serialVersionUID = 1L;

		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			TreePath path = tree.getSelectionPath();
			// Only a selected buddy can be dragged; a null transferable starts no transfer.
			if (path == null || ((BuddylistNode) path.getLastPathComponent()).getLevel() != 2)
				return null;
			// The user id travels as a decimal string, so id 42 becomes "42" and the plain string
			// flavor can carry it.
			return new StringSelection(String.valueOf(((BuddylistNode) path.getLastPathComponent()).getId()));
		}

		@Override
		public boolean canImport(TransferSupport support) {
			return support.isDrop() && support.isDataFlavorSupported(DataFlavor.stringFlavor)
					&& dropGroup(support) != null;
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			try {
				// A string that is not a number throws here and ends in the catch below, returning
				// false.
				int uid = Integer.parseInt((String) support.getTransferable().getTransferData(DataFlavor.stringFlavor));
				BuddylistNode buddy = findBuddy(uid);
				BuddylistNode group = dropGroup(support);
				// Dropping on the buddy's own group does nothing. Client is asked first, and the
				// node moves only when it agrees.
				if (buddy == null || buddy.getParent() == group
						|| !Client.getReference().changeBuddyGroup(uid, group.getId()))
					return false;
				moveBuddy(buddy, group);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		private BuddylistNode dropGroup(TransferSupport support) {
			TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
			if (path == null)
				return null;
			BuddylistNode node = (BuddylistNode) path.getLastPathComponent();
			// Anything that is neither a buddy nor a group, such as the root, yields null, and
			// canImport then refuses the drop.
			if (node.getLevel() == 2)
				return (BuddylistNode) node.getParent();
			return (node.getLevel() == 1) ? node : null;
		}
	}
}
