/*
 * Whiteboard shape that paints a text string in its own font at the shape's end point. The
 * constructor hands the colour, a size of 1 and the given x and y to Shape.
 */
package t094.server.network.model.whiteboard;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Text drawn in its font at the end point.
 */
public class Writing extends Shape {

	private static final long serialVersionUID = 1L;

	private Font font;
	private String text;

	public Writing(Color color, Font font, int x, int y, String text) {
		super(color, 1, x, y);
		this.font = font;
		this.text = text;
	}

	@Override
	protected void paint(Graphics2D g) {
		g.setFont(font);
		g.drawString(text, endX, endY);
	}
}
