package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import pririmex.ElbisSubway.DESAlgorithm;

/**
 * Stand-in for the EB card reader (reader type "E"), a device that can't be had here. Like the
 * reader, it connects to the phone, which listens, through Robolectric's shadow Bluetooth sockets.
 * Frames both ways: 02 | CMD | LEN hi | LEN lo | DATA | 03 | BCC (XOR of DATA). The phone sends
 * 'M' with the 6-byte key, 'E' with yyyyMMddHHmmss and the 6-digit amount (the reader answers that
 * it is ready) and, after a card, 'E' with 06. A read card goes to the phone with its 37 track-2
 * bytes, each encrypted with the reader's DES, at DATA[10..46].
 */
public class EbReader extends CardReader {
    private static final byte STX = 0x02, ETX = 0x03;

    public volatile String key = "", time = "";
    public volatile boolean done = false;

    public EbReader(BluetoothServerSocket phone, BluetoothDevice reader) {
        super(((ShadowBluetoothServerSocket) Shadow.extract(phone)).deviceConnected(reader));
        start("EB reader");
    }

    @Override
    protected void frame(int first) throws IOException {
        if (first != STX)
            return;
        int cmd = fromPhone.read();
        int length = (fromPhone.read() << 8) | fromPhone.read();
        byte[] data = fromPhone.readNBytes(length);
        int etx = fromPhone.read(), bcc = fromPhone.read();
        if (etx == ETX && (byte) bcc == xor(data))
            handle(cmd, data);
    }

    private void handle(int cmd, byte[] data) throws IOException {
        if (cmd == 'M') {
            StringBuilder sb = new StringBuilder();
            for (byte d : data)
                sb.append(String.format("%02X", d));
            key = sb.toString();
        } else if (cmd == 'E' && data.length == 20) {
            String text = new String(data, StandardCharsets.US_ASCII);
            time = text.substring(0, 14);
            amount = text.substring(14);
            send(0x65, new byte[]{0x06});
            ready = true;
        } else if (cmd == 'E' && data.length == 1 && data[0] == 0x06) {
            done = true;
        }
    }

    /** A card is read: its track 2 (37 characters) goes to the phone. */
    public void swipe(String track2) throws IOException {
        byte[] data = new byte[0x48];
        byte[] head = "EBCARD0001".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = 0; i < 37; i++)
            data[10 + i] = DESAlgorithm.DES_ENC((byte) track2.charAt(i));
        send(0x52, data);
    }

    private void send(int cmd, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(STX);
        frame.write(cmd);
        frame.write(data.length >> 8);
        frame.write(data.length & 0xFF);
        frame.write(data);
        frame.write(ETX);
        frame.write(xor(data));
        send(frame.toByteArray());
    }

    private static byte xor(byte[] data) {
        byte check = 0;
        for (byte d : data)
            check ^= d;
        return check;
    }
}
