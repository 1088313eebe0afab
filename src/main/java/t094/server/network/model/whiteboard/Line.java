package t094.server.network.model.whiteboard;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Straight line from the start to the absolute end point.
 */
public class Line extends Shape {

	private static final long serialVersionUID = 1L;

	public Line(Color color, int size, int x, int y) {
		super(color, size, x, y);
	}

	@Override
	protected void paint(Graphics2D g) {
		g.drawLine(x, y, endX, endY);
	}
}
