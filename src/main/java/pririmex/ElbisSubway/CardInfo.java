/*
 * Holds one card transaction as strings and can be passed between components as a Parcelable.
 * writeToParcel and the Parcel constructor move eleven fields in the same fixed order, and CREATOR
 * rebuilds objects through that constructor.
 */
package pririmex.ElbisSubway;

import android.os.Parcel;
import android.os.Parcelable;

public class CardInfo implements Parcelable
{
	public String sVanCode		= "";		// 밴사코드
	public String sUCode		= "";		// 가맹점코드
	public String sSeqNo		= "";		// 패킷일련번호
	public String sAddMoney		= "";		// 충전금액
	public String sCardReadMethod = "";		// 카드읽기방식
	public String sSMSPhoneNumber = "";		// SMS 발신번호
	public String sCardNum		= "";		// 카드번호
	public String sTrack2		= "";		// Track2 정보
	public String sSignBmp		= "";		// 서명데이터 Hexa String.
	public String sLimiteMoney	= "";		// 한도액
	public String sGBN			= "1";		// 결제구분값 
	public String sBugase		= "";

	public CardInfo () {super();}
	
	/**
	 * Reads must follow writeToParcel's order exactly. sBugase is not in the parcel, so a rebuilt
	 * object keeps its initial value.
	 */
	public CardInfo(Parcel src)
	{
		sVanCode	= src.readString();
		sUCode		= src.readString();
		sSeqNo		= src.readString();
		sAddMoney 	= src.readString();
		sCardReadMethod = src.readString();
		sSMSPhoneNumber	= src.readString();
		sCardNum	= src.readString();
		sTrack2		= src.readString();
		sSignBmp	= src.readString();
		sLimiteMoney = src.readString();
		sGBN		= src.readString();
	}
	
	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(sVanCode);
		dest.writeString(sUCode);
		dest.writeString(sSeqNo);
		dest.writeString(sAddMoney);
		dest.writeString(sCardReadMethod);
		dest.writeString(sSMSPhoneNumber);
		dest.writeString(sCardNum);	
		dest.writeString(sTrack2);	
		dest.writeString(sSignBmp);
		dest.writeString(sLimiteMoney);
		dest.writeString(sGBN);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild CardInfo objects and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<CardInfo> CREATOR = 
		new Parcelable.Creator<CardInfo>() 
	{

		public CardInfo createFromParcel(Parcel source) 
		{
			return new CardInfo(source);	// CardInfo 객체 생성해서 값을 채워서 리턴 
		}

		// 여러개의 CardInfo 객체를 생성할 수 있는 Array 생성
		public CardInfo[] newArray(int size) 
		{
			return new CardInfo[size];
		}
	};

}
