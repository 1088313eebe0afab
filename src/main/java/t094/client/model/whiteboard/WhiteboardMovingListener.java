/*
 * Mouse-drag listener for the whiteboard: each drag event sets the whiteboard's end position to
 * the pointer coordinates and asks it to draw at once, so the current shape follows the mouse.
 */
package t094.client.model.whiteboard;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import t094.client.gui.frame.WhiteboardFrame;

/**
 * Wird zum Aufzeichenen der Form verwendet
 */
public class WhiteboardMovingListener extends MouseMotionAdapter {
	WhiteboardFrame wbf;
	Whiteboard wb;
	WhiteboardMouseListener wbml;
	
	public WhiteboardMovingListener(Whiteboard wb, WhiteboardFrame wbf) {
		this.wbf = wbf;
		this.wb = wb;
		this.wbml = this.wbf.getMouseListener();
	}
	
	@Override
	public void mouseDragged(MouseEvent event) {
		wb.setEndPos(new Point(event.getX(),event.getY()));
		wb.drawNow();
	}
}
