package alnodex;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * Small window helpers shared by the main window, the page view and its controller.
 */
public class Utils {

	/**
	 * A cursor made of one transparent pixel, shown while a dot is dragged.
	 */
	static final Cursor NO_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(
			new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), "none");

	// centers each window on the primary screen, using the size it has now
	static void centerOnPrimaryScreen(Window... windows) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration().getBounds();
		for (Window w : windows) {
			w.setLocation(screen.x + (screen.width - w.getWidth()) / 2,
					screen.y + (screen.height - w.getHeight()) / 2);
		}
	}

	// shows the busy cursor on the window until endLongComputation
	static void beginLongComputation(Window window) {
		window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	static void endLongComputation(Window window) {
		window.setCursor(Cursor.getDefaultCursor());
	}
}
