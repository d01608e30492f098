/*
 * Holds one parsed server reply and lets it travel between components as a Parcelable. The
 * constructor from Parcel and writeToParcel must keep the same field order. GetRecvPacketMsg
 * extracts the text part of COMMAND.
 */
package pririmex.ElbisSubway;

import android.os.Parcel;
import android.os.Parcelable;

public class RecvPacket implements Parcelable
{
    public String HEAD = "";
    public int PACKET_SIZE;
    public int TYPE;
    public int SUB_TYPE;
    public int ERROR;
    public int NROW;
    public int MSG_TYPE;
    public String COMMAND = "";

    public RecvPacket() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    public RecvPacket(Parcel in)
    {
        HEAD = in.readString();
        PACKET_SIZE = in.readInt();
        TYPE = in.readInt();
        SUB_TYPE = in.readInt();
        ERROR = in.readInt();
        NROW = in.readInt();
        MSG_TYPE = in.readInt();
        COMMAND = in.readString();
    }

    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(HEAD);
        out.writeInt(PACKET_SIZE);
        out.writeInt(TYPE);
        out.writeInt(SUB_TYPE);
        out.writeInt(ERROR);
        out.writeInt(NROW);
        out.writeInt(MSG_TYPE);
        out.writeString(COMMAND);
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Required by the Parcelable contract so that getParcelableExtra can rebuild the object.
     */
    public static final Parcelable.Creator<RecvPacket> CREATOR = new Parcelable.Creator<RecvPacket>() {
        @Override
        public RecvPacket createFromParcel(Parcel p) {
            return new RecvPacket(p);
        }

        @Override
        public RecvPacket[] newArray(int size) {
            return new RecvPacket[size];
        }
    };

    // The server's text: the first field of COMMAND without the delimiters
    public String GetRecvPacketMsg()
    {
        // split treats DELIMITER as a regular expression. An empty COMMAND splits to one empty
        // field, so the result is an empty string.
        return COMMAND.split(DEFINE.DELIMITER)[0].replace("\u0019", "").replace("\0", "");
    }
}
