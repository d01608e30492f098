package pririmex.ElbisSubway;

/**
 * Numeric codes for socket packets and handler messages. They are compile-time constants, so Java
 * copies their values into every class that uses them. After changing a value, every user must be
 * recompiled.
 */
public class PROTOCOL {

    /**
     * This shares the value 1 with HANDLER_MESSAGE_LOGIN_START. The two can only be told apart
     * when they go to different handlers.
     */
    public final static int HANDLER_MESSAGE_REFRESH_ORDER    = 1;				// 배차화면을 갱신하시오.

    /**
     * PT_* values 101 to 107 overlap PST_* and PE_* values. A code means something only together
     * with the field it is read from.
     */
    public static final int PT_REQUEST			= 101;							// 요청
    public static final int PT_RESPONSE       	= 102;							// 응답
    public static final int PT_OK             	= 103;							// 응답에 대한 성공
    public static final int PT_CANCEL         	= 104;							// 취소
    public static final int PT_ERROR          	= 105;				            // 응답에 대한 에러
    public static final int PT_DATA				= 106;							// 데이터 본문
    public static final int PT_MESSAGE			= 107;							// 메시지 교환

    /**
     * Subtypes are not numbered in declaration order; look a value up by its constant, never by
     * position. Login alone has three subtypes: 101, 136 and 179.
     */
    public static final int PST_LOGIN 						   = 101;                                   // 라이더가 로그 인한다.
    public static final int PST_LOGIN2 						   = 136;                                   // 라이더가 로그 인한다.(버전 추가)
    public static final int PST_LOGIN_NEW 						   = 179;                                 // 라이더가 로그 인한다.
    /**
     * The wide-area (광역) and regional (권역) variants of one request carry separate codes, here 103
     * and 137.
     */
    public static final int PST_D_ORDER						   = 103;								   // 선착배차(광역).
    public static final int PST_D_ORDER2                       = 137;							  	   // 선차배차(권역).
    public static final int PST_GPS_DATA					   = 102;				                   // 위치정보 전송(광역).
    public static final int PST_SYSTEM_MESSAGE				   = 104;								   // 시스템 메시지 수신.
    public static final int PST_MEMBERSHIP_MESSAGE			   = 105;								   // 월정액회원 요청 메시지 수신.
    public static final int PST_DEST_LIST					   = 108;							   	   // 주요지 리스트 수신.
    public static final int PST_DEST_DATA					   = 109;							   	   // 주요지 데이터 수신.
    public static final int PST_ORDER_COMPLETE				   = 110;							   	   // 오더가 완료되었다.
    public static final int PST_BULLETIN					   = 113;									// 공지사항 수신
    public static final int PST_BULLETIN_DETAIL				= 114;									// 공지사항 상세
    public static final int PST_BULLETIN_GROUP				= 115;									// 그룹공지사항

    public static final int PST_D_ORDER_DETAIL				   = 112;							   	   // 선착배차 자세한 데이터(광역-1).
    public static final int PST_D_ORDER_DETAIL2				= 138;									// 선착배차 자세한 데이터(권역-2).

    public static final int PST_D_ORDER_DETAIL3                = 150;                                  // 선착배차 자세한 데이터(권역-3).
    public static final int PST_CUST_POSITION				   = 151;                                 // 선착배차 좌표 데이터.
    public static final int PST_CONN_ORDER_INFO                = 152;                             // 고객정보요청.
    public static final int PST_CONN_ORDER_SAVE                = 154;                             // 선착콜 선착 요청
    public static final int PST_DEST_CONFIRM				   = 134;							   	   // 주요지 데이터 수신확인.
    public static final int PST_COMPLETED_ORDER				   = 111;								   // 완료된오더수신.

    /**
     * Zero and negative values lie below the other handler codes, which start at 1.
     */
    public static final int HANDLER_MESSAGE_SOCKET_DISCONNECTED = -1;
    public static final int HANDLER_MESSAGE_SOCKET_NOT_EXCUTE = 0;
    public static final int HANDLER_MESSAGE_LOGIN_START         = 1;    // 로그인
    public static final int HANDLER_MESSAGE_LOGIN_RESTART       = 2;    // 라이더 로그인 다시시작

    public static final int HANDLER_MESSAGE_GPS_NO				= 1000;
    public static final int HANDLER_MESSAGE_GPS_OK				= 2000;
    /**
     * This sits outside the thousand steps used by the other handler codes and must stay distinct
     * from HANDLER_MESSAGE_ORDERSELECT at 10000.
     */
    public static final int HANDLER_GPS_TIMER_START             = 10002;
    public static final int HANDLER_MESSAGE_ORDER_SEARCH        = 3000; // 선착요금 산출요청
    public static final int HANDLER_MESSAGE_COMPLETE_SEARCH    = 4000; // 오더완료요금 산출요청
    public static final int HANDLER_MESSAGE_BOARD_SEARCH        = 5000;

    public static final int HANDLER_MESSAGE_LOGIN_ERROR          = 6000; // 로그인 시도 중 에러 발생
    public static final int HANDLER_MESSAGE_GROUPBOARD_SEARCH    = 7000;
    public static final int HANDLER_MESSAGE_AUTO                 = 8000;
    public static final int HANDLER_MESSAGE_MENUAL               = 9000;
    public static final int HANDLER_MESSAGE_ORDERSELECT          = 10000;

    /**
     * Negative like SOCKET_DISCONNECTED, so it cannot collide with the positive message codes.
     */
    public static final int HANDLER_MESSAGE_THREAD_DYING        = -99;

    /**
     * 118 and 119 are also PE_OK_HELP_ME and PE_ALREADY_HELP_ME; only the field they are read from
     * separates them.
     */
    public static final int PST_Q_ORDER					   = 118;							   	   // 선착배차(광역).
    public static final int PST_Q_ORDER_DETAIL			   = 119;							   	   // 선착배차 자세한 데이터(광역-2).

    public static final int PST_USERSINJEUNG_INSERT			= 246;								   // 사용자 단말 신청
    public static final int PST_GET_BANKCODE_NAME_CHECK		= 242;								   // 은행코드 체크
    public static final int PST_GET_BANKCODE_NAME_URL_CHK    = 244;								   // 은행코드 체크
    public static final int PST_INSERT_BANKCODE_NAME_LIST	= 243;								   // 은행데이터 입력
    public static final int PST_CUSTOMER_BY_CODE		   = 120;										   // API(AUTOLINE) 고객코드 조회.
    public static final int PST_CUSTOMER_BY_TELNO		   = 121;										   // API(AUTOLINE) 전화번호로 고객 조회.
    public static final int PST_INSERT_CUSTOMER			   = 180;										   // API(AUTOLINE) 고객정보 입력.
    public static final int PST_D_CALCULATION			   = 122;										   // API(AUTOLINE) 요금산출(광역).
    public static final int PST_D_CALCULATION2			   = 135;										   // API(AUTOLINE) 요금산출(권역).
    public static final int PST_ALLOC_REQUEST			   = 107;										   // API(AUTOLINE) 배차요청.
    public static final int PST_ALLOC_REQUEST2			   = 139;									   // API(AUTOLINE) 배차요청(권역).
    public static final int PST_ALLOC_CANCEL			   = 124;										   // API(AUTOLINE) 배차취소.
    public static final int PST_CALLCENTER_MESSAGE		   = 106;										   // 콜센터가 라이더에게 보내는 메시지.
    public static final int PST_MESSAGE					   = 125;										   // 콜센터와 메시지 교환...
    public static final int PST_MESSAGE_OK				   = 210;
    public static final int PST_ORDER_CONFIRM			   = 127;										   //콜센터와 선착배차 통신.


    public static final int PST_MY_LOAD					   = 133;									//나의화물정보등록.
    public static final int PST_HELP_ME					   = 126;                                     // 콜센터와 고객 통신.
    public static final int PST_CONNECTION				   = 132;                                     // 콜센터와 고객 통신.
    public static final int PST_CONNECTION_CLOSE		   = 129;                                     // 콜센터와 고객 통신.
    public static final int PST_LICENSE					   = 130;

    /**
     * One image transfer uses three codes in sequence: start, then SIGN_SAVE, then end, as their
     * comments describe.
     */
    public static final int PST_SIGN_SAVE_START            = 400;                                     // 전자계약서 이미지 전송 시작
    public static final int PST_SIGN_SAVE                  = 401;                                     // 전자계약서 이미지 전송
    public static final int PST_SIGN_SAVE_END              = 402;                                     // 전자계약서 이미지 전송 완료

    public static final int PST_CARD_INFO                  = 403;                                     // 카드 정보 전송
    public static final int PST_CASH_INFO                  = 404;                                     // 현금 정보 전송

    public static final int PST_TIMER_OFF				   = 301;									   // 일반배차에서 타이머OFF할 때 보내는 메시지.


    public static final int PST_BUS_LIST							  = 116;										   // 콜센터에서 업체정보 요청.
    public static final int PST_BUS_DETAIL						  = 117;

    public static final int PST_CLOSING					= 131;

    public static final int PST_INOUT_REPORT				= 213;                                   // 건별출근신고서

    public static final int PST_INSERT_RIDER_TRANSFER_ACCOUNT				= 216;                                   // 배송관리 계좌 등록이체
    public static final int PST_INSERT_RIDER_TRANSFER_ACCOUNT_CANCEL				= 217;                                   // 배송관리 계좌 등록이체 취소


    public static final int PST_INSERT_RIDER_REALTIME_TRANSFER_ACCOUNT				= 218;                                   // 배송관리 실시간 계좌이체



    public static final int PST_GET_RIDER_ACC			   = 215;									   // 배송관리 기사 명의 가져오기

    public static final int PST_GET_HOSUN				= 143;                                   // 배송관리 info 가져오기
    public static final int PST_GET_STATION_NAME			= 144;                                   // 배송관리 info 가져오기

    public static final int PST_GET_SUBWAY_EXIT			= 145;			                      // 배송관리 지하철 출구 조회


    public static final int PST_STATION_LIST			   = 160;                                   // 지하철역 리스트
    public static final int PST_SRHCUSTOMER_LIST		   = 171;                                   // 고객정보
    public static final int PST_UPDATE_PAY			   = 170;	                                  // 고객정보
    public static final int PST_UPDATE_SIGN			   = 190;
    public static final int PST_SEARCH_DONG					= 161;																				// 거리 측정

    public static final int PST_SECTOR_SIDO                 = 140;								// 권역 :: 시,도 선택
    public static final int PST_SECTOR_GUNGU                 = 141;								// 권역 :: 시, 구, 군 선택
    public static final int PST_SECTOR_SET                 = 142;								// 권역 :: 세팅
    public static final int PST_RIDER_INFO                 = 245;						     // 세팅



    public static final int PST_NICE_TOKEN_VAL                 = 282;						     // 나이스 신분증 토큰검증
    public static final int PST_UPDATE_JUMIN_CERTICATION                 = 283;



    public static final int PST_RIDER_DAYWORK              = 214;						     // 라이더 대기신청/퇴근신청

    public static final int PST_RUN_CANCEL                 = 212;									   //운행시작 후 운행취소.

    public static final int PST_BUSSTOP_LIST			   = 128;										   // 지하철 리스트.
    public static final int PST_Q_CALCULATION			   = 123;											   // 요금산출(권역).



    /**
     * Success is 106, not 0. A zero or default result therefore never equals PE_OK. The value is
     * also the same as PT_DATA.
     */
    public static final int PE_OK = 106;
    public static final int PE_INVALID_CID = 101;
    public static final int PE_ORDER_NOT_FOUND = 102;
    public static final int PE_ALREADY_ALLOCATED = 103;
    public static final int PE_INVALID_ORDER = 104;
    public static final int PE_DEST_LIST_NOT_FOUND = 105;
    public static final int PE_ERROR = 107;
    public static final int PE_NO_DATA = 108;
    public static final int PE_TIMEOUT_ERROR = 109;
    public static final int PE_ORDER_ONLY_MAN = 110;
    public static final int PE_NO_CHARGE = 111;
    public static final int PE_NOT_COMPLETE_ORDER = 112;
    public static final int PE_NO_LIMITS = 113;
    public static final int PE_ATTENDANCE = 114;
    public static final int PE_QUERY_ERROR = 115;
    public static final int PE_DUPLICATE_DATE = 116;
    public static final int PE_LOGIN_OK = 117;
    public static final int PE_OK_HELP_ME 		= 118;
    public static final int PE_ALREADY_HELP_ME 	= 119;
    public static final int PE_LOCATION_CHANGED = 120;
    public static final int PE_INVALID_PROTOCOL = 121;
    public static final int PE_UNDEFINED_PROTOCOL = 122;
    public static final int PE_CONNECTION_CLOSE = 123;
    public static final int PE_CLOSE = 124;
    public static final int PE_NO_ATTENDANCE = 125;
    /**
     * 127 is declared before 126; the order of declaration here carries no meaning.
     */
    public static final int PE_ALREADY_CONNECTION = 127;
    public static final int PE_OK_CONNECTION = 126;
    public static final int PE_MY_LOAD = 128;

    public static final int PE_POSITION_SAVE = 129;
    public static final int PE_NO_RIDER = 131;
    public static final int PE_NO_CUSTOMER = 132;
    public static final int PE_FAIL_ALLOCATE=133;
    public static final int PE_ATTENDANCE_TIME=134;
    public static final int PE_PUNCHOUT_TIME=135;
    /**
     * With 130 placed here, the PE_* codes cover every value from 101 to 135 without gaps or
     * repeats.
     */
    public static final int PE_NO_POSITION=130;


}
