/*
 * Serializable description of a file another user makes available: owner id and name, file id,
 * file name and size in bytes.
 */
package t094.client.model.datatransfer;

import java.io.Serializable;

public class AccessibleFile implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private int fileId;
	private int owner;
	private String ownerName;
	private String filename;
	private long filesize;

	public AccessibleFile(int userId, int fileId, String filename, String ownerName, long filesize) {
		// The userId argument is stored as the owner.
		this.owner = userId;
		this.fileId = fileId;
		this.filename = filename;
		this.ownerName = ownerName;
		this.filesize = filesize;
	}

	public int getOwner() {
		return owner;
	}

	public int getFileId() {
		return fileId;
	}

	public String getFilename() {
		return filename;
	}

	public String getOwnerName() {
		return ownerName;
	}
	
	public long getFilesize() {
		return filesize;
	}
	
	public String toString(){
		// Integer division by 1000, so 2500 bytes shows as "2 Kb" and anything under 1000 bytes
		// shows as "0 Kb".
		return filename + "  "+filesize/1000 +" Kb " +"["+ownerName +"]";

	}
	
	
	
}
