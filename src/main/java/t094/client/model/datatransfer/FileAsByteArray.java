package t094.client.model.datatransfer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a whole file into memory.
 */
public class FileAsByteArray {

	public static byte[] convertFileToByte(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
