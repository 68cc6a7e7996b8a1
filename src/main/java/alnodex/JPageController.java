/*
 * Turns mouse, wheel and key events on a JPageView into hover feedback, dragging of stroke dots,
 * page panning, zooming and stroke edits. A press either picks a dot on the character under the
 * pointer or, when a scroll bar is showing, starts a page pan. Drag then moves that dot or the
 * viewport, and release clears the pick. Points go from component pixels through view.toLocal to
 * page units, then through the character's own toLocal. The manipulated_* fields carry one pick
 * from press to drag, release or key. mouseX and mouseY are also read by the view when it
 * recenters a zoom.
 */
package alnodex;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

class JPageController implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {

    // pointer status
    boolean isMouseInside = false;
    /**
     * Indexed through button2index: slot 0 takes any button other than BUTTON1 to BUTTON3.
     */
    boolean[] isMousePressed = new boolean[4];
    boolean[] isMouseDragging = new boolean[4];
    /**
     * Component pixel coordinates of the pointer, or -1 while it is outside the view.
     */
    int mouseX = -1;
    int mouseY = -1;
    /**
     * Running sum of wheel notches since start, positive toward the user.
     */
    int mouseW= 0;
    
    private final JPageView view;


    // variables to keep track of what we were doing while the mouse was used:
    
    // stroke begin point on which is the pointer
    SpreadCharacter hovered_character = null;
    /**
     * Index of the stroke dot under the pointer within hovered_character, -1 when the pointer is
     * on no dot.
     */
    int hovered_startpoint = -1;
    
    // currently dragged character or dot
    SpreadCharacter manipulated_character = null;
    /**
     * -1 when the press hit no dot, even if manipulated_character is set.
     */
    int manipulated_startpoint = -1;
    
    /**
     * Distance in character-local units from the grabbed dot's start point to the press point.
     * Subtracting it while dragging stops the dot jumping onto the pointer: press at (105,210) on
     * a dot at (100,200) gives (5,10).
     */
    Point pick_offset = null;
    /**
     * Press point in view pixels; non-null only while a page pan is under way.
     */
    Point pagedrag_origin = null;


    // helper function: repaint the whole view
    protected void repaint() {
        view.repaint();
    }

    // helper function: repaint a SpreadCharacter (faster than the whole view)
    protected void repaint(SpreadCharacter sc) {
        // The bounds are in page units, and toGlobal pads width and height by one pixel to cover
        // truncation.
        Rectangle b = sc.getGlobalBounds(); // get virtual rect
        view.repaint(view.toGlobal(b));
    }

    // helper function
    private static int button2index(int b) {
        // For example BUTTON3 maps to 3 and NOBUTTON maps to 0.
        if (b == MouseEvent.BUTTON1) {
            return 1;
        }
        if (b == MouseEvent.BUTTON2) {
            return 2;
        }
        if (b == MouseEvent.BUTTON3) {
            return 3;
        }
        return 0;
    }

    JPageController(JPageView view) {
        this.view = view;
    }

    public void mouseEntered(MouseEvent event) {
        isMouseInside = true;
        mouseX = event.getX();
        mouseY = event.getY();
    }

    public void mouseMoved(MouseEvent event) {
        mouseX = event.getX();
        mouseY = event.getY();
        
        // The pick runs on every move, but a repaint happens only when the hovered character or
        // dot changes.
        Point viewp = view.toLocal(event.getPoint());
        SpreadCharacter newHovered = view.pickLocal(viewp);
        int newHoveredStartpoint = -1;
        if (newHovered != null) {
            newHoveredStartpoint = newHovered.pickLocal(newHovered.toLocal(viewp));
        }

        // old hover need repaint?
        if ((newHovered != hovered_character) && (hovered_character != null)) {
            // The old character's hover is cleared before the new one is set, so at most one
            // character shows a hover.
            hovered_character.hover(-1);
            repaint(hovered_character);
        }

        // new hover need repaint?
        if (((newHovered != hovered_character) || (newHoveredStartpoint != hovered_startpoint)) && (newHovered != null)) {
            newHovered.hover(newHoveredStartpoint);
            repaint(newHovered);
        }

        // set hovers: null and -1 if not on anything
        hovered_character = newHovered;
        hovered_startpoint = newHoveredStartpoint;
    }

    public void mousePressed(MouseEvent event) {
        isMousePressed[button2index(event.getButton())] = true;

        // initializes the potential drag operation

        Point viewp = view.toLocal(event.getPoint());
        manipulated_character = view.pickLocal(viewp);
        manipulated_startpoint = -1;

        // attempt to pick a point on the stroke
        if (manipulated_character != null) {
            Point localp = manipulated_character.toLocal(viewp);
            manipulated_startpoint = manipulated_character.pickLocal(localp);

            if (manipulated_startpoint != -1) // picked a dot !
            {
                manipulated_character.highlight(manipulated_startpoint);
                repaint(manipulated_character);
                // strokestart holds each dot's position in the character's local units.
                pick_offset = new Point(localp.x - manipulated_character.strokestart[manipulated_startpoint].x, localp.y - manipulated_character.strokestart[manipulated_startpoint].y);
                view.setCursor(Utils.NO_CURSOR);
            }
        }
        // With no scroll bar visible there is nothing to pan, so a press off any dot leaves the
        // pick as it is and drag does nothing.
        if (manipulated_startpoint == -1 && isScrollable())   // didn't pick a dot - move the page instead
        {
            view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            pagedrag_origin = event.getPoint();
            manipulated_character = null;
        }
    }

    private boolean isScrollable() {
        JScrollPane p = view.scrollpane;
        // True when a viewport exists and either scroll bar is visible.
        if (p != null && p.getViewport() != null && (p.getHorizontalScrollBar() != null
                && p.getHorizontalScrollBar().isVisible()
                || p.getVerticalScrollBar() != null && p.getVerticalScrollBar().isVisible())) {
            return true;
        }
        return false;
    }

    public void mouseDragged(MouseEvent event) {
        isMouseDragging[button2index(event.getButton())] = true;

        mouseX = event.getX();
        mouseY = event.getY();

        if (manipulated_character != null && manipulated_startpoint != -1) // dragging a point
        {
            Point viewp = view.toLocal(event.getPoint());
            Point localp = manipulated_character.toLocal(viewp);
            // The grab offset is removed so the dot's start point, not the press point, follows
            // the pointer.
            localp.translate(-pick_offset.x, -pick_offset.y);
            // A plain drag passes only the x coordinate to slidePointLocal, while an Alt drag
            // passes the whole point to movePointLocal.
            if ((event.getModifiers() & InputEvent.ALT_MASK) == 0) {
                manipulated_character.slidePointLocal(manipulated_startpoint, localp.x);
                repaint(manipulated_character);
            } else {
                manipulated_character.movePointLocal(manipulated_startpoint, localp);
                repaint(manipulated_character);
            }
        } else if (pagedrag_origin != null)   // dragging the page instead
        {
            JViewport viewport = view.scrollpane.getViewport();

            // constrain the new pan of the viewport to the bounds of the view
            int newx = viewport.getViewPosition().x - event.getX() + pagedrag_origin.x;
            if (newx < 0) {
                newx = 0;
            }
            // The far limit keeps the viewport from going past the view's right edge.
            if (newx > (view.getWidth() - viewport.getWidth())) {
                newx = view.getWidth() - viewport.getWidth();
            }
            int newy = viewport.getViewPosition().y - event.getY() + pagedrag_origin.y;
            if (newy < 0) {
                newy = 0;
            }
            if (newy > (view.getHeight() - viewport.getHeight())) {
                newy = view.getHeight() - viewport.getHeight();
            }

            viewport.setViewPosition(new Point(newx, newy));
        }
    }

    public void mouseReleased(MouseEvent event) {
        isMousePressed[button2index(event.getButton())] = false;
        isMouseDragging[button2index(event.getButton())] = false;

        // The pick is cleared on release, so delete and insert keys only act while the button is
        // held.
        if (manipulated_character != null) {
            manipulated_character.highlight(-1);
            repaint(manipulated_character);
            view.setCursor(Cursor.getDefaultCursor());
            manipulated_character = null;
            manipulated_startpoint = -1;
        } else if (pagedrag_origin != null) // dragging the page instead
        {
            view.setCursor(Cursor.getDefaultCursor());
            pagedrag_origin = null;
        }
    }

    public void mouseClicked(MouseEvent event) {

    }

    public void mouseExited(MouseEvent event) {
        isMouseInside = false;
        // The -1 values mark the pointer as outside the view.
        mouseX = -1;
        mouseY = -1;
    }

    // mouse wheel event: zoom in/out
    public void mouseWheelMoved(MouseWheelEvent event) {
        // Each notch scales by a factor of 1.2 at the pointer: rotation -2 turns 0.021 into 0.021
        // × 1.44 = 0.03024, and rotation +1 divides by 1.2.
        mouseW += event.getWheelRotation();
        float mul = 1.2f;
        view.setScale((float) (view.view_scale * Math.pow(mul, -event.getWheelRotation())));
    }

    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_H) {
            showHelp();
        }
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // Escape ends the JVM at once, without any prompt.
            System.exit(0);
        }

        // VK_EQUALS is accepted as well, as the unshifted key for +. Each press doubles the scale,
        // and minus halves it.
        if (event.getKeyCode() == KeyEvent.VK_PLUS || event.getKeyCode() == KeyEvent.VK_EQUALS) {
            view.setScale(view.view_scale * 2.0f);
        }
        if (event.getKeyCode() == KeyEvent.VK_MINUS || event.getKeyCode() == KeyEvent.VK_UNDERSCORE) {
            view.setScale(view.view_scale / 2.0f);
        }

        // Runs only while a dot is held. The pick is then cleared so a later drag or key cannot
        // reuse an index that no longer exists.
        if ((event.getKeyCode() == KeyEvent.VK_DELETE || event.getKeyCode() == KeyEvent.VK_BACK_SPACE) && (manipulated_character != null && manipulated_startpoint != -1)) {
            manipulated_character.deletePoint(manipulated_startpoint);
            manipulated_character.highlight(-1);
            repaint(manipulated_character);
            view.setCursor(Cursor.getDefaultCursor());
            manipulated_character = null;
            manipulated_startpoint = -1;
        }

        // The new points go at the held dot's index, and the pick is cleared in the same way as
        // for delete.
        if ((event.getKeyCode() == KeyEvent.VK_INSERT || event.getKeyCode() == KeyEvent.VK_I) && (manipulated_character != null && manipulated_startpoint != -1)) {
            manipulated_character.insertPoints(manipulated_startpoint);
            manipulated_character.highlight(-1);
            repaint(manipulated_character);
            view.setCursor(Cursor.getDefaultCursor());
            manipulated_character = null;
            manipulated_startpoint = -1;
        }

    }

    public void keyReleased(KeyEvent event) {

    }

    public void keyTyped(KeyEvent event) {
    }

    // help message
    public void showHelp() {
        String help = "";

        help += "To zoom, mouse over the region of interest and use scroll wheel or +/- keys.\n";
        help += "To move a stroke, drag the stroke's dot.\n";
        help += "To move a dot with respect to a stroke, Alt-drag the dot.\n";
        help += "To join two strokes, hit Del or Backspace while pressing the mouse button on "
                + "the dot to delete.\n";
        help += "To split a stroke, hit Insert or I while pressing the mouse button on the stroke's "
                + "dot.\n";

        // The dialog is modal and parented to the view, so it blocks input to the view until it is
        // closed.
        JOptionPane.showMessageDialog(view, help, "Help", JOptionPane.INFORMATION_MESSAGE);
    }
}
