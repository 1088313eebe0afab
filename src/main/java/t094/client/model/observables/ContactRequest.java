/*
 * Holds the name and email address carried by a contact request.
 */
package t094.client.model.observables;

public class ContactRequest {
	
	private String name;
	private String email;
	
	public ContactRequest(String name, String mail)
	{
		this.name = name; 
		this.email = mail;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getMail()
	{
		return email;
	}

}
