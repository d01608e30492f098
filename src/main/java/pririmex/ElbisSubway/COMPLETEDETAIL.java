package pririmex.ElbisSubway;

/**
 * Detail record for one completed order. All fields are text and start as "", never null.
 */
public class COMPLETEDETAIL {
	public String nOrderNumber = "";
	public String nOrderState = "";							// 주문상태 
	public String cCenterTel = "";							// 센터SMS
	public String cMileage = "";							// 주행거리 
											
	public String cKindofCar = "";							// 차종 
	public String cTypeofMoney = "";						// 결제 
	public String cMoney = "";								// 요금 
	public String cSummary = "";							// 적요 
	public String cDummy = "";								// 상품명칭 
	public String cTitle = "";								// 통신비고

	// 승객정보 
	public String cPhone1 = "";							// 폰번호1 
	public String cStartName = "";							// 출발지(이름또는별명)
	public String cStartDong = "";							// 출발지동 
	public String cPhone2 = "";								// 폰번호2 
	public String cClientName = "";							// 승객명
	public String cEndDong = "";							// 목적지동 
	public String cTel1 = "";								// 유선번호1 
	public String cTime = "";								// 지정시간 
	public String bDummy1 = "";								// 예비
	public String bAbleCard = "";							// 카드가능여부 
	public String nConsignMoney = "";						// 탁송료 
	public String nSettledState = "";						// 정산상태 
}
