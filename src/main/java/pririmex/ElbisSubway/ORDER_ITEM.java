package pririmex.ElbisSubway;

public class ORDER_ITEM {
	public String sDis = "";			//거리
	public String sStart = ""; 		//출발지
	public String sEnd = "";	 	//목적지
	public String sCarKind = ""; 	//차종
	public String sMoney = ""; 		//요금
	public String sSeqNo = ""; 
	public String sState = ""; 		//상태
	public String sWangBok = ""; 	//왕복
	public String sFast = ""; 		//급송
	
	public String sSusuryo = ""; //수수료
	public String sLon = "";	 //경도
	public String sLat = ""; 	 //위도
	
	
	public String sStartSigun = ""; //출발지 시군
	public String sEndSigun = ""; 
}
