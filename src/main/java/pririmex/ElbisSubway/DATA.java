/*
 * Holds app-wide mutable state in static fields, with helpers that work on it: launcher intents
 * for two external apps, coordinate conversions, a timer for the real-time account request,
 * map-type and group tests, and formatters for dates, amounts and payment codes. The map tests
 * compare nMapType with the DEFINE.MAP_* constants. The group, punch-out, attendance and
 * repair-money helpers go through the shared UserInfo object, so it must be filled in before they
 * are called.
 */
package pririmex.ElbisSubway;

import android.content.ComponentName;
import android.content.Intent;

import com.rousen.service.RousenServiceConnect;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DATA {

	public static boolean bFirstTime = true;
	
	/**
	 * Two minutes in milliseconds (2·60·1000 = 120000), to be compared with
	 * GetRealTimeAccountRequestTime.
	 */
	private static final long REALTIME_ACCOUNT_TIME_LIMIT = 2*60*1000;
	
	public static boolean TESTCODE = true;
	
	public static boolean USINGMAPVIEW = false;
	
	/**
	 * Builds an explicit launcher intent for another app's main activity, and the caller starts
	 * it. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start it.
	 */
	public static Intent ShowRousen()
	{
		ComponentName cn = new ComponentName("com.rousen.app", "com.rousen.app.rousen");  

		Intent intent = new Intent(Intent.ACTION_MAIN);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setComponent(cn);  

		return intent;
	}	
		
	/**
	 * Same kind of launcher intent as ShowRousen, for a different package and activity.
	 */
	public static Intent ShowMapZin()
	{
		ComponentName cn = new ComponentName("kr.co.navi", "kr.co.navi.NaviActivity");  

		Intent intent = new Intent(Intent.ACTION_MAIN);  
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setComponent(cn);  

		return intent;		
	}
	
	/**
	 * Divides by 60·60·100 = 360000 units per degree, then scales to units of 1e-7 degree; for
	 * example 360000 → 1.0 → 10000000. The cast truncates toward zero.
	 */
	public static int gps(int data)
	{
		double dblData = (double)data/(60.0*60.0*100.0);
		
		return (int)(dblData*10000000.0);
	}
	
	/**
	 * N = SrcEarthA/√(1−SrcEarthE2·sin²φ). The correction (DispX·cos λ + DispY·sin λ)/(N·cos φ) is
	 * in radians, so it is converted to degrees before being added; near the poles cos φ → 0 and
	 * the correction grows without bound.
	 */
	public static double WGS84toBesselLon(double srcLatitude, double srcLongitude) {
		double lat, lon, dX;
		double besselLon;
		double SrcEarthA = 6378137.0;
		double SrcEarthE2 = 0.0066943799901413165;
		double DesEarthH;
		double DispX = -481;
		double DispY = -128;
		double d_rad = Math.PI / 180.0;
		double N;//m

		lat = srcLatitude * d_rad;
		lon = srcLongitude * d_rad;

		N = SrcEarthA / Math.pow((1.0 - SrcEarthE2 * (Math.sin(lat) * Math.sin(lat))), 0.5);
		DesEarthH = 6.3354393272928195E06 / Math.pow((1.0 - SrcEarthE2 * (Math.sin(lat) * Math.sin(lat))), 1.5);

		dX = DispX * Math.cos(lon) + DispY * Math.sin(lon);
		dX /= (N * Math.cos(lat));
		besselLon = srcLongitude + dX * (180.0 / Math.PI);

		return besselLon;
	}

	/**
	 * Combines a cos φ term, the DispX/DispY terms and a sin 2φ term, then divides by DesEarthH,
	 * which scales as 1/(1−e²·sin²φ)^1.5. The result in radians is converted to degrees and added
	 * to the input latitude.
	 */
	public static double WGS84toBesselLat(double srcLatitude, double srcLongitude) {
		double lat, lon, dY;
		double besselLat;
		double SrcEarthA = 6378137.0;
		double SrcEarthE2 = 0.0066943799901413165;
		double DesEarthH;
		double DispX = -481;
		double DispY = -128;
		double d_rad = Math.PI / 180.0;
		double N;//m

		lat = srcLatitude * d_rad;
		lon = srcLongitude * d_rad;

		N = SrcEarthA / Math.pow((1.0 - SrcEarthE2 * (Math.sin(lat) * Math.sin(lat))), 0.5);
		DesEarthH = 6.3354393272928195E06 / Math.pow((1.0 - SrcEarthE2 * (Math.sin(lat) * Math.sin(lat))), 1.5);

		dY = (-664 * Math.cos(lat) + DispY * Math.sin(lat) * Math.cos(lon) - DispX * Math.sin(lat) * Math.sin(lon)
				+ -66.50099918989025 * Math.sin(2.0 * lat)) / DesEarthH;
		besselLat = srcLatitude + dY * (180.0 / Math.PI);

		return besselLat;
	}

	/**
	 * Counts 360000 per degree and 6000 per minute, leaving hundredths of a second; the factor
	 * chain on that remainder equals 1/360000. For example, 12690050 → 35°, 15′, remainder 50 → 35
	 * + 0.25 + 0.000139 ≈ 35.250139.
	 */
	public static double WGS84Format(int nPos) {
		int nDegrees = 0;
		int nMinites = 0;
		int nSeconds = 0;

		double result = 0.0;

		nDegrees = nPos / 360000;

		nPos = nPos - nDegrees * 360000;
		nMinites = nPos / 6000;

		nSeconds = nPos - nMinites * 6000;

		result = (double) nDegrees + (double) nMinites * 10.0 / 6.0 / 100.0 + (double) nSeconds / 100.0 * 10.0 / 6.0 * 10.0 / 6.0 / 10000.0;

		return result;
	}
	
	public static USERINFO UserInfo = new USERINFO();

	public static RousenServiceConnect rousen_service = null;
	public static boolean sbPunchOut = false;
	
	public static int nFontSize = 0;
	public static boolean isRequest = false;
	public static boolean isAutoSearch = true;
	public static int POSX = 0;
	public static int POSY = 0;
	public static boolean bViewMoney = false;
	public static boolean bViewDis = false;
	public static boolean bViewCarKind = false;
	public static boolean bViewEnd = false;
	
	public static String inAgencyID = "MOLLYNDI";
	public static String inSolutionID = "INSUNGCL1";
	
	public static int OrderTitleWidth = 370;
	public static int OrderWidth = 370;
	
	public static int widthIncrease = 50;
	
	private static int nUserCity = 0;
	
	public static boolean processing = false;
	
	public static int nLat = 0, nLon = 0;

	/**
	 * The default 0 equals MAP_NO_MAP, so isNomap is true until another type is stored.
	 */
	public static int nMapType = 0;
	
	public static boolean setPos = false;
	public static String posLine, posStation, posExit, posArea;
	public static String satPosForRouting;
	
	public static String[][] station;
	
	/**
	 * Before any SetRealTimeAccountRequestTime call the start time is 0, so this returns the whole
	 * epoch time and exceeds the limit.
	 */
	public static long GetRealTimeAccountRequestTime() {
		return System.currentTimeMillis() - requestRealtimeAccount;
	}
	private static long requestRealtimeAccount;
	public static long GetRealTimeLimit() {
		return REALTIME_ACCOUNT_TIME_LIMIT;
	}
	public static void SetRealTimeAccountRequestTime() {
		requestRealtimeAccount = System.currentTimeMillis();
	}
	
	public static boolean isNomap() {
		return nMapType == DEFINE.MAP_NO_MAP;
	}
	
	public static boolean isRousen() {
		return nMapType == DEFINE.MAP_ROUSEN;
	}
	
	public static boolean isDaumMap() {
		return nMapType == DEFINE.MAP_DAUM;
	}
	
	public static boolean isInaviAir() {
		return nMapType == DEFINE.MAP_INAVIAIR;
	}
	
	public static int getRepairMoney(){
		return UserInfo.nRepaireMoney;
	}
	
	/**
	 * Writes UserInfo.bPunchOut; the static sbPunchOut above is a separate flag that these
	 * accessors do not touch.
	 */
	public static void setPunchOut(boolean value){
		UserInfo.bPunchOut = value;
	}
	
	public static boolean getPunchOut(){
		return UserInfo.bPunchOut; 
	}
	
	/**
	 * Exact, case-sensitive match via compareTo; a null cGroupName throws NullPointerException.
	 */
	public static boolean isMP(){
		return UserInfo.cGroupName.compareTo("MP") == 0;
	}
	
	public static boolean isWoori(){
		return UserInfo.cGroupName.compareTo("WOORI") == 0;
	}
	
	public static boolean isHan() {
		return UserInfo.cGroupName.compareTo("HAN") == 0;
	}
	
	public static boolean isUnitedKorea() {
		return UserInfo.cGroupName.compareTo("BLUELINE") == 0;
	}
	
	public static boolean isFastFoot() {
		return UserInfo.cGroupName.compareTo("DFASTFOOT") == 0;
	}
	
	public static boolean isPririmex() {
		return UserInfo.cGroupName.compareTo("PRIRIMEX") == 0;
	}
	
	// 출근 여부
	public static boolean isAttendance(){
		if(UserInfo.bAttendance == true){
			return true;
		}else{
			return false;
		}
	}
	
	public static void setCity(int nCity) {
		nUserCity = nCity;
	}
	
	public static int getCity() {
		return nUserCity;
	}
		
	/**
	 * Null until a caller stores a list, so readers must check for null.
	 */
	public static ArrayList<ORDER_ITEM> CopyOrderData = null;
	
	/**
	 * Splits the characters as 4-2-2, so "12345678" → "1234-56-78". Fewer than 8 characters throws
	 * StringIndexOutOfBoundsException; characters after the eighth are dropped.
	 */
	public static String SetDate(String strDate)
	{		
		return strDate.substring(0,4) + "-" + strDate.substring(4,6) + "-" + strDate.substring(6,8);
	}

	/**
	 * Same slicing over 14 characters, so "12345678901234" → "1234-56-78 90:12:34".
	 */
	public static String SetDateTime(String strDate)
	{		
		return strDate.substring(0,4) + "-" + strDate.substring(4,6) + "-" + strDate.substring(6,8) + " " + strDate.substring(8,10) + ":" + strDate.substring(10,12) + ":" + strDate.substring(12,14);
	}	
	
	/**
	 * Formats with grouping and no fraction digits, so half-even rounding gives "1234567.5" →
	 * "1,234,568". Null or non-numeric text yields "0", and digits beyond double precision are
	 * lost.
	 */
	public static String SetCommar(String strText)
	{
		try {
			DecimalFormat formatter = new DecimalFormat( "#,###,###,###,###,###,###,###,##0" );
			BigDecimal di =  new BigDecimal(strText);
			
			double nValue = di.doubleValue();
			
			return formatter.format(nValue);
		} catch (Exception e) {
			return "0";
		}
		
	}
	
	// 결재종류 리턴
	public static String SetPayment(String strPayment)
	{
		// Codes other than "1" to "6" return null, and a null code throws from compareTo.
		if (strPayment.compareTo("1") == 0)
			return "선불";
		if (strPayment.compareTo("2") == 0)
			return "착불";
		if (strPayment.compareTo("3") == 0)
			return "신용";
		if (strPayment.compareTo("4") == 0)
			return "송금";
		if (strPayment.compareTo("5") == 0)
			return "미수";
		if (strPayment.compareTo("6") == 0)
			return "카드";
		
		return null;
	}
}
