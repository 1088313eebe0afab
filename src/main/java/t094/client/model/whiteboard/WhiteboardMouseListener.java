/*
 * Turns mouse presses and releases on the whiteboard into Whiteboard calls. A press records the
 * clamped start point and, for the font tool, opens the font dialog there. A release records the
 * end point, commits the shape through drawAfter, and clears lastpoint so the next freehand stroke
 * starts fresh.
 */
package t094.client.model.whiteboard;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import t094.client.gui.dialog.WhiteboardFontDialog;
import t094.client.gui.frame.WhiteboardFrame;

/**
 * MouseAdapter fuer das Whiteboard.
 */
public class WhiteboardMouseListener extends MouseAdapter {

	private WhiteboardFrame wbf;
	private Whiteboard wb;
	
	public WhiteboardMouseListener(Whiteboard wb, WhiteboardFrame wbf) {
		this.wbf = wbf;
		this.wb = wb;
	}
	
	@Override
	public void mouseReleased(MouseEvent event) {
		// This must come before drawAfter, which reads endPos.
		wb.setEndPos(new Point(event.getX(), event.getY()));
		wb.drawAfter();
		// Without this reset, the next freehand or eraser stroke would begin with a segment from
		// the previous stroke's end point.
		wb.setLastpoint(null);
	}
	
	@Override
	public void mousePressed(MouseEvent event) {
		wb.setStartPos(new Point(event.getX(), event.getY()));
		if (wb.getTool() == WhiteboardTools.TOOL_FONT) {
			WhiteboardFontDialog wbfd = wbf.getFontDialog();
			// setStartPos clamps the Point in place, so the dialog gets coordinates inside the
			// board.
			wbfd.setPosition(wb.getStartPos());
			wbfd.setVisible(true);
		}
	}
}
