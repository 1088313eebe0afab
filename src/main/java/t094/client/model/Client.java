package t094.client.model;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import t094.client.model.buddylist.BuddyTreePanel;
import t094.client.model.datatransfer.AccessibleFile;
import t094.client.model.datatransfer.ProvidedFile;
import t094.client.model.observables.ChatContainer;
import t094.client.model.observables.ContactRequest;
import t094.client.model.observables.ReceivedMessage;
import t094.client.model.whiteboard.Whiteboard;
import t094.client.network.ClientProtocolHandler;
import t094.client.properties.ClientProperties;
import t094.server.network.model.MessageLog;

/**
 * The client class.
 * Initiates all actions that go over the network,
 * e.g.sending messages to other clients.
 * This class is very important because it communicates the server-response to the GUI.
 * 
 * SINGLETON,
 * the instance is only obtainable through its getReference()-method.
 */
public class Client extends Observable {
    /**
     * Name of the group that buddies of an erased group are moved into; must match the group name
     * the server uses as default.
     */
    private static final String DEFAULTGROUP = "Buddies";

    /**
     * Status codes; ONLINE is 0, which is also the initial value of the status field, so a fresh
     * client counts as online.
     */
    public static final byte ONLINE = 0;
    public static final byte OFFLINE = 1;
    public static final byte BUSY = 2;
    public static final byte AWAY = 3;

    public static final String ONLINEICON = "/t094/client/images/status/Online.png";
    public static final String OFFLINEICON = "/t094/client/images/status/Offline.png";
    public static final String BUSYICON = "/t094/client/images/status/busy.png";
    public static final String AWAYICON = "/t094/client/images/status/clock.png";

    //needs to be changed in accordance with languagepack property file
    private static ResourceBundle BUNDLE = ResourceBundle.getBundle("t094.client.model.messages");

    /**
     * Logger named "Client" rather than by the class name, so logging configuration must use that
     * exact name.
     */
    private static Logger logger = Logger.getLogger("Client");

    /**
     * Lazily created singleton; getReference() is not synchronized, so it should only be called
     * from one thread or after first creation.
     */
    private static Client client;
    /**
     * Static, so the name is shared independently of the instance and survives across logout and a
     * new login.
     */
    private static String myName;

    private String host;
    private int port;
    private int status = ONLINE;
    private String statusMsg = "";

    private ClientProtocolHandler proHandler;

    private ChatContainer container;
    private BuddyTreePanel buddyTree;

    private boolean sound = true;

    /**
     * Returns one allways only one client.
     * @return instance of client
     */
    public static Client getReference() {
        // First call creates the instance and with it the protocol handler and the chat container
        // reference.
        if(client == null)
            client = new Client();
        return client;
    }

    private Client() {
        proHandler = new ClientProtocolHandler();
        container = ChatContainer.getReference();
    }

    /**
     * sets the reference to the buddyTree.
     * @param buddyTree buddyTree
     */
    public void setBuddyTree(BuddyTreePanel buddyTree) {
        this.buddyTree = buddyTree;
    }

    /**
     * Returns a ChatContainer contains all chat rooms
     * and handels the addition & removal of new & old rooms
     * @return instance of ChatContainer 
     */
    public ChatContainer getChatContainer() {
        return container;
    }


    /**
     * Connects to the server.
     * If no host is set, host and port are read from the client properties.
     * If the connection can't be established, false is returned.
     * @return success
     */
    public boolean connect() {

        logger.info("try to connect to the server");

        // Only a null host triggers reading from the properties; logout resets host to null so the
        // next connect reads them again.
        if(host == null) {
            try {
                host = ClientProperties.getProperties().getProperty("host0");
                // A missing or non-numeric port0 property is only printed; port then keeps its
                // previous value, which is 0 on first use.
                port = Integer.parseInt(ClientProperties.getProperties().getProperty("port0"));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        boolean connection = false;
        try {
            if (proHandler.connect(host, port)) {
                connection = true;
                logger.log(Level.INFO, "successfully connected");
            }
        }
        catch (Exception e) {
            // Any exception from connecting is reported as a plain false, so callers cannot tell a
            // refused connection from a bad host.
            connection = false;
        }

        return connection;
    }


    /**
     * Sends a register-request as per
     * "Nutzer ANmelden, Option Nutzer anmelden, Konto anlegen".
     * 
     * @param email the mail address of the new user
     * @param name the name of the new user
     * @return successful
     */
    public boolean register(String email, String name) {
        return proHandler.register(email, name);
    }


    /**
     * Sends a subscribe-request as per
     * "Nutzer anmelden, Option Nutzer anmelden, einloggen".
     * 
     * After subscribing successfully, the groups and buddies are added to the buddy tree.
     * 
     * @param email the email of the subscribing user
     * @param password the password as sent via email
     * @return successful
     */
    public boolean subscribe(String email, String password) throws WrongMailOrPassException {
        boolean resp = false;
        // A null result means the login did not succeed; a wrong address or password is expected
        // to surface as the checked exception instead.
        int[] buddies = proHandler.subscribe(email, password);

        if(buddies != null) {
            resp = true;

            // If the group list is null the login still counts as successful, but the buddy tree
            // stays empty.
            int[] groupIds = proHandler.getGroupIDs();
            if(groupIds != null) {
                User[] friends;

                // Group names are fetched before anything is added to the tree, so a failing name
                // lookup leaves the tree untouched.
                String[] groupNames = new String[groupIds.length];
                for(int i=0; i<groupIds.length; i++) {
                    groupNames[i] = proHandler.getGroupName(groupIds[i]);
                }
                friends = null;
                // The server marks an empty contact list with a first entry of 0; buddies[0]
                // assumes the array has at least one element.
                if(buddies[0] != 0) {
                    friends = proHandler.getBuddies( buddies );
                }
                else {
                    friends = new User[0];
                }

                // Groups are added before buddies, since each buddy is placed into an existing
                // group of the tree.
                for(int i=0; i<groupIds.length; i++) {
                    buddyTree.addGroup(groupIds[i], groupNames[i]);
                }

                for(int i=0; i<friends.length; i++) {
                    buddyTree.addBuddy(friends[i]);
                }
            }
        }
        return resp;
    }


    /**
     * Sends a logout-request as per
     * "Nutzer abmelden".
     * All active chatrooms are left before.
     */
    public void logout() {

        // The room ids are copied into an array first because removeUserFromChat removes rooms
        // from the container, which would otherwise change the list being iterated.
        List<Integer> roomIDs = container.getRoomIds();
        int[] roomarray = new int[roomIDs.size()];
        int i = 0;
        for(int rid : roomIDs) {
            roomarray[i] = rid;
            i++;
        }
        for(int rid : roomarray) {
            removeUserFromChat(rid);
        }
        
        host = null;
        // Status OFFLINE with an empty message is sent before the logout request so buddies see
        // the change while the session still exists.
        proHandler.changeStatus("", OFFLINE);
        try {
            proHandler.logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the sound is on or off.
     * @return sound
     */
    public boolean getSound() {
        return sound;
    }

    /**
     * Sets the sound.
     * @param sound the sound
     */
    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /**
     * Sets the status for this client.
     * @param status status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Gets the status of this client.
     * @return status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns the name as it is used toc communicate with other clients.
     * The name is held in a static field.
     * @return name
     */
    public String getMyName() {
        return myName;
    }

    /**
     * Sets the name as it is used to communicate with other clients.
     * The name is held in a static field.
     * @param name name
     */
    public void setMyName(String name) {
        Client.myName = name;
    }

    /**
     * Sets the statusmessage for the client.
     * @param statusMsg statusMsg
     */
    public void setStatusmessage(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * Returns the statusmessage, so it can be put in the overviewpanel.
     * @return statusMsg
     */
    public String getStatusmessage() {
        return statusMsg;
    }

    /**
     * Returns the host-address as a string.
     * @return host
     */
    public String getHost() {
        return host;
    }
    
    /**
     * Sets the host-address as a string.
     * @param host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the port number of the current host.
     * @return port
     */
    public int getPort() {
        return port;
    }
    
    /**
     * Sets the port number.
     * @param port
     */
    public void setPort(int port) {
        this.port = port;
    }
    
    /**
     * Sends a list-request for accessible files as per "Ungelagerte Datei suchen".
     * @return List with accessible files
     */
    public List<AccessibleFile> getAccessibleFiles() {
        return proHandler.getPermittedFiles();
    }

    /**
     * Sends a list-request for uploaded, accessible files as per "MeineDateien -> Dateien".
     * @return List with files uplodead by the user
     */
    public List<ProvidedFile> getUploadedFiles() {
        return proHandler.getUploadedFiles();
    }

    /**
     * Returns a list of every buddy in the client's contact list (irrespective to his or her status).
     * @return List of buddy names
     */
    public List<String> getAllBuddies() {
        return buddyTree.getAllBuddies();
    }

    /**
     * Returns a list of all buddies that are not offline.
     * 
     * @return List of buddy names
     */
    public List<String> getAllBuddiesNoOffline() {
        return buddyTree.getAllBuddiesNoOffline();
    }


    /**
     * Returns the user ID (uid) of a buddy.
     * @param usr buddy
     * @return uid
     */
    public int getUid(String usr) {
        return buddyTree.getUid(usr);
    }

    /**
     * Sends a request to erase a buddy from the contact list to the server
     * as per "Kontaktliste bearbeiten -> Kontakt Loeschen".
     * 
     * @param usrname buddy
     * @return success
     */
    public boolean eraseBuddy(String usrname) {
        int uid = buddyTree.getUid(usrname);
        if(proHandler.eraseBuddy(uid)) {
            buddyTree.removeBuddy(usrname);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sends a request to rename a specified buddygroup as per
     * "Buddiegruppe umbenennen".
     * 
     * @param oldGroupName old groupname
     * @param newGroupName new groupname
     * @return success
     */
    public boolean renameGroup(String oldGroupName, String newGroupName) {
        int oldGid = buddyTree.getGroupId(oldGroupName);
        if(proHandler.renameBuddygroup(oldGid, newGroupName)) {
            buddyTree.renameGroup(oldGroupName, newGroupName);
            return true;
        }
        else
            return false;
    }


    /**
     * Sends a request to change the buddy's group as per Drag & Drop.
     * 
     * @param userId uid
     * @param newGroup new Group
     * @return successful
     */
    public boolean changeBuddyGroup(int userId, int newGroup) {
        return proHandler.changeGroupOfBuddy(userId, newGroup);
    }


    /**
     * Sends a request to create a new buddygroup as per "Neue Buddiegruppe anlegen".
     * 
     * @param group new buddygroup
     * @return successful
     */
    public boolean addGroup(String group) {
        // A positive id means the name already exists in the tree, so no duplicate group is
        // requested from the server.
        if(buddyTree.getGroupId(group) > 0)
            return false;
        else {
            int id = proHandler.createBuddygroup(group);
            // The server returns a positive id on success; 0 or less means the group was not
            // created.
            if(id > 0) {
                buddyTree.addGroup(id, group);
                return true;
            }
            else return false;
        }
    }

    /**
     * Sends a request to "erase" a "buddy class" as per "Buddiegroup loeschen".
     * Its buddies are moved to the default group.
     * 
     * @param group group to be erased
     * @return successful
     */
    public boolean eraseBuddyGroup(String group) {
        int gid = buddyTree.getGroupId(group);
        // A non-null array, possibly empty, holds the uids that were in the erased group; null
        // means the server refused.
        int []userarr = proHandler.eraseBuddyGroup(gid);

        if( userarr != null ) {
            for(int uid: userarr) {
                // Buddies are moved locally before the group node is removed so they are not lost
                // with it.
                buddyTree.buddyToDefaultgroup(uid, DEFAULTGROUP);
            }
            buddyTree.removeGroup(group);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Sends a request to add a buddy to the contact list as per
     * "Freund zur Kontaktliste hinzufuegen".
     * 
     * @param email buddy to add as a mail address
     * @param groupname group to add the buddy to
     * @return successful
     */
    public boolean addBuddy(String email, String groupname) {
        int gid = buddyTree.getGroupId(groupname);
        User usr = proHandler.addBuddy(email, gid);
        if(usr != null) {
            // The result reflects the tree insertion, so a buddy already present may give false
            // even though the server added it.
            return buddyTree.addBuddy(usr);
        }
        else {
            return false;
        }
    }

    /**
     * Sends a request to the server to upload a file as per
     * "Datei hochladen".
     * 
     * @param file file to be uploaded
     * @param permittedUsers uids of the users who may download it
     * @return progress of the upload
     */
    public ClientProtocolHandler.UploadProgress getUploadProgress(File file, int... permittedUsers){
        return proHandler.uploadData(file, permittedUsers);
    }

    /**
     * Downloads a file that was shared with the user as per "Datei herunterladen".
     *
     * @param owner uid of the file's owner
     * @param fileId id of the file
     * @return the downloaded file, or null if the server refused
     */
    public File downloadData(int owner, int fileId) {
        return proHandler.downloadData(owner, fileId);
    }

    /**
     * Sends a request to change the password as per
     * "Persoenliche Einstellungen -> Password aendern.
     *
     * @param oldPW the old password
     * @param newPW the new password
     * @return successful
     */
    public boolean changePass(String oldPW, String newPW) {
        return proHandler.changePassword(oldPW, newPW);
    }

    /**
     * Sends a request to change the user status as per
     * "Status aendern".
     * 
     * @param status new status
     */
    public void changeStatus(int status) {
        // The local status is set before the request and kept even if the request fails.
        setStatus(status);
        proHandler.changeStatus(this.statusMsg, status);
        
    }

    /**
     * Sends a request to change the user status message as per
     * "Statusmeldung aendern".
     * 
     * @param statusMsg new status message
     */
    public void changeStatusMsg(String statusMsg) {
        setStatusmessage(statusMsg);
        proHandler.changeStatus(statusMsg, this.status);
    }

    /**
     * Sends an open-chat-request as per "Buddy -> Chat eroeffnen"
     * and adds the new chat room to the container.
     * 
     * @param chatpartnerId uid of communication's partner
     */
    public void openChat(int chatpartnerId) {

        int rid = proHandler.openChatroom(chatpartnerId);
        // -1 signals that the server did not open a room; an existing room is not added twice.
        if( ! container.chatExists(rid)  && rid != -1 )
            container.addRoom(rid);
    }

    /**
     * Sends a send message request as per
     * "sende Nachricht".
     * 
     * @param rid id of the chat room
     * @param message the message
     * @param font font of the message
     * @param color color of the message
     */
    public void sendMessage(int rid, String message, Font font, Color color) {
        proHandler.sendMessage(rid, color, font, message);
    }

    /**
     * Adds a received message from a buddy to the chat container.
     * 
     * When a message is received while the corresponding chat room is not open,
     * the chat room is opened.
     * 
     * @param transmitter sender's uid
     * @param transmitterName sender's name
     * @param roomId id of the chat room
     * @param message message
     * @param chatuser people present in the chat
     */
    public void setMessage(int transmitter, String transmitterName, int roomId, String message, long servertime, Font font, Color color, String[] chatuser) {
        // An incoming message for an unknown room opens that room first, so the message always has
        // a room to go into.
        if( ! container.chatExists(roomId) ) {
            container.addRoom(roomId);
        }
        container.addMessage( new ReceivedMessage(roomId, transmitterName, transmitter, message, servertime, font, color, chatuser) );
    }

    
    /**
     * Sends a request to add a buddy to an existing chat room as per
     * "Buddy hinzufuegen".
     * 
     * @param room to refer to the correct chat room
     * @param user uid of the buddy
     * @return successful
     */
    public boolean addUserToChat(int room, int user) {
        return proHandler.addUserToChat(room, user);
    }
    
    /**
     * Erases membership in a chat room,
     * and tells the server via a "rausgehen"-request as per description.
     * 
     * @param room Id of chat room to be left
     * @return successful
     */
    public boolean removeUserFromChat(int room) {
        //Roomindex rauslöschen
        container.removeRoom(room);
        // The local room is removed even if the server rejects leaving, so the return value only
        // reports the server side.
        return proHandler.leaveChat(room);
    }


    /**
     * Sends a request to retrieve common chat rooms
     * as per "letzte Chats auslesen".
     * 
     * @param uidPartner uid of communication's partner
     * @param timeFrom longtime, includes messages issued after or on this date
     * @param timeTo longtime, includes messages issued before or on this date
     * @return list of logs
     */
    public List<String> getLogs(int uidPartner, long timeFrom, long timeTo) {
        return proHandler.getLogs(uidPartner, timeFrom, timeTo);
    }

    /**
     * Sends a request to retrieve the messages of common chat rooms
     * as per "letzte Chats auslesen".
     * 
     * @param uidPartner uid of communication's partner
     * @param timeFrom longtime, includes messages issued after or on this date
     * @param timeTo longtime, includes messages issued before or on this date
     * @param orderBy filter
     * @return list of logged messages
     */
    public List<MessageLog> getLogsMessages(int uidPartner, long timeFrom, long timeTo, String orderBy) {
        return proHandler.getLogsMessages(uidPartner, timeFrom, timeTo, orderBy);
    }


    /**
     * When a "Buddy-onlinekommt"-update as per description is received,
     * the UID, status and status message are passed to the function,
     * which in turn refreshes the corresponding list view.
     * 
     * @param uid user ID
     * @param status status
     * @param statusmsg status of buddy
     */
    public void refreshStatus(int uid, int status, String statusmsg) {
        buddyTree.setStatus(uid, status, statusmsg);
        // Observers are notified only when a buddy comes online, not for other status changes.
        if(status == ONLINE) {
            this.setChanged();
            this.notifyObservers("Online");
        }
    }

    /**
     * Called because someone added you to their contact list;
     * notifies the observers with a contact request.
     * 
     * @param nick
     * @param mail
     */
    public void gotAdded(String nick, String mail) {
        this.setChanged();
        this.notifyObservers(new ContactRequest(nick, mail));
    }


    /**
     * Sends a "Password vergessen"-request as per
     * description to server.
     * 
     * @param email needs to be a valid email from the users database
     */
    public boolean requestPassword(String email) {
        return proHandler.requestPassword(email);
    }

    /**
     * This requests the proHandler to allow exchanges of whiteboard
     * information in a chat room.
     * 
     * @return a new whiteboard
     * @param room the chat room
     */
    public Whiteboard initiateWhiteboard(int room) {
        return proHandler.initiateWhiteboard(room);
    }

    public void setNodeIcons() {
        // Icons are keyed by status code as int; a missing image resource simply leaves that
        // status without an icon.
        Hashtable<Integer, ImageIcon> icons = new Hashtable<Integer, ImageIcon>();
        URL url = getClass().getResource(ONLINEICON);
        if (url != null) {
            icons.put((int) ONLINE, new ImageIcon(url));
        }
        url = getClass().getResource(OFFLINEICON);
        if (url != null) {
            icons.put((int) OFFLINE, new ImageIcon(url));
        }
        url = getClass().getResource(BUSYICON);
        if (url != null) {
            icons.put((int) BUSY, new ImageIcon(url));
        }
        url = getClass().getResource(AWAYICON);
        if (url != null) {
            icons.put((int) AWAY, new ImageIcon(url));
        }
        buddyTree.setIcons(icons);
    }

    public void setLanguageGerman() {
        // Replaces the static bundle; text already fetched from the old bundle is not updated.
        BUNDLE = ResourceBundle.getBundle("t094.client.model.messages");
    }

    public void setLanguageEnglish() {
        BUNDLE = ResourceBundle.getBundle("t094.client.model.messages_en_GB");
    }

    public static ResourceBundle getBUNDLE() {
        return BUNDLE;
    }

}
