/*
 * Plain holder of three selected names and two codes, each starting as an empty string rather than
 * null.
 */
package pririmex.ElbisSubway;

public class DONGSEARCH
{
	public String sSelSido;
	public String sSelGuGun;
	public String sSelDong;
	public String nSidoCode;
	public String nGuGunCode;
	
	public DONGSEARCH()
	{
		sSelSido = "";
		sSelGuGun = "";
		sSelDong = "";
		
		nSidoCode = "";
		nGuGunCode = "";
	}
}
