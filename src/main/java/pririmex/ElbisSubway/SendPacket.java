/*
 * Builds a binary request packet. Callers set TYPE and SUB_TYPE, append delimited fields to the
 * COMMAND text, then call Commit, which writes a 28-byte header and the body into the fixed
 * pszData buffer. Header values are passed through Util.htonl and placed at offsets 4 through 24,
 * after the four-character HEAD. GetData and GetPacketSize expose the buffer and how many of its
 * bytes count, so Commit must run before the packet is sent. Being Parcelable lets a packet pass
 * through SocketService's binder as a DataSend argument.
 */
package pririmex.ElbisSubway;

import android.os.Parcel;
import android.os.Parcelable;

public class SendPacket implements Parcelable
{
    private String HEAD;
    /**
     * Total bytes to send, header included. It stays 0 until a Commit sets it.
     */
    private int PACKET_SIZE;

    public int TYPE; // 메인 TYPE
    public int SUB_TYPE; // 서브 TYPE

    private int LON; // 좌표 X
    private int LAT; // 좌표 Y

    private int DONG_CODE; // 지역 코드

    private String COMMAND;

    /**
     * Its 32767-byte length limits the body to 32767 - 28 = 32739 bytes. Parcel.readByteArray
     * needs the parcelled array to be this same length, which holds because both sides use this
     * field.
     */
    private byte[] pszData = new byte[32767];
    //--------------------------------------------------
    //                  Override
    //--------------------------------------------------
    //Parcel에 데이터를 쓰는 메서드
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match the reads in SendPacket(Parcel) one for one, or every later
        // field lands in the wrong slot.
        out.writeString(HEAD);
        out.writeInt(PACKET_SIZE);
        out.writeInt(TYPE);
        out.writeInt(SUB_TYPE);
        out.writeInt(LON);
        out.writeInt(LAT);
        out.writeInt(DONG_CODE);
        out.writeString(COMMAND);
        out.writeByteArray(pszData);
    }

    public int describeContents()
    {
        return 0;
    }

    //--------------------------------------------------
    //                  생성자
    //--------------------------------------------------
    public SendPacket()
    {
        HEAD = "SISD";
        PACKET_SIZE = 0;
        TYPE = 0;
        SUB_TYPE = 0;
        LON = 0;
        LAT = 0;
        DONG_CODE = 0;
        COMMAND = "";
    }

    public SendPacket(Parcel in)
    {
        HEAD = in.readString();
        PACKET_SIZE = in.readInt();
        TYPE = in.readInt();
        SUB_TYPE = in.readInt();
        LON = in.readInt();
        LAT = in.readInt();
        DONG_CODE = in.readInt();
        COMMAND = in.readString();
        in.readByteArray(pszData);
    }

    //Parcelable.Creator를 구현한 CREATOR 상수
    public static final Parcelable.Creator<SendPacket> CREATOR = new Parcelable.Creator<SendPacket>() {
        @Override
        public SendPacket createFromParcel(Parcel p) {
            return new SendPacket(p); //Parcel object를 생성자한다.
        }

        @Override
        public SendPacket[] newArray(int size) {
            return new SendPacket[size];   //Parcel object를 배열로 반환한다.
        }
    };

    //--------------------------------------------------
    //                  public
    //--------------------------------------------------
    public void AddType(int type, int sub_type)
    {
        TYPE = type;
        SUB_TYPE = sub_type;
    }

    public void MemCpy(String data)
    {
        // Appends text with no delimiter after it, unlike AddString and AddInt.
        COMMAND += data;
    }

    public void AddString(String data)
    {
        COMMAND += data;
        // Every field ends with DEFINE.DELIMITER, so two fields appear as field, delimiter, field,
        // delimiter.
        COMMAND += DEFINE.DELIMITER;
    }

    public void AddInt(int data)
    {
        COMMAND += data;
        COMMAND += DEFINE.DELIMITER;
    }

    public void AddRowDelimiter()
    {
        COMMAND += DEFINE.ROW_DELIMITER;
    }

    public void Commit()
    {
        try
        {
            // Round-tripping through KSC5601 leaves COMMAND holding only what that encoding can
            // represent, and the byte count comes from that encoding.
            byte[] utf16 = COMMAND.getBytes("ksc5601");
            COMMAND = new String(utf16, 0, utf16.length, "ksc5601");

            // Header plus encoded body: a body of 10 bytes gives 28 + 10 = 38. If encoding throws,
            // PACKET_SIZE keeps its previous value.
            PACKET_SIZE = 28 + utf16.length;
        }
        catch (Exception e) {}

        // Coordinates always come from DATA, with POSX/POSY copied in first when setPos is set.
        // This overwrites any values given to SetGPS.
        if(DATA.setPos)
        {
            DATA.nLon = DATA.POSX;
            DATA.nLat = DATA.POSY;
        }
        LON = DATA.nLon;
        LAT = DATA.nLat;

        // Layout is HEAD at 0, then 4-byte values at 4, 8, 12, 16, 20 and 24, so the body starts
        // at offset 28.
        Util.StringToByte(pszData, 0, HEAD);
        Util.IntToByte(pszData, 4, Util.htonl(PACKET_SIZE));
        Util.IntToByte(pszData, 8, Util.htonl(TYPE));
        Util.IntToByte(pszData, 12, Util.htonl(SUB_TYPE));
        Util.IntToByte(pszData, 16, Util.htonl(LON));
        Util.IntToByte(pszData, 20, Util.htonl(LAT));
        Util.IntToByte(pszData, 24, Util.htonl(DONG_CODE));

        Util.StringToByte(pszData, 28, COMMAND);
    }

    public void Commit(byte dest_byte[])
    {
        // The body bytes are copied as given, with no text encoding. A body longer than 32739
        // bytes makes System.arraycopy throw.
        PACKET_SIZE = 28 + dest_byte.length;

        if(DATA.setPos)
        {
            DATA.nLon = DATA.POSX;
            DATA.nLat = DATA.POSY;
        }
        LON = DATA.nLon;
        LAT = DATA.nLat;

        Util.StringToByte(pszData, 0, HEAD);
        Util.IntToByte(pszData, 4, Util.htonl(PACKET_SIZE));
        Util.IntToByte(pszData, 8, Util.htonl(TYPE));
        Util.IntToByte(pszData, 12, Util.htonl(SUB_TYPE));
        Util.IntToByte(pszData, 16, Util.htonl(LON));
        Util.IntToByte(pszData, 20, Util.htonl(LAT));
        Util.IntToByte(pszData, 24, Util.htonl(DONG_CODE));

        System.arraycopy(dest_byte, 0, pszData, 28, dest_byte.length);
    }

    public int GetPacketSize()
    {
        return PACKET_SIZE;
    }

    public byte[] GetData()
    {
        // This is the internal array itself, so changes made by the caller show up in the packet.
        return pszData;
    }

    public String GetCOMMAND()
    {
        return COMMAND;
    }


    public void SetGPS(int nLON, int nLAT)
    {
        LON = nLON;
        LAT = nLAT;
    }

    public void SetCopy(SendPacket spack)
    {
        HEAD = spack.HEAD;
        PACKET_SIZE = spack.PACKET_SIZE;

        TYPE = spack.TYPE; // 메인 TYPE
        SUB_TYPE = spack.SUB_TYPE; // 서브 TYPE

        LON = spack.LON; // 좌표 X
        LAT = spack.LAT; // 좌표 Y

        DONG_CODE = spack.DONG_CODE; // 지역 코드

        COMMAND = spack.COMMAND;

        // Cloning keeps the two packets from sharing one buffer. The other fields are primitives
        // or immutable Strings.
        pszData = spack.pszData.clone();
    }
}
