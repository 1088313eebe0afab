/*
 * Copies a file into the directory pathname under its own name by reading all of its bytes through
 * FileAsByteArray and writing them out in one call.
 */
package t094.client.model.datatransfer;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveData {
	
	private File file;
	private byte[] filebyte;
	private String pathname;
	
	public SaveData(File file, String pathname)
	{
		this.file = file;
		this.pathname = pathname;
	}

	public void saveFile() throws Exception
	{
		
		// The whole file is held in memory, so memory use grows with file size.
		this.filebyte = FileAsByteArray.convertFileToByte(file);
		// close also flushes the buffered bytes; it runs when the write fails too.
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(pathname+File.separator+file.getName())))) {
			// FileOutputStream truncates an existing file of the same name before the write.
			out.write(filebyte);
		}
	}
	
}
