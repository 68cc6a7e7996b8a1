package alnodex.zdt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Serves each character's stroke records, read once by init from the classpath file
 * alnodex/zdt/strokeorder.txt: one character a line, a space, then its '#'-records.
 */
public class StrokeOrderDataProvider {
	static final String DATA_FILE = "strokeorder.txt";
	private static IStrokeDataDao dao = new InMemoryStrokeDataDao();

	public static void init() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StrokeOrderDataProvider.class.getResourceAsStream(DATA_FILE), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				int space = line.indexOf(' ');
				if (space > 0)
					dao.saveStrokeData(line.substring(0, space), line.substring(space + 1));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + DATA_FILE, e);
		}
	}

	/**
	 * Null for a character without data.
	 */
	public static String getStrokeOrderData(String character) {
		return dao.getStrokeDataForCharacter(character);
	}
}
