/*
 * Keeps stroke data in a HashMap keyed by character string; saving a character again replaces its
 * data, and unsaved characters read back as null.
 */
package alnodex.zdt;

import java.util.HashMap;
import java.util.Map;

public class InMemoryStrokeDataDao implements IStrokeDataDao {

	private Map<String, String> strokeDataMap = new HashMap<String, String>();
	
	@Override
	public void saveStrokeData(String character, String strokeData) {
		strokeDataMap.put(character, strokeData);
	}

	@Override
	public String getStrokeDataForCharacter(String character) {
		return strokeDataMap.get(character);
	}

}
