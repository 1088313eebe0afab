/*
 * Describes a file the local user offers to a list of users, kept as parallel arrays of ids and
 * names. One constructor works from a local File and takes its name and length, leaving fileId at
 * 0. The other rebuilds the entry from name, id and size, leaving the File null.
 */
package t094.client.model.datatransfer;

import java.io.File;

public class ProvidedFile {

	private File file;
	private String name;
	private int fileId;
	private int[] userIds;
	private String[] usernames;
	private long size;

	public ProvidedFile(File file, int[] userIds, String[] usernames) {
		this.file = file;
		this.userIds = userIds;
		this.usernames = usernames;
		this.name = file.getName();
		// File.length returns 0 for a file that does not exist, so the size is 0 in that case.
		this.size = file.length();
	}

	public ProvidedFile(String name, int id, long size, int[] userIds, String[] userNames){
		this.name = name;
		this.fileId = id;
		this.size = size;
		this.userIds = userIds;
		this.usernames = userNames;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Returns the stored array itself, so changes by the caller are seen here.
	 */
	public int[] getUsers() {
		return userIds;
	}

	public void setUsers(int[] users) {
		this.userIds = users;
	}

	public String[] getUsernames() {
		return usernames;
	}

	public void setUsernames(String[] usernames) {
		this.usernames = usernames;
	}

	public int getFileId() {
		return fileId;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public String toString() {
		// Size is shown in whole thousands of bytes, followed by every recipient name.
		return name + "  " + size / 1000 + " Kb " + usernames();

	}

	/**
	 * Wraps each name as " <name> ", so {"a","b"} gives " <a>  <b> " and an empty array gives "".
	 */
	private String usernames() {
		String user = "";
		for (int i = 0; i < usernames.length; i++) {
			user += " <" + usernames[i] + "> ";
		}
		return user;
	}

}
