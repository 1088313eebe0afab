package t094.client.model;

/**
 * This class collects all information about one user.
 */
public class User {

    /**
     * Plain value holder; only status and status message can change after construction.
     */
    private int id;
    private String nick;
    private String group;
    private String statusmsg;
    private int status;



    /**
     * Constructor.
     */
    public User(int id, String nick, String group, int status, String statusmsg)
    {
            this.id = id;
            this.nick = nick;
            this.group = group;
            this.status = status;
            this.statusmsg = statusmsg;
    }

    /**
     * Returns the userid of the current user.
     */
    public int getID() {
        return id;
    }

    /**
     * Returns the nick of the current user.
     */
    public String getNick() {
        return nick;
    }

    /**
     * Returns the group of the current user .
     */
    public String getGroup() {
        return group;
    }

    /**
     * Returns the status of the user.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status of the user.
     */
    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * Sets the statusmessage of the user .
     */
    public void setStatusmsg(String statusmsg) {
        this.statusmsg = statusmsg;
    }

    /**
     * Gets the statusmessage of the user.
     */
    public String getStatusmsg() {
        return this.statusmsg ;
    }
    
    @Override
    public String toString() {
        // For example nick "Anna" with message "busy" shows as "Anna [busy]"; a null message shows
        // as "[null]".
        return nick + " [" + statusmsg + "]";
    }

}
