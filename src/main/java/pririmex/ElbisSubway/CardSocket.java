package pririmex.ElbisSubway;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class CardSocket {
	/* Server IP/Port ****************************************************************/
	private String sIP = "";
	private int nPort   = 0;
	/*********************************************************************************/
	
	/* Use Member **********************************/	
	private Socket socket = null;
    private DataInputStream in = null;
    private DataOutputStream out = null;
	
	private Context view = null;
	/* Use Member **********************************/	
	
	CardSocket(Context cont, String vancode){
		view = cont;
		
		if(Integer.parseInt(vancode) > 100){
			sIP = DEFINE.SERVER_IP;
			nPort = 50100;
		}else{
			sIP = DEFINE.SERVER_IP;
			nPort = 50000;
		}
	}
	
/*****************************************************************/
    /**
     *서버에 해당파라미터 사용하여 접속한다.
     */
    private boolean Connect() {
        try {
            socket = new Socket(sIP, nPort);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
			
            return true;
        }
        catch (IOException ioe) {
            return false;
        }
    }

    /**
     * 접속한 모든부분에 대해 해제한다.
     */
    private boolean DisConnect() {
        try {
            in.close();
            out.close();
            socket.close();

            return true;
        }
        catch (IOException ioe) {
            return false;
        }
    }

/*****************************************************************/
	/** 
	* 서버에게 카드 승인을 요청한다.
	*
	* @Param RecvPacket rPacket : 서버에서 수신받은 데이터를 담을 객체
	* @Param CardInfo info : 카드정보를 관리할 객체
	*/
	public boolean PacketSend_CardApply(RecvPacket rPacket, CardInfo info, byte[] pszSign) {
		boolean rpacket;
		
		if(Connect() == false) return false; //접속 시도

		try {
			CardSendPacket packet = new CardSendPacket(DEFINE.PT_REQUEST_PDA, DEFINE.PST_CARD_REQUEST_PDA); //전문 작성
			
			packet.AddString(info.sVanCode);
			packet.AddString(info.sUCode);
			packet.AddString(info.sSeqNo); 
			packet.AddString(info.sAddMoney);
			if(info.sTrack2.charAt(21) == ' ')
				packet.AddString("R");
			else
				packet.AddString("S");
			
			packet.AddString(info.sSMSPhoneNumber);
			packet.AddString(info.sCardNum);			
			packet.AddString(info.sTrack2);
			packet.AddString(new String(pszSign));
			
			out.write(packet.GetData(), 0, packet.GetPacketSize()); //서버로 전송
			out.flush();
			
			rpacket = SocketRecv(rPacket); //서버에서 수신
			
			if(rpacket == false){
				DisConnect();
				return false;
			}
			
			if(DisConnect() == false){
				return false;
			}
			return true;
		} catch(Exception e) {
			DisConnect();
			return false;
		}
	}
	
/*****************************************************************/
	/** 
	* 서버에게 카드 승인취소를 요청한다.
	*
	* @Param RecvPacket rPacket : 서버에서 수신받은 데이터를 담을 객체
	* @Param CardInfo info : 카드정보를 관리할 객체
	*/
	public boolean PacketSend_CardCancelApply(RecvPacket rPacket, CardInfo info, byte[] pszSign) {
		boolean rpacket;
		
		if(Connect() == false) return false; //접속 시도
	
		try {
			CardSendPacket packet = new CardSendPacket(DEFINE.PT_REQUEST_PDA, DEFINE.PST_CARD_COMPLETE_CANCLE_PDA); //전문 작성
			
			packet.AddString(info.sVanCode);
			packet.AddString(info.sUCode);
			packet.AddString(info.sSeqNo);  //SeqNo
			packet.AddString(info.sTrack2);
			packet.AddString(new String(pszSign));
			
			out.write(packet.GetData(), 0, packet.GetPacketSize());
			out.flush();
			
			rpacket = SocketRecv(rPacket);
			
			if(rpacket == false){
				DisConnect();
				return false;
			}
			
			if(DisConnect() == false){
				return false;
			}
			
			return true;
		} catch(Exception e) {
			DisConnect();
			return false;
		}
	}
	
/*****************************************************************/
	/** 
	* 서버에게 현금 영수증 승인을 요청한다.
	*
	* @Param RecvPacket rPacket : 서버에서 수신받은 데이터를 담을 객체
	* @Param CardInfo info : 카드정보를 관리할 객체
	*/
	public boolean PacketSend_CashApply(RecvPacket rPacket, CardInfo info, String strPhoneNo) {
		boolean rpacket;
		
		if(Connect() == false) return false; //접속시도

		try {
			CardSendPacket packet = new CardSendPacket(DEFINE.PT_REQUEST_PDA, DEFINE.PST_CASH_REQUEST_PDA);
			
			packet.AddString(info.sVanCode);
			packet.AddString(info.sUCode);
			packet.AddString(info.sSeqNo); 
			packet.AddString(info.sAddMoney);
			packet.AddString("S");
			packet.AddString(strPhoneNo);
			packet.AddString(strPhoneNo);
			packet.AddString(strPhoneNo);
			packet.AddString("");
			packet.AddString(info.sGBN);
			
			out.write(packet.GetData(), 0, packet.GetPacketSize());
			out.flush();
			
			rpacket = SocketRecv(rPacket);
			
			if(rpacket == false){
				DisConnect();
				return false;
			}
			
			if(DisConnect() == false){
				return false;
			}
			return true;
		} catch(Exception e) {
			DisConnect();
			return false;
		}
	}
	
	/** 
	* 서버에게 현금 영수증 승인취소를 요청한다.
	*
	* @Param RecvPacket rPacket : 서버에서 수신받은 데이터를 담을 객체
	* @Param CardInfo info : 카드정보를 관리할 객체
	*/
	public boolean PacketSend_CashCancelApply(RecvPacket rPacket, CardInfo info, String strPhoneNo) {
		boolean rpacket;
		
		if(Connect() == false) return false;

		try {
			CardSendPacket packet = new CardSendPacket(DEFINE.PT_REQUEST_PDA, DEFINE.PST_CASH_COMPLETE_CANCEL_PDA); //전문 작성
			
			packet.AddString(info.sUCode);
			packet.AddString(info.sSeqNo);
			packet.AddString(info.sVanCode);
			packet.AddString(strPhoneNo);
			packet.AddString(info.sGBN);
			
			out.write(packet.GetData(), 0, packet.GetPacketSize()); //패킷전송
			out.flush();
			
			rpacket = SocketRecv(rPacket); //서버에서 받음
			
			if(rpacket == false){
				DisConnect();
				return false;
			}
			
			if(DisConnect() == false){
				return false;
			}
			return true;
		} catch(Exception e) {
			DisConnect();
			return false;
		}
	}
	
/*****************************************************************/
	/** 
	* 서버에서 수신을 받는다.
	*
	* @Param rPacket : 수신테이블
	*/
	public boolean SocketRecv(RecvPacket rPacket) {
		int count=0;
		
		try {
			byte[] bHeader = new byte[DEFINE.HEAD_SIZE];
			
			in.readFully(bHeader, 0, DEFINE.HEAD_SIZE); //HEAD_SIZE byte 헤더부분 수신.
			
			if(HeaderParsing(bHeader, rPacket) == true)
			{
				if(rPacket.PACKET_SIZE > DEFINE.HEAD_SIZE){
					byte[] pszData = new byte[rPacket.PACKET_SIZE];	
					int nTempCount = 0;
					
					while(nTempCount < (rPacket.PACKET_SIZE - DEFINE.HEAD_SIZE)){
						count += in.read(pszData, nTempCount, rPacket.PACKET_SIZE - nTempCount ); //실제 패킷 나머지부분 수신
						nTempCount = count;
					}
                    rPacket.COMMAND = new String(pszData, 0, count, "ksc5601");
				}
				return true;
			}else{
				return false;
			}
		} catch(Exception e) {
			return false;
		}	
	}
	
	/*************************************************************/
	/**
	* 헤더부분을 분석해서 rPacket에 옮긴다.
	*
	* @Param byte[] pszData : 실제 전문 데이터 
	* @Param RecvPacket rPacket : 헤더 정보를 담을 객체
	*/
	public boolean HeaderParsing(byte[] pszData, RecvPacket rPacket){
		int ntemp = 0;
		byte[] pszTemp = new byte[4];
		int[] pnData = new int[3];
		int i = 0, j = 0;;
		
		pszTemp[0] = pszData[0];
		pszTemp[1] = pszData[1];
		pszTemp[2] = pszData[2];
		pszTemp[3] = pszData[3];
		
		String sTemp = new String(pszTemp);
		if(sTemp.equals("SPDA")){ //헤더문자열 체크
			rPacket.HEAD = sTemp;
		}else{
			return false; //에러 ,서버에서 제대로 안왔음.
		}
		
		j = 0;
		for(i = 4; i < 16; i += 4){
			ntemp = pszData[i];	//맨 앞부분
			pnData[j] = ntemp;
			ntemp = pszData[i + 1];
			ntemp = ntemp << 8 ;
			pnData[j] += ntemp;
			ntemp = pszData[i + 2];
			ntemp = ntemp << 16 ;
			pnData[j] += ntemp;
			ntemp = pszData[i + 3];
			ntemp = ntemp << 24; 	// 맨 뒷부분
			pnData[j] += ntemp;
		
			pnData[j] = Util.htonl(pnData[j]); // 순서가 바뀜...
			j++;
		}
		
		rPacket.PACKET_SIZE = pnData[0];
		rPacket.TYPE   		= pnData[1];
		rPacket.SUB_TYPE    = pnData[2];		
		
		return true;
	}
}
