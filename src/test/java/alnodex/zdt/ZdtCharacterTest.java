/*
 * Checks the stroke rules in the zdt package against the real data file, which is loaded once
 * before all tests. The tests parse single records, read a full record string through the private
 * setStrokes method, test which strokes start a new fan group, and check where strokes start and
 * end in the 300×300 box.
 */
package alnodex.zdt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules under the fanned characters: reading records, grouping strokes, and where a stroke
 * starts and ends.
 */
class ZdtCharacterTest {

	@BeforeAll
	static void load() {
		StrokeOrderDataProvider.init();
	}

	// a character holding the given records, read as setCharacter reads the data file's
	static ZdtCharacter withStrokes(String records) throws Exception {
		ZdtCharacter c = new ZdtCharacter();
		// setStrokes is private, so reflection reaches it.
		Method set = ZdtCharacter.class.getDeclaredMethod("setStrokes", String.class);
		set.setAccessible(true);
		set.invoke(c, records);
		return c;
	}

	@Test
	void recordsGiveDirectionPauseAndOutline() throws Exception {
		// The trailing space is ignored; 'p' sets the pause flag, and the three x,y pairs become
		// the outline.
		CStroke s = new CStroke("#4p 1,2 30,40 5,60 ");
		assertEquals(4, s.direction);
		assertTrue(s.pause);
		assertEquals(3, s.cshape.npoints);
		assertEquals(30, s.cshape.xpoints[1]);
		assertFalse(new CStroke("#1 1,2").pause);
		// A direction that is not a number fails in parseInt, and a point without a comma fails
		// with IllegalArgumentException.
		assertThrows(NumberFormatException.class, () -> new CStroke("#x 1,2"));
		assertThrows(IllegalArgumentException.class, () -> new CStroke("#1 1;2"));
	}

	@Test
	void leadingSpacesAreSkippedSmallStrokesDroppedAndABadRecordEmptiesTheCharacter() throws Exception {
		// Leading spaces are skipped. The strokes 4 wide and 4 high are dropped and only the 100
		// by 20 stroke is kept.
		ZdtCharacter c = withStrokes("  #3 0,0 4,0 4,100 0,100#1 0,0 100,0 100,20 0,20#1 0,0 100,0 100,4 0,4");
		assertEquals(1, c.getStrokeCount());
		assertEquals(100, c.getBounds(0).width);
		// One bad record leaves the character with no strokes at all, even though the other record
		// is good.
		assertEquals(0, withStrokes("#1 0,0 100,0 100,20 0,20#q 1,1").getStrokeCount());
		assertNull(StrokeOrderDataProvider.getStrokeOrderData("的"));
		assertEquals(0, new ZdtCharacter("的").getStrokeCount());
	}

	@Test
	void aNewGroupStartsFirstAfterAPauseOrPastAGapOf45() {
		ZdtCharacter kou = new ZdtCharacter("口");
		// 口 starts groups at strokes 0, 1 and 3, and stroke 2 continues group 1, as j2 expects.
		assertTrue(kou.isNewStroke(0));
		assertTrue(kou.isNewStroke(1));
		assertFalse(kou.isNewStroke(2));
		assertTrue(kou.isNewStroke(3));
		ZdtCharacter le = new ZdtCharacter("了");
		assertFalse(le.isNewStroke(1));
		// 了's stroke 2 starts within 45 units of stroke 1's end yet still starts a new group.
		assertTrue(le.getStrokeEnd(1).distance(le.getStrokeStart(2)) < 45);
		assertTrue(le.isNewStroke(2));
	}

	@Test
	void strokesStartAndEndAtTheEndsOfTheirDirection() {
		ZdtCharacter shi = new ZdtCharacter("十"), ren = new ZdtCharacter("人");
		// 十's horizontal stroke runs left to right and its vertical one top to bottom; 人's strokes
		// both start high and end lower left and lower right.
		assertNear(new Point(30, 120), shi.getStrokeStart(0));
		assertNear(new Point(271, 137), shi.getStrokeEnd(0));
		assertNear(new Point(140, 20), shi.getStrokeStart(1));
		assertNear(new Point(161, 279), shi.getStrokeEnd(1));
		assertNear(new Point(152, 22), ren.getStrokeStart(0));
		assertNear(new Point(30, 270), ren.getStrokeEnd(0));
		assertNear(new Point(153, 112), ren.getStrokeStart(1));
		assertNear(new Point(282, 270), ren.getStrokeEnd(1));
	}

	static void assertNear(Point expected, Point actual) {
		// 12 units of slack in the 300-unit box allow for how the outline points set the ends.
		assertTrue(expected.distance(actual) < 12, "expected near " + expected + " but was " + actual);
	}
}
