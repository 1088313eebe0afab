/*
 * Holds the int codes 1 to 8 that identify the whiteboard drawing tools; the final class carries
 * only these constants.
 */
package t094.client.model.whiteboard;

/**
 * Verwaltet die Tools
 * 
 */
public final class WhiteboardTools {
	public static final int TOOL_FREEHAND = 0x01;
	public static final int TOOL_OVAL_FILLED = 0x02;
	public static final int TOOL_RECTANGLE_FILLED = 0x03;
	public static final int TOOL_OVAL = 0x04;
	public static final int TOOL_RECTANGLE = 0x05;
	public static final int TOOL_LINE = 0x06;
	public static final int TOOL_FONT = 0x07;
	public static final int TOOL_ERASER = 0x08;
}
