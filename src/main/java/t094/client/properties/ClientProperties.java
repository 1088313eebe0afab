/*
 * Loads key-value settings once from a resource named relative to this class's package and hands
 * every caller that same instance.
 */
package t094.client.properties;

import java.io.IOException;
import java.util.Properties;

public class ClientProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private static ClientProperties properties; // Singleton

	private ClientProperties() {
		try {
			this.load(getClass().getResourceAsStream("clientconfig.properties"));
		} catch (IOException e) {
			// A read failure leaves the instance empty rather than failing construction.
			e.printStackTrace();
		}
	}

	public static ClientProperties getProperties() {
		if (properties != null)
			return properties;

		properties = new ClientProperties();
		return properties;
	}
}
