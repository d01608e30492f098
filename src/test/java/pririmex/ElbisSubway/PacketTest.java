/*
 * Checks that a request framed by SendPacket parses back through SocketService.HeaderParsing,
 * which fills RecvPacket's size, type and sub-type from the first 28 bytes. It also checks that
 * the decoded body and sub-type survive a Parcel round trip.
 */
package pririmex.ElbisSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void framedPacketReadsBackAndSurvivesParcel() throws Exception {
        SendPacket send = new SendPacket();
        send.AddType(101, 137);
        send.AddString("강남역");
        send.AddInt(2);
        send.AddRowDelimiter();
        send.Commit();

        byte[] data = send.GetData();
        RecvPacket recv = new RecvPacket();
        assertTrue(new SocketService().HeaderParsing(Arrays.copyOf(data, 28), recv));
        assertEquals(send.GetPacketSize(), recv.PACKET_SIZE);
        assertEquals(101, recv.TYPE);
        assertEquals(137, recv.SUB_TYPE);
        recv.COMMAND = new String(data, 28, recv.PACKET_SIZE - 28, "ksc5601");
        assertEquals("강남역\u00182\u0018\u0019\0", recv.COMMAND);

        Parcel parcel = Parcel.obtain();
        recv.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RecvPacket copy = RecvPacket.CREATOR.createFromParcel(parcel);
        assertEquals(137, copy.SUB_TYPE);
        assertEquals(recv.COMMAND, copy.COMMAND);
        assertEquals("강남역", copy.GetRecvPacketMsg());
    }
}
