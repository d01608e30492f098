package pririmex.ElbisSubway;

public class USERINFO
{
    public String cSystemMsgNumber = "";
    public String cMembershipMsgNumber = "";
    public String cCallCenterMsgNumber = "";
    public int nRepaireMoney = 0;				// 수리비 정산 상한액
    public int nConnectCycle = 0;				// 롱접속 주기
    public boolean bAutoRequest = false;
    public int nRequestCycle = 0;				// 자동, 수동 호출 주기
    public int nGPSCycle = 0;					// GPS 수신 Cycle
    public boolean bDisablePosSave = false;		// 테스트기사 : true, 일반기사 : false
    public boolean bYesSmall = false;
    public boolean bUseVoiceChat = false;
    public String bIsBluetoothPda = "";		// 환성 Direct Connect	: 0 (PDA 안씀)
                                            // 환성 Indirect Connect : 1 (블루투스 사용)
                                            // 환성 Indirect Connect : 2 (포인트온 사용)
    public String cBTMacAddr = "";				// 블루투스 MacAddr
    public String cBTRandomNum = "";				// 블루투스 RandomNum
    public boolean bViewCard = false;
    public boolean bUseCard = false;
    public boolean bPunchOut = false;			// 기사 정보변경(이름, 주민번호, 운수사코드, 차량번호)
    public String cGroupName = "";				// 소속 운수사명
    public boolean bAttendance = false;			// 출석 상태 유무
    public boolean RunCancel = false;                //단말기 휴면 안되게 하기 위한 플래그

    public String  RunCancelTime = "";
    public boolean isSignComplete = false;      // 사인 완료 여부
    public String requestAccount = "N";         // 기사님 계좌 정보 등록 여부
    public String myCard = "0";                 // 기사님 구매한 카드 정보

    public String niceName = "";
    public String niceRRN = "";
    public String niceToken = "";
    public String niceTokenValId = "";
    public String niceKey = "";
    public String niceIv = "";
    public String niceHmac = "";
    public String niceTargetMessage = "";
    public String niceExitCheck = "";

    public void setUserInfo(USERINFO userinfo)
    {
        cSystemMsgNumber = userinfo.cSystemMsgNumber;
        cMembershipMsgNumber = userinfo.cMembershipMsgNumber;
        cCallCenterMsgNumber = userinfo.cCallCenterMsgNumber;
        nRepaireMoney = userinfo.nRepaireMoney;
        nConnectCycle = userinfo.nConnectCycle;
        bAutoRequest = userinfo.bAutoRequest;
        nRequestCycle = userinfo.nRequestCycle;
        nGPSCycle = userinfo.nGPSCycle;
        bDisablePosSave = userinfo.bDisablePosSave;
        bYesSmall = userinfo.bYesSmall;
        bUseVoiceChat = userinfo.bUseVoiceChat;
        bIsBluetoothPda = userinfo.bIsBluetoothPda;
        cBTMacAddr = userinfo.cBTMacAddr;
        cBTRandomNum = userinfo.cBTRandomNum;
        bViewCard = userinfo.bViewCard;
        bUseCard = userinfo.bUseCard;
        bPunchOut = userinfo.bPunchOut;
        cGroupName = userinfo.cGroupName;
        bAttendance = userinfo.bAttendance;
        RunCancel = userinfo.RunCancel;
        RunCancelTime = userinfo.RunCancelTime;
        isSignComplete = userinfo.isSignComplete;   // 사인 완료 여부
        requestAccount = userinfo.requestAccount;
        myCard = userinfo.myCard;           // 기사님 구매한 카드 정보

        niceName = userinfo.niceName;
        niceRRN = userinfo.niceRRN;
        niceToken = userinfo.niceToken;
        niceTokenValId = userinfo.niceTokenValId;
        niceKey = userinfo.niceKey;
        niceIv = userinfo.niceIv;
        niceHmac = userinfo.niceHmac;
        niceTargetMessage = userinfo.niceTargetMessage;
        niceExitCheck = userinfo.niceExitCheck;
    }

    public USERINFO()
    {

    }
}
