package pririmex.ElbisSubway;

/**
 * Connection details for one passenger request. Every field is text and starts as "", never null.
 */
public class CONNINFO {
	public String	sSongNum = "";		// 접수자송번호
	public String	sCarNum = "";		// 접수곳자차량번호
	public String	sStartStation = "";	// 출발역
	public String	sEndStation = "";	// 도착역	
	public String	sEndDong = "";		// 목적지동
	public String	sEndRegion = "";	// 목적지지역


	public String  nLocalCode = "";  	// 회원사 코드
	public String	sName = "";			// 승객명
	public String	sPhone = "";		// 연락처

	public String  sStartTime = "";  	// 대기시작시간
	public String  sEndTime = "";    	// 대기종료시간
	public String  sMemo = "";    	// 메모
}
