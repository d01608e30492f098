/*
 * Holds the subject, writer, date and content of one board post, each starting as an empty string.
 */
package pririmex.ElbisSubway;

public class BOARDDETAIL 
{
	public String 		m_strSubject ;
	public String 		m_strWriter;
	public String 		m_strDate;
	public String 		m_strContent;
	
	public BOARDDETAIL()
	{
		m_strSubject = "";
		m_strWriter = "";
		m_strDate = "";
		m_strContent = "";		
	}
}
