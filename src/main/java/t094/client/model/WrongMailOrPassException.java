package t094.client.model;

/**
 * This exception is thrown during the login process if mail address and/or passwort are wrong.
 * It's a checked exception.
 */
public class WrongMailOrPassException extends Exception{
    /**
     * Carries no message or cause; the type alone tells the caller that the login data was
     * rejected.
     */
    private static final long serialVersionUID = 1L;
}
