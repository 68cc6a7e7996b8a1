package alnodex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

import alnodex.zdt.ZdtCharacter;

/**
 * One character drawn twice in a 1600x360 local space: the whole glyph, plus each group of strokes
 * shifted right into a fan, with a draggable dot at each group's start. setLocation scales the
 * whole space into the parent.
 */
public class SpreadCharacter {
	final static Color STROKE_BG = new Color(0.0f, 0.0f, 0.0f, 1.0f);
	final static Color STROKE0_BG = new Color(0.4f, 0.4f, 0.4f, 1.0f);
	final static Color STROKE_FG = new Color(0.0f, 0.0f, 0.0f, 0.0f);
	final static Color STROKE0_FG = new Color(0.4f, 0.4f, 0.4f, 0.0f);
	final static Stroke STROKE_ST = new BasicStroke(0.0f);
	final static Color POINT_BG = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	final static Color POINT_HOVERED_BG = new Color(0.8f, 0.8f, 1.0f, 1.0f);
	final static Color POINT_HIGHLIGHTED_BG = new Color(0.6f, 0.6f, 1.0f, 1.0f);
	final static Color POINT_FG = new Color(0.4f, 0.4f, 0.4f, 1.0f);
	final static Color POINT_HOVERED_FG = new Color(0.4f, 0.4f, 0.8f, 1.0f);
	final static Color POINT_HIGHLIGHTED_FG = new Color(0.0f, 0.0f, 0.8f, 1.0f);
	final static Stroke POINT_ST = new BasicStroke(6.0f);
	final static int POINT_SIZE = 30;
	final static int POINT_SPACING = 45;
	final static Font NUMBER_FONT = new Font("Lucida Sans", Font.PLAIN, 60);
	final static int WIDTH = 1600;
	final static int HEIGHT = 360;
	final static int YPADDING = 40;
	final static int XPADDING_NUMBER = 120;
	final static int XPADDING_NONUMBER = 40;
	final static int XFANPADDING = 350;
	/**
	 * Left margin in local units. It is wider when a number is drawn so the number fits left of
	 * the glyph.
	 */
	int xpadding = XPADDING_NONUMBER;
	static boolean grayFan = true;
	boolean visible = true;
	ZdtCharacter character;
	/**
	 * A null entry means the stroke continues the previous start point's group and shares its
	 * offset. Entry 0 is always set when there are strokes.
	 */
	Point[] strokestart; //local coordinates
	int[] strokeoffsetx; //in local coordinates
	int x = 0;
	int y = 0;
	int page;
	float scale = 1;
	Rectangle localbounds = new Rectangle(0, 0, WIDTH, HEIGHT); // all in
																// local!
	Rectangle parentbounds = new Rectangle(0, 0, WIDTH, HEIGHT);
	/**
	 * -1 means none, for both highlight and hover.
	 */
	int highlight = -1; //mouse highlight
	int hover = -1; //mouse hover over to select
	int number = -1; // displayed number -1 = no numbers
	
	Shape replacementCharacter = null; //to be used when no stroke data is available

	public SpreadCharacter(char c) {
		page = 1;
		character = new ZdtCharacter(new String(new char[]{c}));
		strokestart = new Point[character.getStrokeCount()];
		strokeoffsetx = new int[character.getStrokeCount()];
		if (character.getStrokeCount() > 0)
			computeXOffsets();
		else
			computeReplacementCharacter();
	}

	// Returns true if the associated character has no stroke data.
	public boolean isEmpty() {
		if (character.getStrokeCount() == 0)
			return true;
		return false;
	}
	
	// Sets the digit that will be displayed in this object. Pass -1 for no digit.
	public void setNumber(int number) {
		this.number = number;
		if (number == -1)
			xpadding = XPADDING_NONUMBER;
		else
			xpadding = XPADDING_NUMBER;
	}

	// position this object in the global container
	public void setLocation(int x, int y, float scale, int page) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.page = page;
		// The +1 keeps the truncated size from falling short. Example: at scale 0.5, 1600*0.5+1
		// gives 801.
		parentbounds = new Rectangle(x, y, (int) (WIDTH * scale + 1),
				(int) (HEIGHT * scale + 1));
	}

	// gets the local coordinates of this spreadcharacter object
	public Rectangle getLocalBounds() {
		return localbounds;
	}

	// gets the global bounding rectangle. You should use getLocalBounds if
	// you want local coordinates
	public Rectangle getGlobalBounds() {
		return parentbounds;
	}

	
	/**
	 * Returns null when there are no strokes. Each glyph is shifted by its fan offset before the
	 * boxes are joined.
	 */
	public Rectangle getLocalUsedBounds() {
		Rectangle bounds = null;
		for (int i = 0; i < character.getStrokeCount(); i++) {
			Polygon p = character.getStrokeGlyph(i);
			p.translate(strokeoffsetx[i], 0);
			if (i == 0)
				bounds = p.getBounds();
			else
				bounds.add(p.getBounds());
		}
		return bounds;
	}
	
	private void computeReplacementCharacter() {
		Font chineseFont = new Font("STSong", Font.PLAIN, 260);
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
		GlyphVector gv = chineseFont.createGlyphVector(frc, character.getCharacter());
		// The outline is placed with its baseline at local (10, 240).
		replacementCharacter = gv.getOutline(10.0f, 240); 
	}
	
	private void computeXOffsets() {
		if (isEmpty())
			return;
		// first place stroke start points all at top
		strokestart[0] = character.getStrokeStart(0);
		strokeoffsetx[0] = XFANPADDING;
		strokestart[0].translate(strokeoffsetx[0], 0);
		int last_startx = strokestart[0].x;
		for (int i = 1; i < character.getStrokeCount(); i++) {
			strokeoffsetx[i] = strokeoffsetx[i - 1];
			if (character.isNewStroke(i)) {
				strokestart[i] = character.getStrokeStart(i);
				// Each new start dot must sit at least POINT_SPACING right of the previous one.
				// Example: with the last dot at x=400, a raw start x=30 and offset 350, 380 < 445,
				// so the offset becomes 45+400-30=415 and the dot lands at 445.
				if (strokestart[i].x + strokeoffsetx[i] < last_startx
						+ POINT_SPACING)
					strokeoffsetx[i] = POINT_SPACING + last_startx
							- strokestart[i].x;
				strokestart[i].translate(strokeoffsetx[i], 0);
				last_startx = strokestart[i].x;
			} else
				strokestart[i] = null;
		}
		Rectangle b = getLocalUsedBounds();
		// Shift every group so the leftmost fanned stroke begins exactly at XFANPADDING. Entry 0
		// is a start, so every stroke is moved.
		int correct = XFANPADDING - b.x;
		for (int i = 0; i < character.getStrokeCount(); i++) {
			if (strokestart[i] != null)
				translateStrokes(i, correct);
		}
	}

	// Renders this object
	public void paint(Graphics2D g) {
		if (!visible)
			return;
		AffineTransform oldtransf = g.getTransform();
		g.translate(x, y);
		g.scale(scale, scale);
		g.translate(xpadding, YPADDING);
		if (number > -1) {// if this number represents an actual digit, write
							// it
			g.setColor(Color.black);
			g.setFont(NUMBER_FONT);
			String num = (number + 1) + "";
			// 5 - xpadding undoes the padding translate, so the number sits 5 units from the
			// scaled left edge. It is shown 1-based.
			g.drawString(num, 5 - xpadding, 70);
		}
		if (isEmpty()) { //shape only, no stroke
			if (replacementCharacter != null) {
				g.setColor(STROKE_BG);
				g.fill(replacementCharacter);
			}
			g.setTransform(oldtransf);
			return;
		}
		g.setStroke(STROKE_ST);
		g.setColor(STROKE_BG);
		// draw character
		for (int i = 0; i < character.getStrokeCount(); i++) {
			Polygon p = character.getStrokeGlyph(i);
			g.setColor(STROKE_BG);
			g.fill(p);
		}
		// draw strokes
		for (int i = 0; i < character.getStrokeCount(); i++) {
			Polygon p = character.getStrokeGlyph(i);
			p.translate(strokeoffsetx[i], 0);
			g.setStroke(STROKE_ST);
			g.setColor(grayFan?STROKE0_BG:STROKE_BG);
			g.fill(p);
		}
		for (int i = 0; i < character.getStrokeCount(); i++) {
			if (strokestart[i] != null) {
				double ratio = 1;
				// Strokes under 60 units get smaller dots. Example: size 30 gives ratio 0.5, so s
				// = (int)(30*0.5/2) = 7.
				if (character.getStrokeSize(i) < 60)
					ratio = character.getStrokeSize(i) / 60.;
				Point pt = strokestart[i];
				int s = (int) (POINT_SIZE * ratio / 2.0f);
				g.setStroke(POINT_ST);
				g.setColor(i == highlight ? POINT_HIGHLIGHTED_BG
						: (i == hover ? POINT_HOVERED_BG : POINT_BG));
				g.fillOval(pt.x - s, pt.y - s, s * 2 + 1, s * 2 + 1);
				g.setColor(i == highlight ? POINT_HIGHLIGHTED_FG
						: (i == hover ? POINT_HOVERED_FG : (grayFan?POINT_FG:STROKE_BG)));
				g.drawOval(pt.x - s, pt.y - s, s * 2 + 1, s * 2 + 1);
			}
		}
		g.setTransform(oldtransf);
	}

	// Converts a point in global coordinates to local coordinates
	Point toLocal(Point p) {
		// Inverse of paint: undo the position, then the scale, then the padding.
		return new Point((int) (((p.x - x) / scale) - xpadding),
				(int) (((p.y - y) / scale) - YPADDING));
	}

	// Tells you what point number we picked or -1 if none
	int pickLocal(Point p) {
		for (int i = 0; i < strokestart.length; i++) {
			Point s = strokestart[i];
			// The hit radius is POINT_SIZE, wider than the drawn radius of at most 15. The lowest
			// index wins.
			if (s != null && s.distance(p) < POINT_SIZE)
				return i;
		}
		return -1;
	}

	// drops a point unless it is the first one, merging its strokes into the
	// previous point's offset
	void deletePoint(int point) {
		// Point 0 is never removed, so every stroke always has an earlier start point to join.
		if (point != 0 && strokestart[point] != null) {
			strokestart[point] = null;
			int prev = point-1;
			// Stops at 0, which is always a start point.
			for (; prev > 0; prev--) {
				if (strokestart[prev] != null)
					break;
			}
			int offsetx = strokeoffsetx[prev];
			// The orphaned strokes take the previous group's offset, up to the next start point.
			for (int i = prev+1; i < strokestart.length; i++) {
				if (strokestart[i] != null)
					break;
				strokeoffsetx[i] = offsetx;
			}
		}
	}

	// inserts points, recomputes the offset (and spread character) if dots are
	// too close.
	void insertPoints(int point) {
		// Each continuation stroke after point becomes its own start point, placed at its current
		// offset, and the group is then re-spaced.
		for (int i = point+1; i < strokestart.length; i++) {
			if (strokestart[i] != null)
				break;
			Point p = character.getStrokeStart(i);
			p.translate(strokeoffsetx[i], 0);
			strokestart[i] = p;
		}
		checkDistances(point);
	}

	// Moves point in local coordinates
	void movePointLocal(int point, Point newpos) {
		strokestart[point].x = newpos.x;
		strokestart[point].y = newpos.y;
		checkDistances(point);
	}

	// translates 'point' and the strokes following it up to the next start point
	private void translateStrokes(int point, int deltax) {
		// The dot and its strokes move together, so the dot stays on its stroke.
		strokestart[point].x += deltax;
		strokeoffsetx[point] += deltax;
		for (int i = point + 1; i < strokestart.length; i++) {
			if (strokestart[i] != null)
				break;
			strokeoffsetx[i] += deltax;
		}
	}

	// Slides a point in local coordinates
	void slidePointLocal(int point, int newx) {
		translateStrokes(point, newx - strokestart[point].x);
		checkDistances(point);
	}

	// checks every point's distances from its closest neighbors and pushes them
	// without collision. point must be alive
	private void checkDistances(int point) {
		// Precondition: strokestart[point] is non-null. Order: push later dots right, pull them
		// back from the right edge, push earlier dots left, then push right from the left edge and
		// push later dots right again.
		int previous_x = strokestart[point].x;
		for (int i = point + 1; i < strokestart.length; i++) {
			if (strokestart[i] != null) {
				if (strokestart[i].x < previous_x + POINT_SPACING)
					translateStrokes(i, previous_x + POINT_SPACING
							- strokestart[i].x);
				previous_x = strokestart[i].x;
			}
		}
		Rectangle b = getLocalUsedBounds();
		// The right limit is WIDTH - xpadding because paint translates by xpadding first.
		if (b.x + b.width > WIDTH - xpadding) {
			int correct = WIDTH - xpadding - b.x - b.width;
			// correct is negative here. Only point and later groups move.
			for (int i = point; i < strokestart.length; i++) {
				if (strokestart[i] != null)
					translateStrokes(i, correct);
			}
		}
		int next_x = strokestart[point].x;
		for (int i = point - 1; i >= 0; i--) {
			if (strokestart[i] != null) {
				if (strokestart[i].x > next_x - POINT_SPACING)
					translateStrokes(i, next_x - POINT_SPACING - strokestart[i].x);
				next_x = strokestart[i].x;
			}
		}
		b = getLocalUsedBounds();
		if (b.x < XFANPADDING) { //illegal hit, character is leaking outside of the stuff
			int correct = XFANPADDING - b.x;
			// Point and earlier groups move right by the leak; later groups move only as far as
			// the spacing from point needs.
			for (int i = point; i >= 0; i--) {
				if (strokestart[i] != null)
					translateStrokes(i, correct);
			}
			int next_min_x = strokestart[point].x + POINT_SPACING;
			for (int i = point + 1; i < strokestart.length; i++) {
				if (strokestart[i] != null) {
					translateStrokes(i, Math.max(0, next_min_x - strokestart[i].x));
					next_min_x = strokestart[i].x + POINT_SPACING;
				}
			}
			return;
		}
	}

	public void highlight(int startp) {
		highlight = startp;
	}

	public void hover(int startp) {
		hover = startp;
	}
}
