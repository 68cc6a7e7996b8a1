/*
 * Loads stroke data for one character, splits it into strokes and answers geometric questions
 * about them. setCharacter fetches the data from StrokeOrderDataProvider, then setStrokes cuts it
 * at each '#' into CStroke objects and clean drops tiny ones. Start and end points come from
 * scanning a stroke polygon's bounding box in an order set by its direction code.
 */
package alnodex.zdt;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

public class ZdtCharacter {
	String character;
	private int height = 300;
	private int width = 300;
	private int border = 5;
	private List<CStroke> cstrokes = new LinkedList<CStroke>();

	public ZdtCharacter() {
		super();
	}
	
	public ZdtCharacter(String character) {
		super();
		setCharacter(character);
	}

	/**
	 * A null result leaves no strokes, which SpreadCharacter draws as a font outline instead.
	 */
	public void setCharacter(String character) {
		this.character = character;
		String strokeData = StrokeOrderDataProvider.getStrokeOrderData(character);
		setStrokes(strokeData);
	}
	
	public String getCharacter() {
		return character;
	}

	/**
	 * Leading spaces are skipped, then a piece starts at each later '#', so "  #a#b" yields "#a"
	 * and "#b". Any exception clears the list, so no partly parsed character remains.
	 */
	private void setStrokes(String strokes) {
		cstrokes.clear(); //If SO data is bad, have no chars to replace with.
		if(strokes == null){
			return;
		}
		try {
			StringBuffer tmpstroke = new StringBuffer();
			int i;
			for (i = 0; i < strokes.length() && strokes.charAt(i) == ' '; i++);
			int start = i;
			for (; i < strokes.length(); i++) {
				if (strokes.charAt(i) == '#' && i != start) {
					cstrokes.add(new CStroke(tmpstroke.toString()));
					tmpstroke.setLength(0);
				}
				tmpstroke.append(strokes.charAt(i));
			}
			cstrokes.add(new CStroke(tmpstroke.toString()));
			clean();
		} catch (Exception e) {
			e.printStackTrace();
			cstrokes.clear();
		}
	}

	/**
	 * Stepping i back after a removal rechecks the stroke that slid into slot i. Kept boxes are at
	 * least 5 by 5, so the diagonal scans never divide by a zero width.
	 */
	void clean() {
		for (int i = 0; i < cstrokes.size(); i++) {
			Rectangle b = getBounds(i);
			if (b.width < 5 || b.height < 5) {
				cstrokes.remove(i);
				i--;
			}
		}
	}

	public int getStrokeCount() {
		return cstrokes.size();
	}

	public Polygon getStrokeGlyph(int i) {
		return new Polygon(cstrokes.get(i).cshape.xpoints,
				cstrokes.get(i).cshape.ypoints, cstrokes.get(i).cshape.npoints);
	}

	/**
	 * Longer side of the bounding box: 30 wide by 80 high gives 80.
	 */
	public int getStrokeSize(int i) {
		Rectangle r = cstrokes.get(i).cshape.getBounds();
		return Math.max(r.height, r.width);
	}

	public Rectangle getBounds(int i) {
		return cstrokes.get(i).cshape.getBounds();
	}

	/**
	 * A pause flag on the previous stroke, or a gap of more than 45 units from its end, starts a
	 * new group; end (100,100) and start (130,140) are 50 apart, so this returns true.
	 */
	public boolean isNewStroke(int i) {
		if (i == 0)
			return true;
		if (cstrokes.get(i - 1).pause)
			return true;
		Point previousEnd = getStrokeEnd(i-1);
		Point start = getStrokeStart(i);
		double minDistanceForNewStroke = 45.0;
		if (previousEnd.distance(start) > minDistanceForNewStroke)
			return true;
		return false;
	}

	public Point getStrokeStart(int i) {
		return getStrokeExtremity(i, true);
	}

	public Point getStrokeEnd(int i) {
		return getStrokeExtremity(i, false);
	}

	/**
	 * Codes 1 to 8 pick the right, down-right, down, down-left, left, up-left, up and up-right
	 * scans; other codes return null.
	 */
	private Point getStrokeExtremity(int i, boolean start) {
		CStroke currstroke = cstrokes.get(i);
		Rectangle bounds = currstroke.cshape.getBounds();
		if (currstroke.direction == 1) {
			return rightStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 2) {
			return downRightStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 3) {
			return downStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 4) {
			return downLeftStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 5) {
			return leftStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 6) {
			return upLeftStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 7) {
			return upStroke(currstroke, bounds, start);
		}
		if (currstroke.direction == 8) {
			return upRightStroke(currstroke, bounds, start);
		}
		return null;
	}

	private static Point midpoint(Point first, Point second) {
		return new Point((first.x + second.x) / 2,
				(first.y + second.y) / 2);
	}

	/**
	 * Start is the midpoint of the up and right scan starts. The end walks lines of the box's
	 * slope from the lower-left toward the upper-right corner and keeps the last inside point.
	 */
	private Point upRightStroke(CStroke currstroke, Rectangle bounding,
			boolean start) {
		if (start)
			return midpoint(upStroke(currstroke, bounding, start),
					rightStroke(currstroke, bounding, start));
		double slope = (double) bounding.height / (double) bounding.width;
		Point p = new Point();
		for (int j = bounding.height; j > -bounding.height; j--)
			for (int k = bounding.width; (k * slope + j > 0); k--) {
				int l = (int) (k * slope + j);
				if (currstroke.cshape.contains(k + bounding.x, l
						+ bounding.y)) {
					p.setLocation(k + bounding.x, l
							+ bounding.y);
					if (start)
						return p;
				} 
			}
		return p;
	}

	/**
	 * Rows bottom to top, each left to right: start is the bottom row's leftmost inside point, end
	 * the top row's rightmost; with no hit the result stays (0,0).
	 */
	private Point upStroke(CStroke currstroke, Rectangle bounds, boolean start) {
		Point p = new Point();
		for (int y = bounds.y + bounds.height - 1; y >= bounds.y; y--) {
			for (int x = bounds.x; x < bounds.x + bounds.width; x++) {
				if (currstroke.cshape.contains(x, y)) {
					p.setLocation(x, y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}

	/**
	 * Start is the midpoint of the up and left starts; the end walks lines rising rightward from
	 * the lower-right toward the upper-left corner, keeping the last hit.
	 */
	private Point upLeftStroke(CStroke currstroke, Rectangle bounds,
			boolean start) {
		if (start)
			return midpoint(upStroke(currstroke, bounds, start),
					leftStroke(currstroke, bounds, start));
		Point p = new Point();
		double slope = -((double) bounds.height / (double) bounds.width);
		for (int y = bounds.height * 2; y > 0; y--) {
			for (int x = 0; (x * slope + y > 0); x++) {
				int l = (int) (x * slope + y);
				if (currstroke.cshape.contains(x + bounds.x, l
						+ bounds.y)) {
					p.setLocation(x + bounds.x, l
							+ bounds.y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}

	/**
	 * Columns right to left, each top to bottom: start is the rightmost column's topmost inside
	 * point, end the leftmost column's lowest.
	 */
	private Point leftStroke(CStroke currstroke, Rectangle bounds, boolean start) {
		Point p = new Point();
		for (int x = bounds.x + bounds.width - 1; x >= bounds.x; x--) {
			for (int y = bounds.y; y < bounds.y + bounds.height; y++) {
				if (currstroke.cshape.contains(x, y)) {
					p.setLocation(x, y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}

	/**
	 * Start is the midpoint of the down and left starts; the end walks lines falling rightward
	 * from the upper-right toward the lower-left corner, keeping the last hit.
	 */
	private Point downLeftStroke(CStroke currstroke, Rectangle bounds,
			boolean start) {
		if (start)
			return midpoint(downStroke(currstroke, bounds, start),
					leftStroke(currstroke, bounds, start));
		Point p = new Point();
		double slope = (double) bounds.height / (double) bounds.width;
		for (int y = -bounds.height; y < bounds.height; y++) {
			for (int x = bounds.width; (x * slope + y > 0); x--) {
				int l = (int) (x * slope + y);
				if (currstroke.cshape.contains(x + bounds.x, l
						+ bounds.y)) {
					p.setLocation(x + bounds.x, l
							+ bounds.y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}

	/**
	 * Rows top to bottom, each left to right: start is the top row's leftmost inside point, end
	 * the bottom row's rightmost.
	 */
	private Point downStroke(CStroke currstroke, Rectangle bounding,
			boolean start) {
		Point p = new Point();
		for (int y = bounding.y; y < bounding.y + bounding.height; y++) {
			for (int x = bounding.x; x < bounding.x + bounding.width; x++) {
				if (currstroke.cshape.contains(x, y)) {
					p.setLocation(x, y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}

	/**
	 * Start is the midpoint of the down and right starts; the end walks lines rising rightward
	 * from the upper-left toward the lower-right corner, keeping the last hit.
	 */
	private Point downRightStroke(CStroke currstroke, Rectangle bounds,
			boolean start) {
		if (start)
			return midpoint(downStroke(currstroke, bounds, start),
					rightStroke(currstroke, bounds, start));
		Point p = new Point();
		double slope = -((double) bounds.height / (double) bounds.width);
		for (int y = 0; y < bounds.height * 2; y++) {
			for (int x = 0; (x * slope + y > 0); x++) {
				int l = (int) (x * slope + y);
				if (currstroke.cshape.contains(x + bounds.x, l
						+ bounds.y)) {
					p.setLocation(x + bounds.x, l
							+ bounds.y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}

	/**
	 * Columns left to right, each top to bottom: start is the leftmost column's topmost inside
	 * point, end the rightmost column's lowest.
	 */
	private Point rightStroke(CStroke currstroke, Rectangle bounding,
			boolean start) {
		Point p = new Point();
		for (int x = bounding.x; x < bounding.x + bounding.width; x++) {
			for (int y = bounding.y; y < bounding.y + bounding.height; y++) {
				if (currstroke.cshape.contains(x, y)) {
					p.setLocation(x, y);
					if (start)
						return p;
				}
			}
		}
		return p;
	}
}
