/*
 * Each test drives one job of the program end to end. It builds the main window and its
 * configuration dialog through Ui.start, or through JMain.main for start-up, then works the
 * dialog's buttons, sliders, boxes and tabs or sends synthetic mouse and key events to the page
 * view, all on the event thread. Afterwards it checks layout fields, window titles and pixels. The
 * field w holds the current window so close can dispose it after each test. Pixel checks draw one
 * character alone with paint and read it back with rgb, which maps stroke coordinates to image
 * pixels.
 */
package alnodex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job of the program, run through the windows as JMain builds them.
 */
class JobsTest {
	JMain w;

	@AfterEach
	void close() {
		// SpreadCharacter.grayFan is static and outlives the window, so a test that switches the
		// gray option off would otherwise leave later tests painting black fans.
		SpreadCharacter.grayFan = true;
		Ui.run(() -> {
			w.configdialog.dispose();
			w.dispose();
		});
	}

	/**
	 * A null argument keeps the characters JMain starts with; j8, j10, j15 and the layout test
	 * need that long default set so the layout spans more than one page.
	 */
	JMain start(String characters) {
		w = Ui.start();
		if (characters != null)
			Ui.run(() -> w.pageview.setCharacters(characters));
		return w;
	}

	// the character drawn alone at scale 1 into a white image of its local size
	static BufferedImage paint(SpreadCharacter sc) {
		// The image covers the character's whole local area, padding included, and is filled white
		// first, so any pixel the character does not touch reads 0xffffff through rgb.
		BufferedImage img = new BufferedImage(SpreadCharacter.WIDTH, SpreadCharacter.HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		sc.setLocation(0, 0, 1, 1);
		sc.paint(g);
		return img;
	}

	static int rgb(BufferedImage img, SpreadCharacter sc, int x, int y) {
		// x and y are in the stroke box; the character's own horizontal padding (which differs per
		// character) and the fixed vertical padding are added, and the mask drops alpha so results
		// compare with plain values such as 0x666666.
		return img.getRGB(x + sc.xpadding, y + SpreadCharacter.YPADDING) & 0xffffff;
	}

	@Test
	void j1StartShowsTheDefaultCharactersOnTwoPagesAndTheDialog() throws Exception {
		// main returns before its windows appear, so the test polls for the main window and then
		// for its dialog.
		JMain.main(new String[0]);
		w = (JMain) Ui.waitForWindow(win -> win instanceof JMain);
		Ui.waitForWindow(win -> win == w.configdialog);
		assertEquals("Stroke Fanner - 2 pages", w.getTitle());
		// 288 is the size of the default character set, which fills two pages as the title says.
		assertEquals(288, w.pageview.spreadCharacters.size());
		assertFalse(Ui.character(w.pageview, '口').isEmpty());
		assertSame(w, w.configdialog.getOwner());
		// The dialog's text area must mirror exactly the characters the view lays out.
		assertEquals(w.pageview.getCharacters(), Ui.find(w.configdialog, JTextArea.class, t -> true).getText());
	}

	@Test
	void j2CharacterWithDataIsDrawnWholeThenFannedWithADotAtEachGroup() {
		// 口 has four strokes; strokes 1 and 2 form one group, so stroke 2 has no dot and moves
		// with stroke 1's offset.
		SpreadCharacter sc = Ui.character(start("口").pageview, '口');
		assertNotNull(sc.strokestart[0]);
		assertNotNull(sc.strokestart[1]);
		assertNull(sc.strokestart[2]);
		assertNotNull(sc.strokestart[3]);
		assertEquals(sc.strokeoffsetx[1], sc.strokeoffsetx[2]);
		// After the initial fan, the used area starts exactly at the fan padding.
		assertEquals(SpreadCharacter.XFANPADDING, sc.getLocalUsedBounds().x);
		BufferedImage img = paint(sc);
		// Pixel 61,160 lies on the whole character, drawn black; the same pixel moved by stroke
		// 0's offset lies on its fanned copy, drawn gray.
		assertEquals(0x000000, rgb(img, sc, 61, 160));
		assertEquals(0x666666, rgb(img, sc, 61 + sc.strokeoffsetx[0], 160));
		Point dot = sc.strokestart[3];
		// The dot for group 3 is white at the stroke's start point and gray 15 units to the right,
		// on its rim.
		assertEquals(0xffffff, rgb(img, sc, dot.x, dot.y));
		assertEquals(0x666666, rgb(img, sc, dot.x + 15, dot.y));
	}

	@Test
	void j3CharacterWithoutDataShowsItsFontGlyph() {
		// 的 has no stroke data, so the view shows its font glyph, whose bounds must exceed 150
		// units each way and sit inside the box.
		SpreadCharacter sc = Ui.character(start("的").pageview, '的');
		assertTrue(sc.isEmpty());
		Rectangle glyph = sc.replacementCharacter.getBounds();
		assertTrue(glyph.width > 150 && glyph.height > 150 && glyph.x >= 0 && glyph.y >= 0, glyph.toString());
		BufferedImage img = paint(sc);
		// At least 5000 of the 90000 pixels must be pure black, which proves the glyph was
		// actually painted.
		int dark = 0;
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 300; y++)
				if (rgb(img, sc, x, y) == 0)
					dark++;
		assertTrue(dark > 5000, "dark pixels: " + dark);
	}

	@Test
	void j4UpdateKeepsEachIdeographOnceAndShowsThem() {
		start(null);
		JTextArea text = Ui.find(w.configdialog, JTextArea.class, t -> true);
		Ui.run(() -> {
			// An empty list still lays out one page, and the title uses the singular.
			text.setText("");
			Ui.button(w, "Update").doClick();
		});
		assertEquals("Stroke Fanner - 1 page", w.getTitle());
		assertEquals(1, w.pageview.pages);
		Ui.run(() -> {
			// Latin letters are dropped and the repeated 一 is kept once, in first-seen order; the
			// text area is then rewritten with the cleaned list.
			text.setText("a一一口x");
			Ui.button(w, "Update").doClick();
		});
		assertEquals("一口", w.pageview.getCharacters());
		assertEquals(2, w.pageview.spreadCharacters.size());
		assertEquals("一口", text.getText());
	}

	@Test
	void j5AbsentCharactersHideAndTheirGapsClose() {
		JPageView view = start("的一是口").pageview;
		// top is the y of the first slot on page 1; row is the vertical step, 360 local units
		// times the character scale.
		int top = view.pageY0(1) + view.page_vmargin, row = (int) (360 * view.character_scale);
		// The checkbox starts checked, so this click hides characters without data and closes
		// their slots.
		Ui.run(() -> Ui.button(w, "Include characters not in the database").doClick());
		assertFalse(Ui.character(view, '的').visible);
		assertEquals(top, Ui.character(view, '一').y);
		// The tolerance of 1 allows for rounding of the scaled row step.
		assertEquals(top + row, Ui.character(view, '口').y, 1);
		// the pointer on 一's dot, in the slot the hidden 的 held before, lights that dot
		SpreadCharacter one = Ui.character(view, '一');
		Ui.run(() -> view.setScale(0.2f, false));
		Ui.mouse(view, MouseEvent.MOUSE_MOVED, Ui.pixel(view, one, one.strokestart[0]), 0);
		assertEquals(0, one.hover);
		Ui.run(() -> Ui.button(w, "Include characters not in the database").doClick());
		assertTrue(Ui.character(view, '的').visible);
		// With 的 shown again, 口 returns to the fourth slot; three rows of rounding explain the
		// tolerance of 3.
		assertEquals(top + 3 * row, Ui.character(view, '口').y, 3);
		// eight characters fill an A5 page at 50 pt; the hidden one after them adds no page
		Ui.run(() -> {
			Ui.find(w.configdialog, JComboBox.class, c -> true).setSelectedItem("A5");
			Ui.control(w, "Character Size").valuebox.setText("50 pt");
			Ui.control(w, "Character Size").valuebox.postActionEvent();
			view.setCharacters("一二三十人大口了的");
			Ui.button(w, "Include characters not in the database").doClick();
		});
		// 了, the eighth character, still lands on page 1, and the hidden 的 after it adds no second
		// page to the title.
		assertEquals(1, Ui.character(view, '了').page);
		assertEquals("Stroke Fanner - 1 page", w.getTitle());
	}

	@Test
	void j6NumbersShowLeftOfEachCharacterOrNone() {
		// 口 follows 的 in the list and carries number 1.
		JPageView view = start("的口").pageview;
		SpreadCharacter kou = Ui.character(view, '口');
		assertEquals(1, kou.number);
		// The strip left of the character, as wide as the padding used when no number is shown, is
		// where the number is drawn.
		Rectangle numberArea = new Rectangle(0, 40, SpreadCharacter.XPADDING_NONUMBER, 80);
		assertTrue(darkIn(paint(kou), numberArea));
		// Unchecking the option sets the number to -1, and nothing dark is left in that strip.
		Ui.run(() -> Ui.button(w, "Show character numbers").doClick());
		assertEquals(-1, kou.number);
		assertFalse(darkIn(paint(kou), numberArea));
	}

	static boolean darkIn(BufferedImage img, Rectangle r) {
		// Only the blue byte is tested, so black and 0x666666 gray both count as dark and white
		// does not; the scan stops at the first dark pixel.
		for (int x = r.x; x < r.x + r.width; x++)
			for (int y = r.y; y < r.y + r.height; y++)
				if ((img.getRGB(x, y) & 0xff) < 0x80)
					return true;
		return false;
	}

	@Test
	void j7FannedStrokesTurnBlackWhenGrayIsUnchecked() {
		SpreadCharacter sc = Ui.character(start("一").pageview, '一');
		// The option starts checked, so this click turns the fan black; close restores the static
		// flag afterwards.
		Ui.run(() -> Ui.button(w, "Paint fanned strokes in gray").doClick());
		BufferedImage img = paint(sc);
		// 150,150 lies on 一's single stroke, so shifting it by the stroke's offset hits its fanned
		// copy.
		assertEquals(0x000000, rgb(img, sc, 150 + sc.strokeoffsetx[0], 150));
		Point dot = sc.strokestart[0];
		assertEquals(0x000000, rgb(img, sc, dot.x + 15, dot.y));
	}

	@Test
	void j8PaperFormatAndLandscapeLayOutAgain() {
		JPageView view = start(null).pageview;
		SpreadCharacter last = view.spreadCharacters.lastElement();
		// A4's page height is kept to compare with A3 in landscape.
		int a4Height = view.pageHeight;
		Ui.run(() -> Ui.find(w.configdialog, JComboBox.class, c -> true).setSelectedItem("A3"));
		// A3 holds the whole default set on one page, and the last character moves to page 1.
		assertEquals("Stroke Fanner - 1 page", w.getTitle());
		assertEquals(1, last.page);
		Ui.run(() -> Ui.button(w, "Landscape").doClick());
		// A3's short side equals A4's long side, so in landscape the page height is the A4 value
		// recorded earlier.
		assertEquals(a4Height, view.pageHeight);
		assertTrue(view.pageWidth > view.pageHeight);
		assertTrue(last.y < view.pageY0(1) + view.pageHeight);
	}

	@Test
	void j9SizeAndMarginsFollowTheSlidersAndTheirBoxes() {
		JPageView view = start("一二").pageview;
		JConfigDialog.JControl size = Ui.control(w, "Character Size");
		Ui.run(() -> {
			// The text box takes a value with its unit; firing its action event commits it, and
			// the slider stores hundredths of a point, so 12 pt becomes 1200.
			size.valuebox.setText("12 pt");
			size.valuebox.postActionEvent();
		});
		assertEquals(1200, size.slider.getValue());
		// For example, 1200 / 30 / 28.346457 gives a character scale of about 1.4111.
		assertEquals(1200 / 30f / 28.346457f, view.character_scale, 1e-5);
		SpreadCharacter one = Ui.character(view, '一'), two = Ui.character(view, '二');
		// Rows are spaced by 360 local units times the scale, truncated to an int.
		assertEquals((int) (one.y + 360 * view.character_scale), two.y);
		Ui.run(() -> size.slider.setValue(100));
		// The expected scale uses 300 rather than 100, about 0.3528, so the test expects slider
		// values below 300 to give the 300 scale.
		assertEquals(300 / 30f / 28.346457f, view.character_scale, 1e-5);
		JConfigDialog.JControl margin = Ui.control(w, "Horizontal Margins");
		Ui.run(() -> {
			margin.valuebox.setText("1.5 cm");
			margin.valuebox.postActionEvent();
		});
		// 1.5 cm places the first column 1500 view units right of page 1's left edge.
		assertEquals(view.pageX0(1) + 1500, one.x);
		assertThrows(NumberFormatException.class, () -> JConfigDialog.toFloat("-1 cm"));
		// Layout guides show only while the slider is pressed.
		Ui.run(() -> margin.slider.dispatchEvent(new MouseEvent(margin.slider, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(view.showLayoutGuides);
		Ui.run(() -> margin.slider.dispatchEvent(new MouseEvent(margin.slider, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertFalse(view.showLayoutGuides);
	}

	// Export PDF..., then the file chooser given the file and approved or cancelled
	void export(File pdf, boolean approve) throws InterruptedException {
		// invokeLater is used because the file chooser is modal and doClick would block the test
		// until it closes.
		SwingUtilities.invokeLater(() -> Ui.button(w, "Export PDF...").doClick());
		Dialog d = (Dialog) Ui.waitForWindow(win -> win instanceof Dialog && Ui.find((Dialog) win, JFileChooser.class, c -> true) != null);
		JFileChooser fc = Ui.find(d, JFileChooser.class, c -> true);
		// The file filter must accept folders, or the user could not move between them.
		assertTrue(fc.accept(pdf.getParentFile()), "folders are shown, to browse");
		Ui.run(() -> {
			fc.setSelectedFile(pdf);
			if (approve)
				fc.approveSelection();
			else
				fc.cancelSelection();
		});
		// An empty task on the event queue runs only after the rest of the export click has
		// finished, so the file is complete when the test reads it.
		Ui.run(() -> {});
	}

	@Test
	void j10ExportWritesAPageForEachVirtualPageAndCancelWritesNothing(@TempDir Path dir) throws Exception {
		JPageView view = start(null).pageview;
		File pdf = dir.resolve("out.pdf").toFile();
		export(pdf, true);
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			// The PDF gets one page for each page of the view.
			assertEquals(view.pages, doc.getNumberOfPages());
			// 20 DPI is enough to find dark pixels and keeps rendering cheap.
			BufferedImage first = new PDFRenderer(doc).renderImageWithDPI(0, 20);
			// the first column is full, so its last character sits near the page's foot
			assertTrue(darkIn(first, new Rectangle(0, first.getHeight() * 3 / 4, first.getWidth() / 4, first.getHeight() / 5)));
		}
		File other = dir.resolve("cancelled.pdf").toFile();
		export(other, false);
		// Cancelling writes no file, and the busy cursor must not stay on the window.
		assertFalse(other.exists());
		assertEquals(Cursor.DEFAULT_CURSOR, w.getCursor().getType());
	}

	@Test
	void j11PdfTabFitsThePageHeightToTheWindow() {
		JPageView view = start(null).pageview;
		JConfigDialog.JControl margin = Ui.control(w, "Vertical Margins");
		Ui.run(() -> {
			margin.valuebox.setText("0 cm");
			margin.valuebox.postActionEvent();
		});
		// With zero vertical margins the page height alone decides the fit.
		assertEquals(0, view.page_vmargin);
		Ui.tab(w, "PDF Export");
		JViewport viewport = view.scrollpane.getViewport();
		// The PDF tab zooms so the view is as tall as the viewport, to within a pixel, and scrolls
		// to the top left.
		assertEquals(viewport.getHeight(), view.getHeight(), 1);
		assertEquals(new Point(0, 0), viewport.getViewPosition());
	}

	@Test
	void j12PngTabZoomsToTheBitmapWidthAndLinksWidthAndHeight() throws Exception {
		JPageView view = start("一").pageview;
		Ui.tab(w, "PNG Export");
		// The PNG tab zooms so 1600 local units, the width of one column, span 160 pixels.
		assertEquals(160, 1600 * view.character_scale * view.view_scale, 0.01);
		JConfigDialog.JControl width = Ui.control(w, "Bitmap Width"), height = Ui.control(w, "Bitmap Height");
		Ui.run(() -> width.slider.setValue(800));
		// Width and height stay linked at 40 to 9: width 800 gives height 180, and height 90 gives
		// width 400.
		assertEquals(180, height.slider.getValue());
		assertEquals(800, 1600 * view.character_scale * view.view_scale, 0.01);
		Ui.run(() -> height.slider.setValue(90));
		assertEquals(400, width.slider.getValue());
		assertEquals(90, view.bitmap_height);
		SwingUtilities.invokeLater(() -> Ui.button(w, "Export PNG...").doClick());
		// Export PNG... answers with a dialog titled Sorry, which the test waits for and closes.
		Ui.waitForWindow(win -> win instanceof Dialog && "Sorry".equals(((Dialog) win).getTitle())).dispose();
	}

	// 口 alone, in a view zoomed in so that a pixel is a few local units
	SpreadCharacter zoomOnKou() {
		JPageView view = start("口").pageview;
		Ui.run(() -> view.setScale(0.2f, false));
		return Ui.character(view, '口');
	}

	@Test
	void j13DotsLightSlideKeepTheirSpacingAndMoveWithAlt() {
		SpreadCharacter sc = zoomOnKou();
		JPageView view = w.pageview;
		Point dot1 = Ui.pixel(view, sc, sc.strokestart[1]);
		// Moving over dot 1 lights it, and hover holds the group index.
		Ui.mouse(view, MouseEvent.MOUSE_MOVED, dot1, 0);
		assertEquals(1, sc.hover);
		Ui.mouse(view, MouseEvent.MOUSE_PRESSED, dot1, 0);
		// A 2000-pixel drag to the right pushes the fan against the right edge of the local area;
		// the dots after dot 1 keep POINT_SPACING, and dot 3 follows dot 1 directly because stroke
		// 2 has no dot.
		Ui.mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(dot1.x + 2000, dot1.y + 50), 0);
		Ui.mouse(view, MouseEvent.MOUSE_RELEASED, new Point(dot1.x + 2000, dot1.y + 50), 0);
		Rectangle fan = sc.getLocalUsedBounds();
		assertEquals(SpreadCharacter.WIDTH - sc.xpadding, fan.x + fan.width);
		assertEquals(sc.strokestart[1].x + SpreadCharacter.POINT_SPACING, sc.strokestart[3].x);
		assertEquals(sc.strokeoffsetx[1], sc.strokeoffsetx[2]);
		// Without Alt, the 50-pixel vertical move is ignored and the dot stays near y 60.
		assertEquals(60, sc.strokestart[1].y, 2);
		Point moved = Ui.pixel(view, sc, sc.strokestart[1]);
		Ui.mouse(view, MouseEvent.MOUSE_PRESSED, moved, 0);
		// With Alt held, the drag also moves the dot vertically: 20 pixels at view scale 0.2 give
		// 20 / (0.2 × sc.scale) local units.
		Ui.mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(moved.x - 5000, moved.y + 20), InputEvent.ALT_MASK);
		Ui.mouse(view, MouseEvent.MOUSE_RELEASED, new Point(moved.x - 5000, moved.y + 20), 0);
		// Dragging 5000 pixels left stops the fan at its left padding, and dot 1 pushes dot 0
		// ahead of it, leaving exactly one spacing between them.
		assertEquals(SpreadCharacter.XFANPADDING, sc.getLocalUsedBounds().x);
		assertEquals(sc.strokestart[0].x + SpreadCharacter.POINT_SPACING, sc.strokestart[1].x);
		assertEquals(60 + 20 / (0.2 * sc.scale), sc.strokestart[1].y, 3);
		JViewport viewport = view.scrollpane.getViewport();
		Ui.run(() -> viewport.setViewPosition(new Point(100, 100)));
		Point empty = new Point(viewport.getViewPosition().x + 5, viewport.getViewPosition().y + 5);
		// Dragging on empty space pans the view against the pointer: a move of -30, -40 takes the
		// view position from 100,100 to 130,140.
		Ui.mouse(view, MouseEvent.MOUSE_PRESSED, empty, 0);
		Ui.mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(empty.x - 30, empty.y - 40), 0);
		Ui.mouse(view, MouseEvent.MOUSE_RELEASED, new Point(empty.x - 30, empty.y - 40), 0);
		assertEquals(new Point(130, 140), viewport.getViewPosition());
	}

	// presses the key while dot i of sc is held
	static void keyOnDot(JPageView view, SpreadCharacter sc, int i, int key) {
		Point dot = Ui.pixel(view, sc, sc.strokestart[i]);
		// The key arrives while the button is held, the state in which the view acts on a dot.
		Ui.mouse(view, MouseEvent.MOUSE_PRESSED, dot, 0);
		Ui.key(view, key);
		Ui.mouse(view, MouseEvent.MOUSE_RELEASED, dot, 0);
	}

	@Test
	void j14DeleteJoinsTheHeldDotsStrokesAndInsertSplitsThem() {
		SpreadCharacter sc = zoomOnKou();
		JPageView view = w.pageview;
		// Delete on dot 3 removes its group, so stroke 3 joins group 1 and takes its offset.
		keyOnDot(view, sc, 3, KeyEvent.VK_DELETE);
		assertNull(sc.strokestart[3]);
		assertEquals(sc.strokeoffsetx[1], sc.strokeoffsetx[3]);
		// Backspace on dot 0 leaves it in place, since the first stroke has no group before it to
		// join.
		keyOnDot(view, sc, 0, KeyEvent.VK_BACK_SPACE);
		assertNotNull(sc.strokestart[0]);
		keyOnDot(view, sc, 1, KeyEvent.VK_I);
		for (int i = 1; i < 4; i++)
			assertTrue(sc.strokestart[i].x >= sc.strokestart[i - 1].x + SpreadCharacter.POINT_SPACING);
		// 三's last stroke starts left of the others, so joined to group 1 it leaks left; I on dot 0
		// pulls the fan back in and dot 1 keeps its distance
		Ui.run(() -> view.setCharacters("三"));
		SpreadCharacter three = Ui.character(view, '三');
		keyOnDot(view, three, 2, KeyEvent.VK_DELETE);
		keyOnDot(view, three, 0, KeyEvent.VK_I);
		assertTrue(three.strokestart[1].x >= three.strokestart[0].x + SpreadCharacter.POINT_SPACING);
	}

	@Test
	void j15WheelZoomsAboutThePointerAndKeysDoubleOrHalve() {
		JPageView view = start(null).pageview;
		JViewport viewport = view.scrollpane.getViewport();
		Ui.run(() -> {
			// These values let the pointer sit at 200,150 inside the viewport.
			view.setScale(0.1f, false);
			viewport.setViewPosition(new Point(1000, 1000));
		});
		Point pointer = new Point(1200, 1150);
		// page is the local point under the pointer before the zoom.
		Point page = view.toLocal(pointer);
		Ui.mouse(view, MouseEvent.MOUSE_MOVED, pointer, 0);
		// One wheel step upward multiplies the view scale by 1.2, from 0.1 to 0.12.
		Ui.run(() -> view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0, pointer.x, pointer.y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertEquals(0.12f, view.view_scale, 1e-5);
		// After the zoom, the same local point is still at 200,150 in the viewport, so the zoom is
		// centred on the pointer.
		Point after = SwingUtilities.convertPoint(view, view.toGlobal(page), viewport);
		assertEquals(200, after.x, 2);
		assertEquals(150, after.y, 2);
		// Plus doubles the scale and minus halves it, from 0.12 to 0.24 and back.
		Ui.key(view, KeyEvent.VK_PLUS);
		assertEquals(0.24f, view.view_scale, 1e-5);
		Ui.key(view, KeyEvent.VK_MINUS);
		assertEquals(0.12f, view.view_scale, 1e-5);
	}

	@Test
	void layoutWrapsToANewColumnThenToANewPage() {
		JPageView view = start(null).pageview;
		SpreadCharacter first = view.spreadCharacters.get(0);
		int column = 1;
		// The first index whose x differs from the first character's x starts the second column.
		while (view.spreadCharacters.get(column).x == first.x)
			column++;
		SpreadCharacter previous = view.spreadCharacters.get(column - 1), next = view.spreadCharacters.get(column);
		// The column broke because another row would have crossed the bottom margin.
		assertTrue(previous.y + 2 * 360 * view.character_scale > view.pageY0(1) + view.pageHeight - view.page_vmargin);
		assertEquals(first.y, next.y);
		// The new column starts at the top, 1600 local units to the right, within one unit of
		// rounding.
		assertEquals(first.x + (int) (1600 * view.character_scale), next.x, 1);
		int page = column;
		while (view.spreadCharacters.get(page).page == 1)
			page++;
		// The first character on page 2 starts at that page's left margin and at the same top y.
		assertEquals(view.pageX0(2) + view.page_hmargin, view.spreadCharacters.get(page).x);
		assertEquals(first.y, view.spreadCharacters.get(page).y);
		// Page 1 ended because another column would have crossed its right margin.
		assertTrue(view.spreadCharacters.get(page - 1).x + 2 * 1600 * view.character_scale > view.pageX0(1) + view.pageWidth - view.page_hmargin);
	}
}
