package pririmex.ElbisSubway;

public class CardRecvPacket {
    public int      PACKET_SIZE;    //데이터의 크기
    public int      TYPE;			//데이터타입
	public int		SUB_TYPE;		//서브타입
    public String   HEAD;			//헤더 부분
    public String   COMMAND;		//실제 내용
}
