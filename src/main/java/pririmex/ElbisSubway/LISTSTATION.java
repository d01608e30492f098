/*
 * Holds one parsed exit record: its label and two coordinate strings.
 */
package pririmex.ElbisSubway;

public class LISTSTATION {
	String StationName = "";
	String StationLon = "";
	String StationLat = "";
}
