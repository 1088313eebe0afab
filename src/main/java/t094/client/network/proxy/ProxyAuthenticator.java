/*
 * Supplies one fixed username and password whenever Java networking asks for credentials, using
 * the pair given at construction.
 */
package t094.client.network.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class ProxyAuthenticator extends Authenticator{
	
	private String username;
	private String passwort;

    public ProxyAuthenticator(String username,String passwort) {
    	this.username = username;
    	this.passwort = passwort;
    	
    }
    
    @Override
    protected PasswordAuthentication getPasswordAuthentication(){
    	// A null passwort throws NullPointerException here, at request time.
    	return new PasswordAuthentication(username,passwort.toCharArray());
    }
}
