package t094.server.network.model.whiteboard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.Observable;

/**
 * A figure on the whiteboard, sent whole between the boards of a chat room. It draws itself in its
 * own colour and pen size; every change of its end point is announced to its observers, so a board
 * that shows it redraws it. The stroke is built when drawing, since a Stroke does not serialize.
 */
public abstract class Shape extends Observable implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private boolean finished;
	protected Color color;
	protected int size;
	protected int x, y;
	protected int endX, endY;

	protected Shape(Color color, int size, int x, int y) {
		this.color = color;
		this.size = size;
		this.x = x;
		this.y = y;
		this.endX = x;
		this.endY = y;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public boolean hasFinished() {
		return finished;
	}

	public void setFinished() {
		finished = true;
	}

	public void setEndPoint(int x, int y) {
		endX = x;
		endY = y;
		announce();
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}

	/**
	 * Tells the observers that this shape has changed.
	 */
	public void announce() {
		setChanged();
		notifyObservers();
	}

	public void draw(Graphics2D g) {
		g.setColor(color);
		g.setStroke(new BasicStroke(size, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		paint(g);
	}

	protected abstract void paint(Graphics2D g);
}
