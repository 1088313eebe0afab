package t094.server.network.model.whiteboard;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Rectangle; its end point is the width and height relative to the start, either may be negative.
 */
public class Rect extends Shape {

	private static final long serialVersionUID = 1L;

	private boolean filled;

	public Rect(Color color, int size, int x, int y, boolean filled) {
		super(color, size, x, y);
		this.filled = filled;
		endX = 0;
		endY = 0;
	}

	@Override
	protected void paint(Graphics2D g) {
		int left = Math.min(x, x + endX), top = Math.min(y, y + endY);
		if (filled)
			g.fillRect(left, top, Math.abs(endX), Math.abs(endY));
		else
			g.drawRect(left, top, Math.abs(endX), Math.abs(endY));
	}
}
