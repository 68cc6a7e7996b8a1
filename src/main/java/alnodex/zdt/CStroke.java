package alnodex.zdt;

import java.awt.Polygon;

/**
 * One stroke, read from a record such as "#1 20,140 280,130 285,150 20,160": '#', the direction
 * digit (see ZdtCharacter.getStrokeExtremity), an optional 'p' when the stroke ends with a pause,
 * then the outline's x,y points in the character's 300x300 box. A record that cannot be read throws.
 */
public class CStroke {
	Polygon cshape = new Polygon();
	int direction;
	boolean pause;

	public CStroke(String record) {
		String[] fields = record.substring(1).trim().split("\\s+");
		pause = fields[0].endsWith("p");
		direction = Integer.parseInt(pause ? fields[0].substring(0, fields[0].length() - 1) : fields[0]);
		for (int i = 1; i < fields.length; i++) {
			String[] xy = fields[i].split(",");
			if (xy.length != 2)
				throw new IllegalArgumentException("Bad point " + fields[i] + " in " + record);
			cshape.addPoint(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
		}
	}
}
