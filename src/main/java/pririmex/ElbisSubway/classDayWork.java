package pririmex.ElbisSubway;

/**
 * One row of the rider's work history (DayReport3).
 */
public class classDayWork {
	public String OrderDate = "";
	public String AllocateTime = "";
	public String StartDong = "";
	public String EndDong = "";
	public String Payment = "";
	public String Total = "";
	public String CName = "";
	public String ccTelno = "";
}
