package pririmex.ElbisSubway;

/**
 * One row of the rider's in/out ledger (DayReport2).
 */
public class classRiderInOut {
	public String OrderDate = "";
	public String OrderDay = "";
	public String InputMoney = "";
	public String OutputMoney = "";
	public String Total = "";
	public String Comment = "";
}
