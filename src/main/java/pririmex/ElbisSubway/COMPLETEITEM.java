/*
 * Plain holder for a completed order row; all six strings default to empty.
 */
package pririmex.ElbisSubway;

public class COMPLETEITEM {
	public String OrderNumber = "";
	public String OrderState = "";
	public String cStart = "";
	public String cBaecha = "";
	public String cComplete = "";
	public String cEnd = "";
}
