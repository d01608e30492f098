/*
 * Builds an outgoing request: AddString and AddInt append each value to COMMAND followed by a 0x18
 * separator, and GetData writes a 16-byte header ("SPDA", size, type, subtype) plus COMMAND into a
 * 32767-byte buffer. GetData must run before GetPacketSize, because only GetData sets the size.
 */
package pririmex.ElbisSubway;

public class CardSendPacket {
    private byte[] pszData;			//전송할 데이터
	
	private String 	HEAD;       //. 4byte 공통전문 패킷 구분
    private int  	PACKET_SIZE;//. 4byte 데이터의 크기
    private int     TYPE;       	//. 4byte 데이터 타입
	private int  	SUB_TYPE;		//. 4byte 서브 타입
	public  String  COMMAND;		//. CHAR  실제내용, 0x18로 구분

    /**
     * 기본생성자
     */
    CardSendPacket() {
        this.pszData = new byte[32767];

        HEAD 		= "SPDA";
        PACKET_SIZE = 0;
        TYPE 		= 0;
		SUB_TYPE 	= 0;
        COMMAND 	= "";
    }

    CardSendPacket(int type, int subtype)
    {
        this.pszData = new byte[32767];

		HEAD 		= "SPDA";
        PACKET_SIZE = 0;
        this.TYPE   = type;
		this.SUB_TYPE	= subtype;
        COMMAND = "";
    }

    public void AddString(String value) {
        COMMAND += value + (char)0x18;
    }

    public void AddInt(int value)
    {
        COMMAND += value + "\u0018";
    }

    public byte[] GetData() {
        try {
            byte[] pszTemp = COMMAND.getBytes("ksc5601");
			
			COMMAND = new String(pszTemp, 0 , pszTemp.length ,"ksc5601");
			// The size counts the header's four 4-byte fields plus the encoded command; for
			// example, a 3-byte command gives 19. If encoding throws, the size keeps its previous
			// value, which is 0 before the first call.
			PACKET_SIZE = pszTemp.length + 4 * 4;
        }
        catch (Exception e) {}
		
        Util.StringToByte(pszData, 0, HEAD);
        Util.IntToByte(pszData, 4, Util.htonl(PACKET_SIZE));
        Util.IntToByte(pszData, 8, Util.htonl(TYPE));
		Util.IntToByte(pszData, 12, Util.htonl(SUB_TYPE));
        Util.StringToByte(pszData, 16, COMMAND);

        return pszData;
    }

    public int GetPacketSize() {
        return PACKET_SIZE;
    }
}
