package t094.client.network.proxy;

import java.net.Authenticator;

/**
 * Sets the proxies of this JVM through the standard system properties, so every URL connection the
 * client opens afterwards goes through them.
 */
public class ProxySettings {

	public void proxyHTTP(String host, String port) {
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port);
	}

	public void proxyHTTPS(String host, String port) {
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port);
	}

	public void proxySOCKS(String host, String port) {
		System.setProperty("socksProxyHost", host);
		System.setProperty("socksProxyPort", port);
	}

	public void authentication(String user, String password) {
		Authenticator.setDefault(new ProxyAuthenticator(user, password));
	}
}
