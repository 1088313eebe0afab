package t094.client.model.whiteboard;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import t094.client.network.WhiteBoardNetworking;
import t094.server.network.model.whiteboard.Free;
import t094.server.network.model.whiteboard.Line;
import t094.server.network.model.whiteboard.Oval;
import t094.server.network.model.whiteboard.Rect;
import t094.server.network.model.whiteboard.Shape;
import t094.server.network.model.whiteboard.Writing;

/**
 * Two layers: image holds committed drawing and image_tmp the unfinished preview. Every local
 * shape is sent through wbnet. Shapes from other users arrive in update(Observable, Object).
 */
public class Whiteboard extends Canvas implements Observer
{

	private static final long serialVersionUID = 1L;

	private static final boolean ANTIALIASING_ACTIVE = true;
	private static final Color WHITEBOARD_BACKGROUND = Color.white;

	/**
	 * Both layers use this size, and points are clamped to it.
	 */
	public static final Dimension WHITEBOARD_SIZE = new Dimension(500, 500);

	private static Logger logger = Logger.getLogger("Whiteboard");

	private WhiteBoardNetworking wbnet;

	private BufferedImage image; // Das eigentliche Whiteboard-Bild
	private BufferedImage image_tmp; // Alles, was schon auf das Whiteboard
										// gezeichnet werden soll, aber noch
										// nicht fertig ist, wird auf diesem BufferedImage gezeichnet.
										// Somit kann die
										// "Zeichne-temporaere-Objekte" auf diesem
										// Image gemacht werden und das Whiteboard wird dennoch korrekt
										// aktualisiert.

	private Point lastpoint; // Der letzte Punkt bei der Freihand-Zeichnung.

	private Point startPos, endPos; // Start- und Endpunkt der Zeichnung (aktuelles
								// Objekt)

	// Tools: 1 Freihand, 2 Oval gefuellt, 3 Rechteck gefuellt, 4 Oval,
	// 5 Rechteck, 6 Linie, 7 Text, 8 Radiergummi
	private int tool, size; // Das aktuelle Tool und die aktuell ausgewaehlte
							// Groesse

	private Color color; // Die aktuelle Farbe

	private String text; // Text, der mit dem Text-Tool auf das Whiteboard gezeichnet wird.
	private Font font; // Font fuer den Text.

	private Shape now; // Das zurzeit zu zeichnende Shape. Dieses wird entweder temporaer
	// auf image_tmp gezeichnet oder, wenn es fertig ist, auf das Whiteboard.

	/**
	 * Konstruktor. Erzeugt Whiteboard in Standardgroesse und startet die Netzwerkanbindung
	 * in einem eigenen Thread.
	 */
	public Whiteboard(SocketChannel sc)
	{
		wbnet = new WhiteBoardNetworking(sc, this);
		new Thread(wbnet).start();
		this.setBackground(WHITEBOARD_BACKGROUND);

		tool = WhiteboardTools.TOOL_FREEHAND;
		size = 1;
		color = Color.black;

		// Both fields refer to one image until clearImageTmp first gives image_tmp its own. Until
		// then, preview drawing lands on the committed image.
		image = image_tmp = new BufferedImage(WHITEBOARD_SIZE.width, WHITEBOARD_SIZE.height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Wird im Paint-Event vom AWT aufgerufen. Das Komplette Whiteboard wird mithilfe des BufferedImages
	 * gerendert bzw. neu gesetzt.
	 */
	@Override
	public void paint(Graphics g)
	{
		// BufferedImage hinzuzeichnen
		Graphics2D g2d = (Graphics2D) g;
		// The preview must be drawn after the committed image so it lies on top.
		g2d.drawImage(image, 0, 0, null);
		g2d.drawImage(image_tmp, 0, 0, null);
		// Disposes the Graphics it was given. update passes its own buffer Graphics.
		g2d.dispose();
	}

	/**
	 * Zeichnet das aktuelle, noch nicht fertige Shape, solange die Zeichnung noch laeuft.
	 */
	public void drawNow()
	{
		// The text tool has no preview here, and unknown tool numbers draw nothing.
		switch (tool)
		{
		case WhiteboardTools.TOOL_FREEHAND:
			drawFree(endPos, false);
			break;
		case WhiteboardTools.TOOL_OVAL_FILLED:
		case WhiteboardTools.TOOL_RECTANGLE_FILLED:
		case WhiteboardTools.TOOL_OVAL:
		case WhiteboardTools.TOOL_RECTANGLE:
		case WhiteboardTools.TOOL_LINE:
			drawTempShape(startPos, endPos);
			break;
		case WhiteboardTools.TOOL_ERASER:
			drawEraser(endPos, false);
			break;
		}
	}

	/**
	 * Zeichnet das finale Shape auf das Whiteboard, nachdem der Button losgelassen wurde.
	 */
	public void drawAfter()
	{
		switch (tool)
		{
		case WhiteboardTools.TOOL_FREEHAND:
			drawFree(endPos, true);
			break;
		case WhiteboardTools.TOOL_OVAL_FILLED:
			drawOval(startPos, endPos, true, true);
			break;
		case WhiteboardTools.TOOL_RECTANGLE_FILLED:
			drawRect(startPos, endPos, true, true);
			break;
		case WhiteboardTools.TOOL_OVAL:
			drawOval(startPos, endPos, false, true);
			break;
		case WhiteboardTools.TOOL_RECTANGLE:
			drawRect(startPos, endPos, false, true);
			break;
		case WhiteboardTools.TOOL_LINE:
			drawLine(startPos, endPos, true);
			break;
		case WhiteboardTools.TOOL_ERASER:
			drawEraser(endPos, true);
			break;
		}
		// Clearing now makes the next stroke create a new shape with a new ID.
		now = null;
	}

	/**
	 * Discards the preview layer first, so committing a shape also removes its preview.
	 */
	private Graphics2D getGraphic()
	{
		clearImageTmp();
		Graphics2D g2 = (Graphics2D) image.getGraphics();

		if (ANTIALIASING_ACTIVE)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		return g2;
	}

	/**
	 * Does not clear, so free-hand preview segments accumulate on image_tmp.
	 */
	private Graphics2D getTempGraphic()
	{
		Graphics2D g2 = (Graphics2D) image_tmp.getGraphics();
		if (ANTIALIASING_ACTIVE)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		return g2;
	}

	/**
	 * Replaces the layer with a new, fully transparent ARGB image instead of erasing pixels.
	 */
	private void clearImageTmp()
	{
		image_tmp = new BufferedImage(WHITEBOARD_SIZE.width, WHITEBOARD_SIZE.height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * The result can be negative when dragging up or left. For example, (100,100) to (40,120)
	 * gives (-60, 20).
	 */
	private Dimension calcDim(Point from, Point to)
	{
		return new Dimension(to.x - from.x, to.y - from.y);
	}

	/**
	 * Validiert, dass Punkte nicht ausserhalb der Zeichenflaeche liegen. Prueft also z.B., dass ein Punkt nicht auf Position (-240, 10) liegt.
	 * Der uebergebene Punkt wird dabei direkt korrigiert.
	 * 
	 * @param p
	 *            Der Punkt, welcher getestet werden soll
	 * @return Ein neues Punkt-Objekt mit gleichen Koordinaten
	 */
	private Point validatePoints(Point p)
	{
		if (p.x < 0)
			p.x = 0;
		if (p.y < 0)
			p.y = 0;
		if (p.x > WHITEBOARD_SIZE.width)
			p.x = WHITEBOARD_SIZE.width;
		if (p.y > WHITEBOARD_SIZE.height)
			p.y = WHITEBOARD_SIZE.height;

		return new Point(p.x, p.y);
	}

	/**
	 * Die Methode wird eingesetzt, wenn ein Shape nicht-dauerhaft nur in einer temporaeren Zeichen-Grafik gezeichnet wird.
	 * 
	 * @param from
	 *            Der Urspungspunkt des Shapes
	 * @param to
	 *            Der Endpunkt des Shapes
	 */
	private void drawTempShape(Point from, Point to)
	{
		// Clearing first leaves only the current outline, not a trail of earlier drag positions.
		clearImageTmp();
		Graphics2D g2 = getTempGraphic();
		switch (tool)
		{
		case WhiteboardTools.TOOL_OVAL_FILLED:
			drawOval(from, to, true, false);
			break;
		case WhiteboardTools.TOOL_RECTANGLE_FILLED:
			drawRect(from, to, true, false);
			break;
		case WhiteboardTools.TOOL_OVAL:
			drawOval(from, to, false, false);
			break;
		case WhiteboardTools.TOOL_RECTANGLE:
			drawRect(from, to, false, false);
			break;
		case WhiteboardTools.TOOL_LINE:
			drawLine(from, to, false);
			break;
		}
		g2.dispose();
		repaint();
	}

	/**
	 * One Free shape is reused for every drag event while now is a Free. Each call adds points and
	 * resends the whole shape.
	 */
	private void drawFree(Point p, boolean finished)
	{
		Free freeshape = null;
		if (now != null)
		{
			if (now instanceof Free)
			{
				freeshape = (Free) now;
			} else
			{
				freeshape = new Free(color, size, p.x, p.y);
				// The ID mixes the truncated nanoTime with the shape's hashCode. Later updates of
				// this stroke keep it.
				freeshape.setID((int) System.nanoTime()^freeshape.hashCode());
				now = freeshape;
			}
		} else
		{
			freeshape = new Free(color, size, p.x, p.y);
			freeshape.setID((int) System.nanoTime()^freeshape.hashCode());
			now = freeshape;
		}
		// Wenn kein lastpoint gesetzt wurde, befinden wir uns am Anfang einer Zeichnung.
		// Wenn es noetig ist lastpoint auf den aktuellen Punkt setzen, da es verwendet wird um eine Linie
		// zwischen zwei Punkten zu zeichnen.
		Point before = (lastpoint != null) ? lastpoint : new Point(p.x, p.y);
		// Adding the previous and then the current point joins them, so fast mouse moves leave no
		// gaps. At stroke start both points are p.
		freeshape.setEndPoint(before.x, before.y);
		freeshape.setEndPoint(p.x, p.y);
		if (finished)
			freeshape.setFinished();
		// Sent on every call, finished or not, so receivers can show the growing stroke.
		wbnet.sendShape(freeshape);
		
		Graphics2D g2 = (!finished) ? getTempGraphic() : getGraphic();
		freeshape.draw(g2);
		g2.dispose();
		// The mouse listener resets lastpoint to null on release.
		lastpoint = p;
		repaint();
	}

	/**
	 * While now is an Oval it is reused, so its start point and filled flag from the first call
	 * hold for the whole drag.
	 */
	private void drawOval(Point from, Point to, boolean filled, boolean finished)
	{
		
		Dimension oval_dim = calcDim(from, to);
		Oval ovalshape = null;
		
		if (now != null)
		{
			if (now instanceof Oval)
			{
				ovalshape = (Oval) now;
			} else
			{
				ovalshape = new Oval(color, size, from.x, from.y, filled);
				ovalshape.setID((int) System.nanoTime()^ ovalshape.hashCode());
				now = ovalshape;
			}
		} else
		{
			ovalshape = new Oval(color, size, from.x, from.y, filled);
			ovalshape.setID((int) System.nanoTime()^ovalshape.hashCode());
			now = ovalshape;
		}
		// The end point is given as width and height relative to from, unlike Line, which takes
		// absolute coordinates.
		ovalshape.setEndPoint(oval_dim.width, oval_dim.height);
		if (finished)
			ovalshape.setFinished();
		wbnet.sendShape(ovalshape);
		
		Graphics2D g2 = (!finished) ? getTempGraphic() : getGraphic();
		ovalshape.draw(g2);
		g2.dispose();
		repaint();
	}

	private void drawRect(Point from, Point to, boolean filled, boolean finished)
	{
		Dimension rect_dim = calcDim(from, to);
		Rect rectshape = null;
		if (now != null)
		{
			if (now instanceof Rect)
			{
				rectshape = (Rect) now;
			} else
			{
				rectshape = new Rect(color, size, from.x, from.y, filled);
				rectshape.setID(((int) System.nanoTime()^rectshape.hashCode()));
				now = rectshape;
			}
		} else
		{
			rectshape = new Rect(color, size, from.x, from.y, filled);
			rectshape.setID(((int) System.nanoTime()^rectshape.hashCode()));
			now = rectshape;
		}
		rectshape.setEndPoint(rect_dim.width, rect_dim.height);
		if (finished)
			rectshape.setFinished();
		wbnet.sendShape(rectshape);
		
		Graphics2D g2 = (!finished) ? getTempGraphic() : getGraphic();
		rectshape.draw(g2);
		g2.dispose();
		repaint();
	}

	private void drawLine(Point from, Point to, boolean finished)
	{

		Line lineshape = null;
		if (now != null)
		{
			if (now instanceof Line)
			{
				lineshape = (Line) now;
			} else
			{
				lineshape = new Line(color, size, from.x, from.y);
				lineshape.setID((int) System.nanoTime()^ lineshape.hashCode());
				now = lineshape;
			}
		} else
		{
			lineshape = new Line(color, size, from.x, from.y);
			lineshape.setID((int) System.nanoTime()^lineshape.hashCode());
			now = lineshape;
		}
		// Absolute end coordinates, not a width and height.
		lineshape.setEndPoint(to.x, to.y);
		if (finished)
			lineshape.setFinished();
		wbnet.sendShape(lineshape);
		
		Graphics2D g2 = (!finished) ? getTempGraphic() : getGraphic();
		lineshape.draw(g2);
		g2.dispose();
		repaint();
	}

	/**
	 * Same stroke logic as drawFree, but in the background color. It paints white and does not
	 * make pixels transparent.
	 */
	private void drawEraser(Point p, boolean finished)
	{
		Free freeshape = null;
		if (now != null)
		{
			if (now instanceof Free)
			{
				freeshape = (Free) now;
			} else
			{
				freeshape = new Free(WHITEBOARD_BACKGROUND, size, p.x, p.y);
				freeshape.setID((int) System.nanoTime()^freeshape.hashCode());
				now = freeshape;
			}
		} else
		{
			freeshape = new Free(WHITEBOARD_BACKGROUND, size, p.x, p.y);
			freeshape.setID((int) System.nanoTime()^freeshape.hashCode());
			now = freeshape;
		}
		// Wenn kein lastpoint gesetzt wurde, befinden wir uns am Anfang einer
		// Zeichnung. Wenn es noetig ist lastpoint auf den aktuellen Punkt
		// setzen, da es verwendet wird um eine Linie zwischen zwei Punkten zu
		// zeichnen.
		Point before = (lastpoint != null) ? lastpoint : new Point(p.x, p.y);
		freeshape.setEndPoint(before.x, before.y);
		freeshape.setEndPoint(p.x, p.y);
		if (finished)
			freeshape.setFinished();
		wbnet.sendShape(freeshape);

		Graphics2D g2 = (!finished) ? getTempGraphic() : getGraphic();
		freeshape.draw(g2);
		g2.dispose();
		lastpoint = p;
		repaint();
	}

	/**
	 * Text is committed in one step, with no preview. It uses the text and font set beforehand.
	 */
	public void drawText(Point p)
	{
		Writing writingshape = null;
		if (now != null)
		{
			if (now instanceof Writing)
			{
				writingshape = (Writing) now;
			} else
			{
				writingshape = new Writing(color, font, p.x, p.y, text);
				writingshape.setID((int) System.nanoTime()^writingshape.hashCode());
				now = writingshape;
			}
		} else
		{
			writingshape = new Writing(color, font, p.x, p.y, text);
			writingshape.setID((int) System.nanoTime()^writingshape.hashCode());
			now = writingshape;
		}
		writingshape.setEndPoint(p.x, p.y);
		// If now is still a Writing, that shape, with its ID, text and font, is reused and only
		// its end point moves.
		writingshape.setFinished();
		wbnet.sendShape(writingshape);
		
		writingshape.draw(getGraphic());
		repaint();
	}

	/**
	 * Zeichnet etwas, was das ganze Whiteboard "loescht". Nicht zu verwechseln mit dem
	 * Eraser-Tool.
	 */
	public void newImage()
	{
		Rect clearshape = null;
		if (now != null)
		{
			if (now instanceof Rect)
			{
				clearshape = (Rect) now;
			} else
			{
				clearshape = new Rect(WHITEBOARD_BACKGROUND, size, 0, 0, true);
				clearshape.setID((int) System.nanoTime()^clearshape.hashCode());
				now = clearshape;
			}
		} else
		{
			clearshape = new Rect(WHITEBOARD_BACKGROUND, size, 0, 0, true);
			clearshape.setID((int) System.nanoTime()^clearshape.hashCode());
			now = clearshape;
		}
		clearshape.setEndPoint(WHITEBOARD_SIZE.width, WHITEBOARD_SIZE.height);
		clearshape.setFinished();
		wbnet.sendShape(clearshape);
		
		clearshape.draw(getGraphic());
		// As after drawAfter, the next stroke creates a new shape with a new ID.
		now = null;
		repaint();
	}

	/**
	 * Setzt das aktuelle Tool, welches gerade benutzt werden soll.
	 * 
	 * @param tool
	 *            Das Tool
	 */
	public void setTool(int tool)
	{
		this.tool = tool;
	}

	/**
	 * Setzt die aktuelle Groesse, welche verwendet werden soll.
	 * 
	 * @param size
	 *            Die Groesse
	 */
	public void setSize(int size)
	{
		// Pen size only. This is an overload next to Component.setSize(int, int) and does not
		// resize the canvas.
		this.size = size;
	}

	/**
	 * Setzt die aktuelle Farbe, welche verwendet werden soll.
	 * 
	 * @param color
	 *            Die Farbe
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * Setzt den aktuell benutzten Text
	 * 
	 * @param text
	 *            Der zu Zeichnende Text
	 */
	public void setText(String text)
	{
		this.text = text;
	}

	/**
	 * Setzt den aktuell benutzten Font
	 * 
	 * @param font
	 *            Der Font
	 */
	public void setFont(Font font)
	{
		// Overrides Component.setFont. It only stores the text-tool font and leaves the canvas
		// font unchanged.
		this.font = font;
	}

	public void setLastpoint(Point lastpoint)
	{
		this.lastpoint = lastpoint;
	}

	/**
	 * Setter fuer Start-Position der zu zeichnenden Figur.
	 * 
	 * @param startPos
	 *            Koordinaten-Punkt
	 */
	public void setStartPos(Point startPos)
	{
		// validatePoints alters the caller's Point, and that same object is stored.
		validatePoints(startPos);
		this.startPos = startPos;
	}

	/**
	 * Setter fuer End-Position der zu zeichnenden Figur.
	 * 
	 * @param endPos
	 *            Koordinaten-Punkt
	 */
	public void setEndPos(Point endPos)
	{
		validatePoints(endPos);
		this.endPos = endPos;
	}

	/**
	 * Getter fuer das aktuelle Tool.
	 * 
	 * @return Das aktuelle Tool
	 */
	public int getTool()
	{
		return tool;
	}

	/**
	 * Getter fuer die Start-Position der zu zeichnenden Figur.
	 * 
	 * @return Die Start-Position des Shapes
	 */
	public Point getStartPos()
	{
		return startPos;
	}

	/**
	 * Getter fuer die End-Position der zu zeichnenden Figur.
	 * 
	 * @return Die End-Position des Shapes
	 */
	public Point getEndPos()
	{
		return endPos;
	}

	/**
	 * Ueberschreibt das aktuelle Bild auf auf der zu zeichnenden Flaeche mit einem neuen.
	 * 
	 * @param image
	 *            Das neue Bild
	 */
	public void setImage(BufferedImage image)
	{
		// Replaces only the committed layer. The preview layer stays, and the new image's size is
		// not checked.
		this.image = image;
		repaint();
	}

	/**
	 * Ueberschreibt das aktuelle Bild auf auf der zu zeichnenden Flaeche mit einem neuen.
	 * 
	 * @param jpg
	 *            Die Bilddaten des neuen Bildes
	 */
	public void setImage(byte[] jpg)
	{
		try
		{
			// ImageIO.read returns null when no reader handles the data, and the committed layer
			// then becomes null.
			setImage(ImageIO.read(new ByteArrayInputStream(jpg)));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Getter fuer das BufferedImage, z.B. zum Speichern.
	 * 
	 * @return Das Bild der Zeichenflaeche
	 */
	public BufferedImage getImage()
	{
		// Returns the live image, not a copy, so later drawing changes it.
		return this.image;
	}

	/**
	 * Double-Buffering im AWT: zeichnet das Whiteboard zuerst in ein neues Bild
	 * und dieses dann auf die Zeichenflaeche.
	 */
	public void update(Graphics g)
	{
		// Overriding update skips AWT's background clear before paint. A new offscreen image the
		// size of the component is built on each repaint.
		Image dbImage = createImage(getSize().width, getSize().height);
		Graphics dbGraphics = dbImage.getGraphics();
		dbGraphics.setColor(getBackground());
		dbGraphics.fillRect(0, 0, getSize().width, getSize().height);
		dbGraphics.setColor(getForeground());
		paint(dbGraphics); // paint()-Aufruf auf DoubleBuffer-Grafik

		g.drawImage(dbImage, 0, 0, this);

		dbGraphics.dispose();
	}

	@Override
	public void update(Observable observable, Object data)
	{
		System.out.println(this + " update...");
		// The observable itself is the shape, and data is ignored.
		if (observable instanceof Shape)
		{
			System.out.println("Whiteboard: Empfange Shape");
			try
			{
				Shape newShape = (Shape) observable;
				// Finished shapes are committed and clear the preview. Unfinished ones replace the
				// preview. Local and remote previews share image_tmp, so each replaces the other.
				Graphics2D g2;
				if (newShape.hasFinished())
				{
					newShape.draw(g2 = getGraphic());
					System.out.println("zeichne fertiges Shape...");
				} else
				{
					clearImageTmp();
					newShape.draw(g2 = getTempGraphic());
					System.out.println("zeichne temporaeres Shape...");
				}
				g2.dispose();
				repaint();
			} catch (Exception e)
			{
				// A shape that fails to draw is logged and dropped.
				logger.log(Level.WARNING,"Exception... " + e );
			}
		} else
		{
			System.out.println("Whiteboard: Empfange Object" + observable);
		}
	}
}
