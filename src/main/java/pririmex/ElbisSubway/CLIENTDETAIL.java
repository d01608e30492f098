/*
 * Plain holder of thirteen public string fields for one client record; the fields the constructor
 * sets start as empty strings.
 */
package pririmex.ElbisSubway;

public class CLIENTDETAIL 
{
	public String nClientCode;
	public String cName ;
	public String cBusoe;
	public String cDamdang;
	public String cPhone;
	public String cStart;
	public String cEnd;
	public String cLocation;
	public String nLon;
	public String nLat;
	public String cTel;
	public String cDongName;
	public String cMileage;
	
	public CLIENTDETAIL()
	{
		nClientCode = "";
		cName = "";
		cBusoe = "";
		cDamdang = "";
		cPhone = "";
		cStart = "";
		cEnd = "";
		cLocation = "";
		nLon = "";
		nLat = "";
		cTel = "";
	}
}
