/*
 * Contract for storing stroke data strings and looking them up by character.
 */
package alnodex.zdt;

public interface IStrokeDataDao {
	
	void saveStrokeData(String character, String strokeData);
	String getStrokeDataForCharacter(String character);

}
