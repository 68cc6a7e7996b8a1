/*
 * Builds the main window as JMain does and runs every action on the Swing event thread through
 * edt, which waits for the result and wraps any failure in a RuntimeException. The finders walk
 * the configuration dialog's component tree depth first; the mouse and key helpers feed synthetic
 * events straight to the page view. The static block loads the stroke data once, before any window
 * is built.
 */
package alnodex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import alnodex.zdt.StrokeOrderDataProvider;

/**
 * Test helper: builds the program as JMain does and drives its windows on the event thread.
 */
class Ui {
	static {
		StrokeOrderDataProvider.init();
	}

	// the main window with its configuration dialog, both shown
	static JMain start() {
		// The window is sized and shown on the event thread, and its dialog is shown as well.
		return edt(() -> {
			JMain window = new JMain();
			window.setSize(JMain.WIN_WIDTH, JMain.WIN_HEIGHT);
			window.setVisible(true);
			window.configdialog.setVisible(true);
			return window;
		});
	}

	/**
	 * invokeAndWait blocks until c has run, so the return value and any state it changed are
	 * visible to the test thread.
	 */
	static <T> T edt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static void run(Runnable r) {
		edt(() -> {
			r.run();
			return null;
		});
	}

	// the first component of that type below c that the test accepts, depth first
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		// A child is tested before the search goes into it, so an outer match wins over a nested
		// one.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static AbstractButton button(JMain w, String text) {
		return find(w.configdialog, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * A control matches when any label inside it starts with caption, so captions followed by
	 * units or values still match.
	 */
	static JConfigDialog.JControl control(JMain w, String caption) {
		return find(w.configdialog, JConfigDialog.JControl.class,
				c -> find(c, JLabel.class, l -> l.getText().startsWith(caption)) != null);
	}

	static void tab(JMain w, String title) {
		JTabbedPane tabs = find(w.configdialog, JTabbedPane.class, t -> true);
		run(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	// waits up to ten seconds for a shown window that the test accepts
	static Window waitForWindow(Predicate<Window> test) throws InterruptedException {
		// It makes 100 checks 100 ms apart, each on the event thread, and only windows already
		// showing count.
		for (int i = 0; i < 100; i++) {
			Window found = edt(() -> {
				for (Window win : Window.getWindows())
					if (win.isShowing() && test.test(win))
						return win;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(100);
		}
		throw new AssertionError("no such window");
	}

	static SpreadCharacter character(JPageView view, char c) {
		// Returns the first character in the list that matches, or null when none does.
		for (SpreadCharacter sc : view.spreadCharacters)
			if (sc.character.getCharacter().charAt(0) == c)
				return sc;
		return null;
	}

	// the view pixel of a point in the character's local space
	static Point pixel(JPageView view, SpreadCharacter sc, Point local) {
		// Adds the padding, scales by the character's own scale, offsets by its page position,
		// then converts page units to view pixels.
		return view.toGlobal(new Point(Math.round(sc.x + (local.x + sc.xpadding) * sc.scale),
				Math.round(sc.y + (local.y + SpreadCharacter.YPADDING) * sc.scale)));
	}

	static void mouse(JPageView view, int id, Point p, int modifiers) {
		// Drag events carry no button while the others carry button 1, which is how these events
		// report buttons.
		run(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), modifiers,
				p.x, p.y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
	}

	static void key(JPageView view, int code) {
		run(() -> {
			// Calling keyPressed directly skips keyboard focus, so the view need not own focus;
			// only key presses are sent.
			for (KeyListener l : view.getKeyListeners())
				l.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}
}
