/*
 * Collects the app's constants: request, packet and message codes, dialog and list ids, map types,
 * card and cash states, server endpoints and text delimiters. Each numeric group is its own id
 * space, so LIST_NEW, DLG_MONEY_INPUT and RESULT_CARD all being 1 carries meaning only within each
 * group. SERVER_IP, GALEXYVERSION, SERVER_PORT, DELIMITER, ROW_DELIMITER and TESTMODE are not
 * final and can be reassigned at run time.
 */
package pririmex.ElbisSubway;

public class DEFINE {

	public static final int ACTIVITY_RESULT_USER_STATION_POS = 10001;

	public static final int COMMAND_TYPE_REQUEST = 0x00;
	public static final int COMMAND_TYPE_START = 0x01;
	public static final int COMMAND_TYPE_END = 0x02;

	public static final int PT_REQUEST_PDA = 500;
	public static final int PT_RESPONSE_PDA = 501;
	
	public static final int PST_CARD_REQUEST_PDA = 602;
	public static final int PST_CARD_COMPLETE_CANCLE_PDA = 610;
	public static final int PST_CASH_REQUEST_PDA = 608;
	public static final int PST_CASH_COMPLETE_CANCEL_PDA = 611;
	
	public static final int SCREEN_MAP_VIEW = 10008;
	
	public static String SERVER_IP = "203.0.113.10";
	public static String GALEXYVERSION = "1.10";
	
	public static int SERVER_PORT = 18000;
	
	public static final int HEAD_SIZE = 16;
	
	public static final int DIALOG_PROGRESS_SHOW_LOGIN = 0;
	public static final int DIALOG_PROGRESS_SHOW_COMPLETE = 1;
	public static final int DIALOG_PROGRESS_SHOW_BOARD = 2;	
	/**
	 * Shares value 1 with DIALOG_PROGRESS_SHOW_COMPLETE, so the two cannot be told apart by value.
	 */
	public static final int DIALOG_SHOW_DAY_DIALOG = 1;
	
	public static final int LINE_SEOUL = 0;
	public static final int LINE_BUSAN = 1;
	public static final int LINE_DAEGU = 2;
	public static final int LINE_DAEJUN = 3;
	
	public static final int LIST_NEW = 1;
	public static final int LIST_COMPLETE = 2;
	public static final int LIST_BOARD = 3;
	public static final int LIST_GROUP_BOARD = 4;
	public static final int LIST_TRUCK = 5;
	
	public static final int SOUND_ORDER = 0;
	/**
	 * SOUND_MESSAGE and SOUND_ALLOC both equal 2, so a check against either matches both.
	 */
	public static final int SOUND_MESSAGE = 2;
	public static final int SOUND_BAECHA = 1;
	public static final int SOUND_ALLOC = 2;
	
	/**
	 * These are the values stored in DATA.nMapType. Its default 0 means MAP_NO_MAP applies until
	 * another type is set.
	 */
	public static final int MAP_NO_MAP = 0;
	public static final int MAP_ROUSEN = 1;
	public static final int MAP_INAVIAIR = 2;
	public static final int MAP_DAUM = 3;
	
	public static final int DLG_REGION = 10000;
	public static final int DLG_MENU = 10001;
	public static final int DLG_YESNO = 10002;
	public static final int DLG_PHOTO = 10003;
	public static final int DLG_BOARD = 10004;
	public static final int DLG_ORDER_DETAIL = 10005;
	public static final int DLG_SELECT_STATION = 10006;
	public static final int DLG_SELECT_LINE = 10007;
	
	/**
	 * DLG_* 1–10, BLUETOOTH_* 11–16 and CARD_STATE_* 21–24 do not overlap, so one integer field or
	 * switch can carry codes from all three groups.
	 */
	public static final int DLG_MONEY_INPUT = 1;
	public static final int DLG_PHONE_INPUT = 2;
	public static final int DLG_CARD = 3;
	public static final int DLG_CARD_CANCEL = 4;
	public static final int DLG_SIGN = 5;
	public static final int DLG_RESULT = 6;
	public static final int DLG_CASH_MONEY_INPUT = 7;
	public static final int DLG_CASH_PHONE_INPUT = 8;
	public static final int DLG_DEVICE_INIT = 9;
	public static final int DLG_CARD_PHONE_INPUT = 10;
	
	public static final int BLUETOOTH_INIT = 11;
	public static final int BLUETOOTH_ACCEPT = 12;
	public static final int BLUETOOTH_CONNECT = 13;
	public static final int BLUETOOTH_DISCONNECT = 14;
	public static final int BLUETOOTH_DATA_READ = 15;
	public static final int BLUETOOTH_CONNECT_FAIL = 16;
	
	public static final int AGREEMENT_REQUEST = 10016;
	
	/**
	 * DELIMITER is a single control character. ROW_DELIMITER is two characters, another control
	 * character followed by NUL, so a match needs both.
	 */
	public static String DELIMITER = "\u0018";
	public static String ROW_DELIMITER = "\u0019\0";

	public final static int CARD_SERVER_PORT = 50000;
	public final static int CARD_SERVER_REAL_PORT = 50100;
	public final static int CASH_SERVER_REAL_PORT = 50101;
	public final static String CARD_SERVER_IP = "203.0.113.20";
	public final static String CARD_SERVER_REAL_IP = "203.0.113.20";
	public final static String CASH_SERVER_REAL_IP = "203.0.113.20";
	
	public final static int CARD_STATE_NONE = 21;
	public final static int CARD_STATE_SENDMONEY = 22;
	public final static int CARD_STATE_CARDREADING = 23;
	public final static int CARD_STATE_CLOSE = 24;

	public final static int RESULT_CARD   = 1;
	public final static int RESULT_CASH  = 2;
	public final static int RESULT_CARD_CANCEL  = 3;
	
	public final static int RRN_RESULT = 10017;	
	public final static int RRN_ERROR = 10018;
	
	/**
	 * HOST ends with a slash and API has none at its start, so HOST + API gives a path with a
	 * single slash.
	 */
	public static final String SYSTEM_CHECK_HOST = "http://203.0.113.30:11510/";
	public static final String SYSTEM_CHECK_API = "api/Emergency";

	public static final String AGREEMENT_URL_1 = "http://updates.example/updateInfo/Agreement1.html";
	public static final String AGREEMENT_URL_2 = "http://updates.example/updateInfo/Agreement2.html";
	public static final String AGREEMENT_URL_3 = "http://updates.example/updateInfo/Agreement3.html";
	public static final String AGREEMENT_URL_4 = "http://updates.example/updateInfo/AppAgreement/PririmexTruck.html";
	
	public static boolean TESTMODE = false;
}
