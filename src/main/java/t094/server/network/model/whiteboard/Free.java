/*
 * Records a free-hand stroke as a growing list of points, beginning with the start point, and
 * paints it as connected line segments.
 */
package t094.server.network.model.whiteboard;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand stroke: each end point set is one more point of the path.
 */
public class Free extends Shape {

	private static final long serialVersionUID = 1L;

	private List<Point> points = new ArrayList<Point>();

	public Free(Color color, int size, int x, int y) {
		super(color, size, x, y);
		points.add(new Point(x, y));
	}

	@Override
	public void setEndPoint(int x, int y) {
		// The point is stored before super announces the change, so observers redraw with the new
		// point already in place.
		points.add(new Point(x, y));
		super.setEndPoint(x, y);
	}

	@Override
	protected void paint(Graphics2D g) {
		Point last = points.get(0);
		for (Point p : points) {
			g.drawLine(last.x, last.y, p.x, p.y);
			last = p;
		}
	}
}
