/*
 * Holds five public string fields for one client entry, all set to empty strings.
 */
package pririmex.ElbisSubway;

public class CLIENTINFO 
{
	public String cCustomerCode ;
	public String cName;
	public String cPhone;
	public String cDeptName;
	public String cCharge;
	
	public CLIENTINFO()
	{
		cCustomerCode = "";
		cName = "";
		cPhone = "";
		cDeptName = "";
		cCharge = "";		
	}
}
