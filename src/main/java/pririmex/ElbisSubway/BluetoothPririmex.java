/*
 * Bluetooth subclass for a second reader protocol that connects as a client through connect and
 * posts each raw read chunk straight to the handler. SetPacket builds the outgoing amount frame,
 * and isInitDeivce matches one fixed six-byte reply. CardReading finds a card block in a received
 * chunk and decodes it with the work key.
 */
package pririmex.ElbisSubway;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.io.InputStream;

public class BluetoothPririmex extends Bluetooth {

	public BluetoothPririmex(Handler handler, boolean bDebug) {
		super(handler, bDebug);
	}
	
	@Override
	public boolean read(InputStream mmInStream) {
		// A new array on each call, so a chunk already posted to the handler is not overwritten by
		// the next read.
		byte[] buffer = new byte[1024];

		try {
			int nLen = mmInStream.read(buffer);
			if (bExit)
				return false;

			// arg1 carries the count returned by read, which is -1 at the end of the stream.
			mHandler.obtainMessage(DEFINE.BLUETOOTH_DATA_READ, nLen, -1,
					buffer).sendToTarget();
			return true;

		} catch (Exception e) {
		}

		return false;
		
	}

	@Override
	public void DeviceConnect(BluetoothDevice device) {
		connect(device);
	}

	@Override
	public void SetPacket(byte[] buf, String strMoney) {
		int nIdx = 0;
		byte[] temp = strMoney.getBytes();

		buf[nIdx++] = 1;
		buf[nIdx++] = 0;
		// There are two length bytes: the third byte is the amount length plus six, and the sixth
		// byte is the amount length plus three. Example: "5000" gives 10 and 7.
		buf[nIdx++] = (byte) (temp.length + 6);
		
		buf[nIdx++] = 0x16;
		buf[nIdx++] = (byte)0xc7;
		buf[nIdx++] = (byte) (temp.length + 3);

		for (int i = 0; i < temp.length; i++) {
			buf[nIdx] = temp[i];
			nIdx++;
		}

		// The checksum byte comes from Util.SetChecksum on the buffer filled so far, and 0x0d 0x0a
		// then ends the frame.
		buf[nIdx++] = Util.SetChecksum(buf);
		buf[nIdx++] = 0x0d;
		buf[nIdx++] = 0x0a;
		   
	}

	@Override
	public boolean isInitDeivce(byte[] buf) {
		if(buf[0] != 0x16)
			return false;
		
		if(buf[1] != (byte)0xc7)
			return false;
		
		if(buf[2] !=0x03)
			return false;
		
		if(buf[3] != (byte)0xc4)
			return false;
		
		if(buf[4] != 0x0d)
			return false;	
		
		if(buf[5] != 0x0a)
			return false;	
		
		return true;
	}

	@Override
	public String CardReading(byte[] buf, int nLen, String strWorkKey) {
		int nIdx = 0;
		int nOffset = -1;
		// Searches for the two-byte marker 0x16 0x40; because of the pre-increment below, the
		// first byte decoded lies four bytes past the start of the marker.
		while(nIdx+1<nLen) {
			if((buf[nIdx] == 0x16) && (buf[nIdx+1] == 0x40)) {
				nOffset = nIdx + 3;
				break;
			}		
			
			nIdx++;
		}
		if(nOffset < 0)		// 카드 데이터(16 40)가 아님
			return null;
		
		char[] carrKey = strWorkKey.toCharArray();
		char[] szCardNo = new char[256];
		
		nIdx = 0;
		
		// Card Key Decode
		try {
			// Each card byte has the hex value of the matching work-key character subtracted and
			// is mapped back by Util.CardCharFromHex. The loop ends at the first exception, and
			// unused slots of the 256-char array stay '\0' in the returned string.
			while (nOffset < nLen) {
				szCardNo[nIdx++] = Util.CardCharFromHex((byte) (buf[++nOffset] - Util
						.HexFrom1Char(carrKey[nIdx])));
			}
		}
		catch(Exception e) {}	

		return new String(szCardNo);
	}
}
