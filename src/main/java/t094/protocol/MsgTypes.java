package t094.protocol;

/**
 * Message type codes are all five characters and each value equals its constant name, so a code
 * received on the wire can be matched with equals against these constants.
 */
public final class MsgTypes {

	/** Login Messages: */
	public final static String REGIS = "REGIS"; // Registration
	public final static String SUBSC = "SUBSC"; // submit screenname/password on login
	public static final String LOGOF = "LOGOF"; // logoff

	/** Receive Information */
	public static final String BUDDY = "BUDDY"; // my buddylist
	public static final String OPENC = "OPENC"; // my open conferences
	public static final String ADDBC = "ADDBC"; // my blocked buddies
	public static final String LEFTC = "LEFTC"; // conferences I left

	/** Group/Block Messages: */
	public static final String ADDGR = "ADDGR";
	public static final String DELGR = "DELGR";
	public static final String RENGR = "RENGR";
	public static final String GGRID = "GGRID";
	public static final String GNAME = "GNAME";
	public static final String CHSTA = "CHSTA";

	/** Profile Messages: */
	public static final String NEWPW = "NEWPW";
	public static final String PERFI = "PERFI";
	public static final String UPLFI = "UPLFI";
	public static final String DELFI = "DELFI";
	public static final String ADDFI = "ADDFI";
	public static final String SETPE = "SETPE";

	/** Buddy Messages: */
	public static final String ADDBU = "ADDBU"; // Request adding a buddy
	public static final String DELBU = "DELBU"; // Request deleting a buddy
	public static final String CHBGR = "CHBGR"; // Move a buddy to another group
	public static final String GETPW = "GETPW";

	/**
	 * REQSD and TEXTM sit outside any labelled group.
	 */
	public static final String REQSD = "REQSD";
	public static final String TEXTM = "TEXTM";

	/** Chat Messages: */
	public static final String GLOGC = "GLOGC";
	public static final String GLOGM = "GLOGM";
	public static final String SENDM = "SENDM";
	public static final String WBDRW = "WBDRW";
	public static final String COREQ = "COREQ";
	public static final String NEWST = "NEWST";
	public static final String SDREQ = "SDREQ";
	public static final String GETWB = "GETWB";
	public static final String DATAU = "DATAU";
	public static final String DATAD = "DATAD";
}
