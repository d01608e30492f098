/*
 * Holds one board list entry's number, title and content as strings that start empty.
 */
package pririmex.ElbisSubway;

public class BOARDITEM
{
	public String nNumber;
	public String BoardTitle;
	public String BoardContent;
	
	public BOARDITEM()
	{
		nNumber = "";
		BoardTitle = "";		
		BoardContent = "";
	}
}
