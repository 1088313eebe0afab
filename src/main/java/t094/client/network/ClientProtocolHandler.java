package t094.client.network;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import t094.client.model.Client;
import t094.client.model.User;
import t094.client.model.WrongMailOrPassException;
import t094.client.model.datatransfer.AccessibleFile;
import t094.client.model.datatransfer.ProvidedFile;
import t094.client.model.whiteboard.Whiteboard;
import t094.client.network.AsyncComm.NotRespondingException;
import t094.client.network.Comm.ProtocolErrorException;
import t094.client.properties.ClientProperties;
import t094.protocol.MsgTypes;
import t094.server.network.model.MessageLog;

/**
 * A class that organizes the communication with the server via <code>Comm</code>
 * by using a previously established connection. It is in charge of parsing the
 * data received from server into the right data types, taking parameters sent
 * by client and composing them into a valid message for communication to the server.
 */
public class ClientProtocolHandler {

    /**
     * Instance of <code>Comm</code> for sending messages via {@link Comm#prepareMsg(String, int)}.
     * @see Comm#getReference()
     */
    private Comm comm = Comm.getReference();

    /** Logger of the <code>ClientProtocolHandler</code> class */
    private static Logger logger = Logger.getLogger("ClientProtocolHandler");

    /** Classes that may appear in serialized log data received from the server */
    private static final ObjectInputFilter LOG_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.text.*;java.sql.*;java.awt.**;t094.**;!*");

    /**
     * Opens an object stream for log data that only resolves the classes used by logs.
     *
     * @param in - the serialized log data
     * @return the object stream
     * @throws IOException
     */
    private static ObjectInputStream openLogStream(ByteArrayInputStream in) throws IOException {
        // The filter is set before any readObject call, so every object in the stream is checked
        // against LOG_FILTER.
        ObjectInputStream ois = new ObjectInputStream(in);
        ois.setObjectInputFilter(LOG_FILTER);
        return ois;
    }

    /** A counter of ticket numbers for communication with the server */
    private int lastTicket = 0;

    /** The host name of the server */
    private String host;

    /** The port of the server */
    private int port;

    /**
     * Getting a Ticket number for communication with the server.
     *
     * @return <code>int</code> value as a ticket number
     */
    private synchronized int getTicket() {
        // Post-increment: the first ticket is 0. Each request takes its own number so AsyncComm
        // can match the response to it, also when an upload thread asks at the same time.
        return lastTicket++;
    }

    /**
     * Trying to establish a connection to the main server.
     *
     * @param host - Host name of the main server
     * @param port - Port of the main server
     * @return <code>true</code> if connected, <code>false</code> if failed
     */
    public boolean connect(String host, int port) {
        logger.info("try to connect to server");
        this.host = host;
        this.port = port;
        try {
            // 2048 is passed through to Comm.connect unchanged.
            comm.connect(this.host, this.port, 2048);
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logging out from the main server and closing the connection.
     */
    public void disconnect() {
        logger.info("try to disconnect from server");
        try {
            logOut();
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            e.printStackTrace();
        } finally {
            comm.closeConnection();
        }
    }

    /**
     * Registering a new user.
     *
     * @param mail - E-Mail address of the new user
     * @param nickname - Nickname chosen by the new user
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean register(String mail, String nickname) {
        logger.info("register a new user: " + mail + " " + nickname);
        byte[] dump = null;
        ByteBuffer buf = null;
        int ticket = getTicket();
        try {
            dump = mail.getBytes("UTF-8");
            comm.prepareMsg("REGIS", ticket);
            comm.getBuffer().putInt(dump.length).put(dump);
            dump = nickname.getBytes("UTF-8");
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            try {
                buf = AsyncComm.getReference().getResponse(ticket);
                // Status sits at offset 8, after the 4-byte total length and the 4-byte ticket.
                // Only 1 counts as success.
                int i = buf.getInt(8);
                if (i == 1) {
                    logger.info("Successfully registred to server.");
                    return true;
                } else {
                    logger.log(Level.WARNING, "Can't register to the server. ");
                    return false;
                }
            } catch (NotRespondingException e) {
                logger.log(Level.WARNING, "Server did not respond to the request!");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logging the user in for a server.
     *
     * @param eMail - E-Mail address of the user
     * @param password - Password of the user
     * @return the user IDs of the buddies, or <code>null</code> if failed
     * @throws WrongMailOrPassException
     */
    public int[] subscribe(String eMail, String password) throws WrongMailOrPassException {

        logger.info("subscribe a user: " + eMail);
        int ticket = getTicket(), i = 0, contentlength = 0;
        byte[] dump = null;
        byte[] charcontent = new byte[1024];
        ByteBuffer buf = null;
        int[] usrlist = null;

        try {
            dump = eMail.getBytes("UTF-8");
            comm.prepareMsg("SUBSC", ticket);
            comm.getBuffer().putInt(dump.length).put(dump);
            dump = password.getBytes("UTF-8");
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            try {
                buf = AsyncComm.getReference().getResponse(ticket);
                // check length
                buf.getInt();
                // check ticket
                buf.getInt();
                // check whether usr has right username and password
                contentlength = buf.getInt();
                // A content length of -1 is the server's sign for wrong mail or password, checked
                // before any bytes are copied.
                if (contentlength == -1) {
                    throw new WrongMailOrPassException();
                }
                // The nickname is copied into a 1024-byte array, so a length above 1024 throws
                // IndexOutOfBoundsException, which is not caught here.
                buf.get(charcontent, 0, contentlength);
                String myNick = new String(charcontent, 0, contentlength, "UTF-8");
                Client.getReference().setMyName(myNick);
                int listSize = buf.getInt();
                // A list size of 0 still yields a one-element array holding 0, so callers get a
                // non-null array for a user without buddies. -1 is treated like a failed login.
                if (listSize != 0) {
                    if (listSize != -1) {
                        // write usrlist
                        usrlist = new int[listSize];
                        for (i = 0; i < usrlist.length; i++) {
                            usrlist[i] = buf.getInt();
                        }
                        logger.info("Sucessfully subscribed.");
                        logger.info("Received the following uids\n: " + usrlist.toString());
                    } else {
                        throw new WrongMailOrPassException();
                    }
                } else {
                    usrlist = new int[1];
                    usrlist[0] = 0;
                }

            } catch (NotRespondingException e) {
                logger.log(Level.WARNING, "Unable to subscribe to server.");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null when the server does not respond or sending fails; a WrongMailOrPassException
        // is thrown instead of returning.
        return usrlist;
    }

    /**
     * Log out from a server without disconnecting.
     *
     * @throws ProtocolErrorException
     * @throws NotRespondingException
     */
    public void logOut() throws ProtocolErrorException, NotRespondingException {
        logger.info("logout the current user");
        int ticket = getTicket();
        comm.prepareMsg("LOGOF", ticket);
        try {
            comm.flushBuffer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Waits for the LOGOF reply so disconnect only closes the connection after the server
        // answered or timed out.
        AsyncComm.getReference().getResponse(ticket);

    }

    /**
     * Changing password of a current user.
     *
     * @param oldPW - Current password
     * @param newPW - New password
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean changePassword(String oldPW, String newPW) {
        logger.info("clientrequest to change the password");
        int ticket = getTicket();
        byte[] dump = null;
        ByteBuffer buf = null;

        try {
            dump = oldPW.getBytes("UTF-8");
            comm.prepareMsg("NEWPW", ticket);
            comm.getBuffer().putInt(dump.length).put(dump);
            dump = newPW.getBytes("UTF-8");
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            try {
                buf = AsyncComm.getReference().getResponse(ticket);
                int i = buf.getInt(8);
                if (i == 1) {
                    logger.info("password changed successfully");
                    return true;
                } else {
                    logger.info("unable to change password");
                    return false;
                }
            } catch (NotRespondingException e) {
                logger.log(Level.WARNING, "Unable to subscribe to server.");
                return false;
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requesting a new password via <code>email</code>.
     *
     * @param email - E-Mail address of the user
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean requestPassword(String email) {
        logger.info("request a new password");
        int ticket = getTicket();
        byte[] dump = null;
        ByteBuffer buf = null;
        int result = -1;
        try {
            dump = email.getBytes("UTF-8");
            comm.prepareMsg("GETPW", ticket);
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            // The response is read field by field: skip the length and ticket, then read the
            // status int.
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totalLength
            buf.getInt(); //ticketNumber
            result = buf.getInt();
            if (result == 1) {
                return true;
            } else {
                return false;
            }
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't send password - Server does not respond.");
            return false;
        }
    }

    /**
     * Getting the buddies of a user.
     *
     * @param buddies - UserIDs of the buddies
     * @return <code>User</code> array
     */
    public User[] getBuddies(int... buddies) {
        logger.info("get all userIds of the buddies of the current user");
        int ticket = getTicket(), buddy = 0, i = 0, contentlength = 0;
        User[] users = new User[buddies.length];
        ByteBuffer buf = null;
        User newUser = null;
        byte[] charcontent = new byte[1024];
        try {
            // All buddies are requested with the same ticket, one request and response at a time,
            // so each response must arrive before the next request goes out.
            for (int n : buddies){
                buddy = n;
                comm.prepareMsg("BUDDY", ticket).putInt(buddy);
                comm.flushBuffer();
                buf = AsyncComm.getReference().getResponse(ticket);
                buf.getInt();
                buf.getInt();

                // Field order per buddy: 1-byte status id, then group, nickname and status
                // message, each as an int length followed by UTF-8 bytes.
                byte statusID = buf.get();

                contentlength = buf.getInt();
                buf.get(charcontent, 0, contentlength);
                String group = new String(charcontent, 0, contentlength, "UTF-8");

                contentlength = buf.getInt();
                buf.get(charcontent, 0, contentlength);
                String nick = new String(charcontent, 0, contentlength, "UTF-8");

                contentlength = buf.getInt();
                buf.get(charcontent, 0, contentlength);
                String statusmsg = new String(charcontent, 0, contentlength, "UTF-8");

                newUser = new User(buddy, nick, group, statusID, statusmsg);
                logger.info("New user: " + newUser);
                users[i++] = newUser;
            }
            return users;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get Users - Server does not respond.");
            e.printStackTrace();
        }
        // After an error, the slots not yet filled stay null.
        return users;
    }

    /**
     * Changing the status of the user.
     *
     * @param message - New status message chosen by the user
     * @param status - New status ID the user wants to be distinguished by
     * @see Client
     */
    public void changeStatus(String message, int status) {
        logger.info("change the current status");
        int ticket = getTicket(), responseCode = -1;
        ByteBuffer buf = null;
        byte[] dump = null;
        try {
            dump = message.getBytes("UTF-8");
            comm.prepareMsg("CHSTA", ticket).putInt(status);
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totalLength
            buf.getInt(); //ticketNumber
            responseCode = buf.getInt();
            if (responseCode == 1) {
                logger.info("Status changed successfully");
            } else {
                logger.log(Level.WARNING, "Can't change the status.");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't change the status - Server does not respond.");
        }
    }

    /**
     * Getting the group IDs of the current user.
     *
     * @return <code>int</code> array
     */
    public int[] getGroupIDs() {
        logger.info("get the the groupIds of the current user");
        int ticket = getTicket(), i, length;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("GGRID", ticket);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            // The payload length is derived from the total length: a total of 20 gives (20 - 8) /
            // 4 = 3 group ids after the 8 header bytes.
            length = buf.getInt(0);
            length = (length - 8) / 4;
            int[] groups = new int[length];
            buf.getInt();
            buf.getInt();
            for (i = 0; i < length; i++) {
                groups[i] = buf.getInt();
            }
            return groups;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get group IDs - Server does not respond.");
            return null;
        }
    }

    /**
     * Getting the name of a buddy group for a given <code>groupId</code>.
     *
     * @param id - buddygroup ID
     * @return <code>String</code> value as a group name
     */
    public String getGroupName(int id) {
        logger.info("request groupname of id: " + id);
        int ticket = getTicket(), contentlength;
        ByteBuffer buf = null;
        byte[] charcontent = new byte[1024];
        try {
            comm.prepareMsg("GNAME", ticket).putInt(id);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //length
            buf.getInt(); //ticket
            contentlength = buf.getInt();
            buf.get(charcontent, 0, contentlength);
            String name = new String(charcontent, 0, contentlength, "UTF-8");
            return name;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get groupname - Server does not respond.");
            return null;
        }
    }

    /**
     * Creating a new buddy group.
     *
     * @param name - <code>String</code> value as group name
     * @return the ID of the new group, <code>0</code> if failed
     */
    public int createBuddygroup(String name) {
        logger.info("create a buddygroup");
        int ticket = getTicket(), groupId = 0;
        ByteBuffer buf = null;
        byte[] dump = null;
        try {
            dump = name.getBytes("UTF-8");
            comm.prepareMsg("ADDGR", ticket);
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totalLength
            buf.getInt(); //ticketNumber
            groupId = buf.getInt();
            // Only a positive id counts as a new group; 0 or a negative value is reported as
            // failure with 0.
            if (groupId > 0) {
                logger.info("New Group created: ID -->" + groupId);
                return groupId;
            } else {
                logger.log(Level.WARNING, "Can't create group.");
                return 0;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't create group - Server does not respond.");
            return 0;
        }
    }

    /**
     * Erasing a buddy group.
     *
     * @param id - buddy group ID
     * @return a <code>int</code> array including all the current users
     */
    public int[] eraseBuddyGroup(int id) {
        logger.info("erase a buddy");
        int ticket = getTicket(), i;
        ByteBuffer buf = null;
        int[] usrlist = null;

        try {
            comm.prepareMsg("DELGR", ticket).putInt(id);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            // total length
            int listSize = buf.getInt();
            // As in getGroupIDs, ids = (total length - 8) / 4; the total is read first and the
            // ticket skipped afterwards, so the ids start at offset 8.
            listSize = (listSize - 8) / 4;
            usrlist = new int[listSize];
            // ticket number
            buf.getInt();
            for (i = 0; i < usrlist.length; i++) {
                usrlist[i] = buf.getInt();
            }
            logger.info("Received the following uids\n: " + usrlist.toString());
            return usrlist;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't erase group - Server does not respond.");
            return null;
        }
    }

    /**
     * Renaming a buddy group.
     *
     * @param oldGid - buddy group ID
     * @param newName - new buddy group name
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean renameBuddygroup(int oldGid, String newName) {
        logger.info("rename a group");
        int ticket = getTicket(), responseCode = 0;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("RENGR", ticket).putInt(oldGid);
            byte[] dump = newName.getBytes("UTF-8");
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totallength
            buf.getInt(); //ticketnumber
            responseCode = buf.getInt();
            if (responseCode == 1) {
                logger.info("renamed group");
                return true;
            } else {
                logger.log(Level.WARNING, "Can't rename group.");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't rename group - Server does not respond.");
            return false;
        }
    }

    /**
     * Changing the group of a buddy.
     *
     * @param userId - UserID of the buddy
     * @param newGroup - ID of the new <code>BuddyGroup</code>
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean changeGroupOfBuddy(int userId, int newGroup) {
        logger.info("change group of buddy");
        int ticket = getTicket(), i;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("CHBGR", ticket).putInt(userId);
            comm.getBuffer().putInt(newGroup);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            i = buf.getInt(8);
            if (i == 1) {
                return true;
            } else {
                logger.info("group of buddy could not be changed");
                return false;
            }
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't change group of buddy - Server does not respond.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adding a new buddy.
     *
     * @param email - E-Mail address of the new buddy
     * @param gid - ID of the buddygroup
     * @return the new buddy, or <code>null</code> if failed
     */
    public User addBuddy(String email, int gid) {
        int ticket = getTicket(), uid = 0, contentlength = 0;
        ByteBuffer buf = null;
        User usr = null;
        byte[] charcontent = new byte[1024];
        try {
            byte[] dump = email.getBytes("UTF-8");
            comm.prepareMsg("ADDBU", ticket).putInt(gid);
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totallength
            buf.getInt(); //ticket

            uid = buf.getInt();
            // A uid of -1 means the buddy could not be added; otherwise the reply has the same
            // layout as a BUDDY reply.
            if (uid == -1) {
                return null;
            } else {

                byte statusID = buf.get();

                contentlength = buf.getInt();
                buf.get(charcontent, 0, contentlength);
                String group = new String(charcontent, 0, contentlength, "UTF-8");

                contentlength = buf.getInt();
                buf.get(charcontent, 0, contentlength);
                String nick = new String(charcontent, 0, contentlength, "UTF-8");

                contentlength = buf.getInt();
                buf.get(charcontent, 0, contentlength);
                String statusmsg = new String(charcontent, 0, contentlength, "UTF-8");

                usr = new User(uid, nick, group, statusID, statusmsg);
                logger.info("New user: " + usr);

                return usr;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return usr;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return usr;
        } catch (IOException e) {
            e.printStackTrace();
            return usr;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't add buddy - Server does not respond.");
            return usr;
        }
    }

    /**
     * Erasing a buddy for a given <code>userId</code>.
     *
     * @param userId - userId of the buddy
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean eraseBuddy(int userId) {
        logger.info("request UID: " + userId);
        int ticket = getTicket(), uid = 0;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("DELBU", ticket).putInt(userId);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); // total length
            buf.getInt(); // ticket numb
            uid = buf.getInt(); // deleted user
            // The reply carries the deleted uid; only -1 means failure.
            if (uid != -1) {
                return true;
            } else {
                logger.info("buddy was not erased");
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't erase buddy - Server does not respond.");
            return false;
        }
    }

    /**
     * Getting all Logs of a user.
     *
     * @param uidPartner - UserIDs of the chat partner
     * @return a list of Logs
     */
    public List<String> getLogs(int uidPartner, long timeFrom, long timeTo) {
        logger.info("request logs with user " + uidPartner);
        int ticket = getTicket(), contentlength = 0;
        ByteBuffer buf = null;
        byte[] charcontent;
        try {
            comm.prepareMsg("GLOGC", ticket).putInt(uidPartner).putLong(timeFrom).putLong(timeTo);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totallength
            buf.getInt(); //ticketnumber
            List<String> confLogs = null;
            contentlength = buf.getInt();
            // A content length of 0 or less returns null without reading. The payload is a
            // serialized list copied into an array of its length.
            if(contentlength > 0){
                try{
                    buf.get(charcontent = new byte[contentlength], 0, contentlength);
                    ByteArrayInputStream bais = null;
                    try{
                        bais = new ByteArrayInputStream(charcontent , 0 , contentlength);
                        ObjectInputStream ois = openLogStream(bais);
                        Object o = ois.readObject();
                        // Unchecked cast: element types are not checked here, only the classes
                        // allowed by LOG_FILTER can be resolved.
                        confLogs = (List<String>) o;
                    }  catch (IOException e) {
                    e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    }finally{
                        try {
                            bais.close();
                        } catch (Exception e) {
                        }
                    }
                }catch(Exception e){
                    logger.log(Level.WARNING, "too much conferences in log! " + e );
                }
            }

           return confLogs;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get logs - Server does not respond.");
        }
        return null;
    }

    /**
     * Getting list of messages in a log.
     *
     * @param uidPartner - UserIDs of the chat partner
     * @return a list of logged messages
     */
    public List<MessageLog> getLogsMessages(int uidPartner, long timeFrom, long timeTo, String conf) {
        logger.info("request messages from logs with user " + uidPartner);
        int ticket = getTicket(), contentlength = 0;
        ByteBuffer buf = null;
        byte[] charcontent;
        try {
            byte[] dump = conf.getBytes("UTF-8");
            comm.prepareMsg("GLOGM", ticket).putInt(uidPartner).putLong(timeFrom).putLong(timeTo);
            comm.getBuffer().putInt(dump.length).put(dump);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totallength
            buf.getInt(); //ticketnumber
            List<MessageLog> msgLogs = null;
            contentlength = buf.getInt();
            // Read as in getLogs, whatever the length of the serialized data.
            if(contentlength > 0){
                try{
                    buf.get(charcontent = new byte[contentlength], 0, contentlength);
                    ByteArrayInputStream bais = null;
                    try{
                        bais = new ByteArrayInputStream(charcontent , 0 , contentlength);
                        ObjectInputStream ois = openLogStream(bais);
                        Object o = ois.readObject();
                        msgLogs = (List<MessageLog>) o;
                    }  catch (IOException e) {
                    e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    }finally{
                        try {
                            bais.close();
                        } catch (Exception e) {
                        }
                    }
                }catch(Exception e){
                    logger.log(Level.WARNING, "too much messages in log! " + e );
                }
            }
            return msgLogs;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get logs - Server does not respond.");
        }
        return null;
    }

    /**
     * Opening a new chatroom.
     *
     * @param chatpartner - UserID of the chat partner
     * @return the <code>int</code> value chatID
     */
    public int openChatroom(int chatpartner) {
        logger.info("open a new chatroom");
        int ticket = getTicket(), roomId = -1;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("OPENC", ticket).putInt(chatpartner);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); //totallength
            buf.getInt(); //ticketnumber
            // A reply longer than the 8-byte header carries the room id; otherwise -1 is returned.
            if(buf.getInt(0) > 8){
                roomId = buf.getInt();
            }else{
                logger.log(Level.WARNING, "Can't open new chat.");
            }
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't open new chat - Server does not respond.");
        }
        return roomId;
    }

    /**
     * Sending a message (in a chatroom).
     *
     * @param roomId - ID of the chat room
     * @param color - RGB color object
     * @param font - font object
     * @param message - message text that has been send
     */
    public void sendMessage(int roomId, Color color, Font font, String message) {
        logger.info("send a message to chat " + roomId);
        int ticket = getTicket(), contentlength = 0;
        ByteBuffer buf = null;

        // The font is sent as Java-serialized bytes, prefixed with their length, between the RGB
        // ints and the UTF-8 text.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream oout = null;
        try{
            byte[] msg = message.getBytes("UTF-8");

            oout = new ObjectOutputStream(byteOut);
            oout.writeObject(font);
            oout.flush();
            byte[] data = byteOut.toByteArray();

            comm.prepareMsg("TEXTM", ticket);
            comm.getBuffer().putInt(roomId)
                    .putInt(color.getRed())
                    .putInt(color.getGreen())
                    .putInt(color.getBlue())
                    .putInt(data.length)
                    .put(data)
                    .putInt(msg.length)
                    .put(msg);

            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            // A total length of 8 is a bare header and means success; anything longer is read as
            // an error reply.
            contentlength = buf.getInt();

            if (contentlength > 8) {
                logger.log(Level.WARNING, "Can't send message");
            }
        }catch (ProtocolErrorException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't send message - Server does not respond.");
        } finally{
            try {
                // oout is null if getBytes or the ObjectOutputStream constructor throws, and the
                // resulting NullPointerException is not caught here.
                oout.close();
                byteOut.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Adding a buddy to a chatroom.
     *
     * @param roomId - ID of the chat room
     * @param userId - UserID of the buddy
     */
    public boolean addUserToChat(int roomId, int userId) {
        logger.info("add buddy to chat " + roomId);
        int ticket = getTicket(), response = -1;
        ByteBuffer buf = null;

        try {
            comm.prepareMsg("ADDBC", ticket);
            comm.getBuffer().putInt(roomId).putInt(userId);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            response = buf.getInt(8);
            // Any non-negative value at offset 8 counts as success; send or timeout errors return
            // false.
            if (response >= 0) {
                return true;
            } else {
                logger.log(Level.WARNING, "Can't add user to chat");
                return false;
            }
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't add user to chat - Server does not respond.");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaving a chatroom.
     *
     * @param roomId - ID of the chat room
     */
    public boolean leaveChat(int roomId) {
        int ticket = getTicket(), contentlength;
        try {
            comm.prepareMsg("LEFTC", ticket);
            comm.getBuffer().putInt(roomId);
            comm.flushBuffer();
            ByteBuffer buf = AsyncComm.getReference().getResponse(ticket);
            contentlength = buf.getInt(8);
            // A non-negative reply is success, as in addUserToChat; errors return true, since the
            // room is left locally anyway.
            if (contentlength >= 0) {
                return true;
            } else {
                logger.log(Level.WARNING, "Can't leave chat");
                return false;
            }
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't leave chat - Server does not respond.");
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Opening a separate connection to the server for the whiteboard of a chat room.
     *
     * @param roomId - ID of the chat room
     * @return the <code>Whiteboard</code>, or <code>null</code> if the server refused
     */
    public Whiteboard initiateWhiteboard(int roomId) {
        logger.info("Requesting new Whiteboard for Room: " + roomId);
        SocketChannel sc = null;
        ByteBuffer buf = null;
        Whiteboard wb = null;
        try {
            // host and port are the values stored by the last connect call; before any connect
            // they are null and 0.
            sc = SocketChannel.open(new InetSocketAddress(host, port));
            sc.configureBlocking(false);
            buf = ByteBuffer.allocate(17);
            // Request header: 17 is the total message length (4 length + 4 ticket + 5 type bytes +
            // 4 room id); the ticket slot is 0 because this socket is separate from the ticketed
            // Comm connection.
            buf.putInt(17).putInt(0).put(MsgTypes.GETWB.getBytes()).putInt(roomId);
            buf.flip();
            int remaining = 17;
            int transmitted;
            // A non-blocking write may send only part of the buffer, so this loops until all 17
            // bytes are counted as sent.
            while ((transmitted = sc.write(buf)) != -1) {
                if ((remaining -= transmitted) <= 0) {
                    break;
                }
            }
            buf.clear();
            remaining = 12;
            transmitted = 0;
            // Reads until at least 12 bytes (length, ticket and a 4-byte answer) have arrived or
            // the channel reaches end of stream. On a non-blocking channel a read can return 0, so
            // this may spin until data arrives.
            while ((transmitted = sc.read(buf)) >= 0) {
                if ((remaining -= transmitted) <= 0) {
                    break;
                }
            }
            // Fewer than 12 bytes means no usable answer; the board is treated as refused and the
            // channel is closed.
            if (buf.position() >= 12) {
                buf.flip();
                buf.getInt();
                buf.getInt();
                byte[] answer = new byte[4];
                buf.get(answer);
                if (answer[0] == 70 && answer[1] == 73 && answer[2] == 78 && answer[3] == 69) {
                    wb = new Whiteboard(sc);
                }
            }
            // Only a refused or short answer closes the channel here. On success the open channel
            // is handed to the Whiteboard.
            if (wb == null) {
                logger.warning("Failed to open Whiteboard for RoomID: " + roomId);
                sc.close();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // no Whiteboard took the channel
            try {
                if (sc != null) {
                    sc.close();
                }
            } catch (IOException ex) {
            }
        }
        return wb;
    }

    /**
     * Sending data from the client to a buddy
     *
     * @param userId - UserID of the buddy that gets data
     * @param file - File that has to be send
     */
    public P2PTransfer sendFileToUser(int userId, File file) throws IOException {
        int ticket = getTicket(), port, contentlength;
        ByteBuffer buf = null;
        P2PTransfer out = null;
        String dstpeer = null;
        byte[] filename = file.getName().getBytes("UTF-8");
        try {

            comm.prepareMsg("REQSD", ticket).putInt(userId).putLong(file.length()).putInt(filename.length).put(filename);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            // A reply longer than the header carries the peer's port, then the peer address as a
            // length-prefixed string.
            if(buf.getInt() > 8){
                buf.getInt();
                port = buf.getInt();
                contentlength = buf.getInt();
                byte[] content = new byte[contentlength];
                buf.get(content);
                // Decoded with the platform default charset, unlike the UTF-8 used elsewhere.
                dstpeer = new String(content, 0, contentlength);
                out = new P2PTransfer(file, dstpeer, port);
            } else{
                    logger.info("Can't send file to user.");
                }
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't send file to user - Server does not respond.");
        }
        return out;
    }

    /**
     * Receive data from a buddy
     *
     * @return a <code>File</code>
     */
    public File receiveData() {
        return null;
    }

    /**
     * Upload a file to the server database.
     *
     * @param file - File that will be sent.
     * @param permittedUserIDs - userIDs of buddies that will have access permissions
     *
     * @return an <code>UploadProgress</code> object where progess and size valued will be published
     */
    public UploadProgress uploadData(File file, int... permittedUserIDs) {
        return new UploadProgress(file, permittedUserIDs);
    }

    /**
     * Getting all accessible files of the current user.
     *
     * @return a list of all accessible files
     */
    public List<AccessibleFile> getPermittedFiles() {
        logger.info("get accessible files");
        List<AccessibleFile> files = new ArrayList<AccessibleFile>();
        int ticket = getTicket(), i;
        ByteBuffer buf = null;
        byte[] charcontent = new byte[1024];


        try {
            comm.prepareMsg("PERFI", ticket);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt();
            buf.getInt();
            int length = buf.getInt();
            // Each entry: file id, 8-byte size, owner id, owner name and file name as
            // length-prefixed UTF-8. Names are limited to 1024 bytes by charcontent.
            if (length > 0) {
                for (i = 0; i < length; i++) {
                    int fileId = buf.getInt();
                    long size = buf.getLong();
                    int ownerId = buf.getInt();
                    int contentlength = buf.getInt();
                    buf.get(charcontent, 0, contentlength);
                    String owner = new String(charcontent, 0, contentlength, "UTF-8");
                    charcontent = new byte[1024];
                    contentlength = buf.getInt();
                    buf.get(charcontent, 0, contentlength);
                    String name = new String(charcontent, 0, contentlength, "UTF-8");
                    charcontent = new byte[1024];
                    files.add(new AccessibleFile(ownerId, fileId, name, owner, size));
                }
                return files;
            } else {
                logger.info("No permitted files available");
                return files;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get AccessibleFiles - Server does not respond.");
        }
        // On errors the files parsed so far are returned, never null.
        return files;
    }

    /**
     * Getting all uploaded files of the current user.
     *
     * @return a list of all uploaded files
     */
    public List<ProvidedFile> getUploadedFiles() {
        logger.info("get provided files");
        List<ProvidedFile> files = new ArrayList<ProvidedFile>();
        int ticket = getTicket(), i, j;
        ByteBuffer buf = null;
        byte[] charcontent = new byte[1024];


        try {
            comm.prepareMsg("UPLFI", ticket);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt();
            buf.getInt();
            int length = buf.getInt();
            // Each entry: file id, a count of permitted users each with uid and name, then the
            // 8-byte size and the file name.
            if (length > 0) {
                for (i = 0; i < length; i++) {
                    int fileId = buf.getInt();
                    int uidlength = buf.getInt();
                    int[] users = new int[uidlength];
                    String[] usernames = new String[uidlength];
                    for (j = 0; j < uidlength; j++) {
                        int uid = buf.getInt();
                        users[j] = uid;
                        int contentlength = buf.getInt();
                        buf.get(charcontent, 0, contentlength);
                        String uname = new String(charcontent, 0, contentlength, "UTF-8");
                        charcontent = new byte[1024];
                        usernames[j] = uname;
                    }
                    long size = buf.getLong();
                    int contentlength = buf.getInt();
                    buf.get(charcontent, 0, contentlength);
                    String name = new String(charcontent, 0, contentlength, "UTF-8");
                    charcontent = new byte[1024];
                    files.add(new ProvidedFile(name, fileId, size, users, usernames));
                }
                return files;
            } else {
                logger.info("No permitted files available");
                return files;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't get permitted files - Server does not respond.");
        }
        return files;
    }

    /**
     * Downloading a file from the server.
     *
     * @param userId - UserID of the owner
     * @param fileId - ID of the file
     *
     * @return a <code>File</code>
     */
    public File downloadData(int userId, int fileId) {
        logger.info("download file " + fileId + " of user " + userId);
        // Its own connection, as for the whiteboard: the request header carries 0x80000000
        // instead of a ticket; the answer is the file name, its size (-1 refuses) and the bytes.
        try (Socket sock = new Socket(host, port)) {
            DataOutputStream out = new DataOutputStream(sock.getOutputStream());
            out.writeInt(21);
            out.writeInt(0x80000000);
            out.write(MsgTypes.DATAD.getBytes("UTF-8"));
            out.writeInt(userId);
            out.writeInt(fileId);
            out.flush();
            DataInputStream in = new DataInputStream(sock.getInputStream());
            byte[] name = new byte[in.readInt()];
            in.readFully(name);
            long size = in.readLong();
            if (size < 0) {
                logger.info("Server refused download.");
                return null;
            }
            File file = new File(Files.createTempDirectory("thwc").toFile(), new File(new String(name, "UTF-8")).getName());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] chunk = new byte[8192];
                for (long left = size; left > 0; ) {
                    int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
                    if (n == -1) {
                        throw new IOException("download ended short");
                    }
                    fos.write(chunk, 0, n);
                    left -= n;
                }
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Setting the read permission for a file.
     *
     * @param fileId - ID of the file
     * @param userIds - UserID of the buddies that get access to the file
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean setPermission(int fileId, int... userIds) {
        logger.info("set Permission for a File");
        int ticket = getTicket(), length = userIds.length, i, response;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("SETPE", ticket).putInt(fileId);
            // The id count precedes the ids so the server knows how many ints follow; an empty
            // array sends count 0.
            comm.getBuffer().putInt(length);
            for (i = 0; i < length; i++) {
                comm.getBuffer().putInt(userIds[i]);
            }
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            response = buf.getInt(8);
            // Only -1 at offset 8 counts as failure.
            if (response == -1) {
                logger.log(Level.WARNING, "can't set permissions");
                return false;
            } else {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't set permissions - Server does not respond.");
            return false;
        }
    }

    /**
     * Erasing a file from the server for a given <code>fileId</code>.
     *
     * @param fileId - ID of the file
     * @return <code>true</code> if successful, <code>false</code> if failed
     */
    public boolean deleteData(int fileId) {
        logger.info("request fileId: " + fileId);
        int ticket = getTicket(), fid = 0;
        ByteBuffer buf = null;
        try {
            comm.prepareMsg("DELFI", ticket).putInt(fileId);
            comm.flushBuffer();
            buf = AsyncComm.getReference().getResponse(ticket);
            buf.getInt(); // total length
            buf.getInt(); // ticket numb
            fid = buf.getInt(); // deleted file
            // The reply carries the deleted file id; only -1 means failure.
            if (fid != -1) {
                return true;
            } else {
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (ProtocolErrorException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (NotRespondingException e) {
            logger.log(Level.WARNING, "Can't erase file - Server does not respond.");
            return false;
        }
    }

    /**
     * Runs one upload on its own socket and reports progress to observers. Observers get the
     * transmitted byte count after each chunk and a final notification with no argument when the
     * run ends, whatever the outcome.
     */
    public class UploadProgress extends Observable implements Runnable {

        private final byte[] TYPECODE = MsgTypes.DATAU.getBytes();
        private final File FILE;
        private final int[] PERMIUIDS;
        private volatile boolean isRunning = false, abort = false, success = false;
        private long progress = 0;

        /**
         *
         * @param file A <code>File</code> that is to be send.
         * @param permittedUsers An <code>int[]</code> of userIDs that will have permission to read the file.
         */
        private UploadProgress(File file, int... permittedUsers) {
            this.FILE = file;
            this.PERMIUIDS = permittedUsers;
        }

        public long getProgress() {
            return progress;
        }

        public long getSize() {
            return FILE.length();
        }

        public void abort() {
            abort = true;
        }

        public boolean wasSuccessful() {
            return success;
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public void run() {
            isRunning = true;
            Logger logger = Logger.getLogger("Filetransfer of " + FILE.getName() + " Object: " + this.toString());
            int ticket = getTicket();
            SocketChannel sc = null;
            try {
                // The data socket goes to the host and port from the client properties, not to the
                // address given to connect.
                String host = ClientProperties.getProperties().getProperty("host0");
                int port = Integer.parseInt(ClientProperties.getProperties().getProperty("port0"));
                Comm.getReference().prepareMsg("ADDFI", ticket);
                ByteBuffer buf = Comm.getReference().getBuffer();
                buf.putLong(FILE.length());
                String filename = FILE.getName();
                byte[] temp = filename.getBytes("UTF-8");
                buf.putInt(temp.length).put(temp);
                buf.putInt(PERMIUIDS.length);
                for (int uid : PERMIUIDS) {
                    buf.putInt(uid);
                }
                Comm.getReference().flushBuffer();
                buf = AsyncComm.getReference().getResponse(ticket);
                // The ADDFI reply is accepted only when its total length is exactly 16: 4 bytes
                // length, 4 bytes ticket and an 8-byte passphrase read at offset 8. Any other
                // length counts as a refusal and success stays false.
                if (buf.getInt(0) == 16) {
                    // Falls back to 1024 bytes when the property is missing or not a number.
                    int buffersize = 1024;
                    try {
                        buffersize = Integer.parseInt(ClientProperties.getProperties().getProperty("transferbuffersize"));
                    } catch (Exception ex) {
                    }
                    long passphrase = buf.getLong(8);
                    sc = SocketChannel.open(new InetSocketAddress(host, port));
                    sc.configureBlocking(true);
                    buf = ByteBuffer.allocate(buffersize);
                    // Handshake header for the upload socket: 29 is the total length (4+4+5+8+8
                    // bytes), the ticket slot carries 0x80000000 instead of a ticket number, then
                    // the type code, the passphrase from the ADDFI reply and the file size.
                    buf.putInt(29).putInt(0x80000000).put(TYPECODE).putLong(passphrase).putLong(FILE.length());
                    buf.flip();
                    sc.write(buf);
                    // Only the 4-byte answer is read here; for an empty file the final answer can
                    // follow at once and is read after the transfer loop.
                    buf.clear().limit(4);
                    sc.read(buf);
                    buf.flip();
                    byte[] answer = new byte[4];
                    buf.get(answer);
                    // Compares the raw bytes, decoded with the default charset, against the
                    // 4-letter answers; a HALT here means no data is sent.
                    if ("FINE".equals(new String(answer))) {
                        logger.info("Server permits transmission.");
                        sc.configureBlocking(false);
                        FileInputStream fis = null;
                        FileChannel fc = null;
                        try {
                            fis = new FileInputStream(FILE);
                            fc = fis.getChannel();
                            long bytesTransmitted = 0;
                            buf.clear();
                            System.out.println("Entering transfer loop.");
                            // Reads file data into buf, writes what the non-blocking channel
                            // accepts and compacts, so bytes not yet written stay at the front for
                            // the next pass. Progress counts bytes actually written, not bytes
                            // read.
                            while (!abort && fc.read(buf) != -1) {
                                buf.flip();
                                bytesTransmitted += sc.write(buf);
                                buf.compact();
                                progress = bytesTransmitted;
                                setChanged();
                                notifyObservers(bytesTransmitted);
                                System.out.println("FileTransfer (loop): " + bytesTransmitted + " of " + FILE.length() + " bytes transmitted");
                            }
                            // Switches back to blocking so the final status read waits for the
                            // server's answer after the last chunk.
                            sc.configureBlocking(true);
                            // Bytes that the last non-blocking write left in buf are sent first.
                            buf.flip();
                            while (buf.hasRemaining()) {
                                bytesTransmitted += sc.write(buf);
                            }
                            progress = bytesTransmitted;
                            buf.clear();
                            sc.read(buf);
                            buf.flip();
                            buf.get(answer);
                        } finally {
                            try {
                                fc.close();
                                fis.close();
                            } catch (Exception ex) {
                            }
                        }
                        // If the final answer is neither of the two known words, success stays
                        // false; the channel is closed in the finally block below.
                        if ("FINE".equals(new String(answer))) {
                            logger.info("Upload was successful.");
                            success = true;
                            try {
                                sc.close();
                            } catch (IOException ex) {
                            }
                        } else if ("HALT".equals(new String(answer))) {
                            logger.info("Upload was not successful.");
                            success = false;
                            try {
                                sc.close();
                            } catch (IOException ex) {
                            }
                        }
                    } else if ("HALT".equals(new String(answer))) {
                        logger.info("Server refused upload.");
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (ProtocolErrorException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NotRespondingException e) {
                e.printStackTrace();
            } finally {
                // Reset in finally so isRunning is false after any exception; success stays false
                // unless the server confirmed the upload. The upload channel is closed on every way
                // out.
                isRunning = false;
                try {
                    if (sc != null) {
                        sc.close();
                    }
                } catch (IOException ex) {
                }
            }
            setChanged();
            notifyObservers();
        }
    }
}
