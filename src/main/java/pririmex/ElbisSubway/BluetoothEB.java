/*
 * Bluetooth subclass for a reader protocol whose frames start with 0x02, then a command byte and a
 * two-byte big-endian length, then the payload, 0x03 and an XOR checksum. read assembles these
 * frames one byte at a time in the inherited buffer, bytes and length fields, and posts each
 * complete frame to the handler as BLUETOOTH_DATA_READ. SetUniqueKey, SetPacket and EndReading
 * fill caller-supplied arrays with outgoing frames. isInitDeivce recognises one fixed reply, and
 * CardReading decodes a slice of a received frame. DeviceConnect waits through Accept instead of
 * calling connect.
 */
package pririmex.ElbisSubway;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.Calendar;

public class BluetoothEB extends Bluetooth {

	public BluetoothEB(Handler handler, boolean bDebug) {
		super(handler, bDebug);
	}

	@Override
	public boolean read(InputStream mmInStream) {
		byte buf;

		try {
			buf = (byte) mmInStream.read();

			if (bExit)
				return false;
			
			// A new frame starts only on 0x02 while no frame is in progress; every other byte is
			// appended to the current buffer.
			if ((buf == 0x02) && (buffer == null)) {
				bytes = 0;
				buffer = new byte[256];
				buffer[bytes++] = buf;
			} else {
				buffer[bytes++] = buf;
				// After the fourth byte, the frame size is the 16-bit length in bytes 2 and 3 plus
				// 6 bytes for the header, ETX and checksum. Example: bytes 00 14 give 20 + 6 = 26.
				if ((bytes - 1) == 3) {
					length = buffer[2] & 0xFF;
					length <<= 8;
					length += (buffer[3] & 0xFF) + 6;

					Log.d("Read", "Bluetooth Length = " + length);

					// A frame longer than the 256-byte buffer is dropped, and assembly resets to
					// wait for the next 0x02.
					if (length > buffer.length) {
						buffer = null;
						bytes = 0;
						length = -1;
					}
				} else if (length != -1) {
					// When bytes reaches the computed length, the whole frame is posted with its
					// byte count as arg1, and the state resets for the next frame.
					if (bytes >= length) {
						Log.d("Read", "Bluetooth = End");

						mHandler.obtainMessage(DEFINE.BLUETOOTH_DATA_READ,
								bytes, -1, buffer).sendToTarget();

						buffer = null;
						bytes = 0;
						length = -1;
					}
				}
			}

			// Returns false when bExit is set or any exception is thrown, and true otherwise.
			return true;

		} catch (Exception e) {
		}

		return false;
	}

	@Override
	public void DeviceConnect(BluetoothDevice device) {
		Accept();
	}

	@Override
	public boolean SetUniqueKey(byte[] buf, String strUnKey) {
		// Needs exactly 12 hex digits, which pack into 6 bytes after the four-byte header,
		// followed by 0x03 and the XOR of the six packed bytes; buf must hold at least 12 bytes.
		if (strUnKey.length() != 12)
			return false;

		int nIdx = 0;
		byte bCheck = 0;

		buf[nIdx++] = 2;
		buf[nIdx++] = 'M';
		buf[nIdx++] = 0;
		buf[nIdx++] = (byte) 6;

		// two hex characters per byte
		for (int i = 0; i < strUnKey.length(); i += 2) {
			// The first character gives the high nibble and the second adds the low one; for
			// example "3F" gives 0x30 + 0x0F = 0x3F. A character that is not hex makes parseByte
			// throw, and the exception leaves this method.
			buf[nIdx] = (byte) (Byte.parseByte("" + strUnKey.charAt(i), 16) << 4);
			buf[nIdx] = (byte) (buf[nIdx] + (byte) Byte.parseByte(
					"" + strUnKey.charAt(i + 1), 16));
			bCheck = (byte) (bCheck ^ buf[nIdx]);
			nIdx++;
		}

		buf[nIdx++] = (byte) 3;
		buf[nIdx++] = bCheck;

		return true;
	}

	@Override
	public void SetPacket(byte[] buf, String strMoney) {
		int nLen = strMoney.length();
		// Left-pads the amount with zeros to six characters, so "500" becomes "000500"; a longer
		// amount is not shortened, and only its first six characters are sent.
		if (nLen < 6) {
			nLen = 6 - strMoney.length();
			for (int i = 0; i < nLen; i++)
				strMoney = "0" + strMoney;
		}

		Calendar calendar = Calendar.getInstance();

		// Joins the local year, month, day, hour, minute and second, each after the first passed
		// through Util.isOne; the loop below sends the first 14 characters.
		String strDay = "";
		strDay += (calendar.get(Calendar.YEAR));
		strDay += Util.isOne("" + (calendar.get(Calendar.MONTH) + 1));
		strDay += Util.isOne("" + (calendar.get(Calendar.DAY_OF_MONTH)));
		strDay += Util.isOne("" + (calendar.get(Calendar.HOUR_OF_DAY)));
		strDay += Util.isOne("" + (calendar.get(Calendar.MINUTE)));
		strDay += Util.isOne("" + (calendar.get(Calendar.SECOND)));

		// STX | 'E' | LEN (2) | TIME (14) | PRICE (6) | ETX | CHECKSUM
		int nIdx = 0;
		byte bCheck = 0;
		buf[nIdx++] = 2;
		buf[nIdx++] = 'E';		
		buf[nIdx++] = 0;
		buf[nIdx++] = (byte) 20;

		// The checksum is the XOR of the 20 time and price characters only, without the header
		// bytes; buf must hold 4 + 14 + 6 + 2 = 26 bytes.
		for (int i = 0; i < 14; i++) {
			buf[nIdx] = (byte) strDay.charAt(i);
			bCheck = (byte) (bCheck ^ (byte) strDay.charAt(i));
			nIdx++;
		}

		for (int i = 0; i < 6; i++) {
			buf[nIdx] = (byte) strMoney.charAt(i);
			bCheck = (byte) (bCheck ^ (byte) strMoney.charAt(i));
			nIdx++;
		}

		buf[nIdx++] = 3;
		buf[nIdx++] = bCheck;
	}

	@Override
	public boolean isInitDeivce(byte[] buf) {
		// Matches only the exact six-byte reply below; any bytes after index 5 are ignored.
		if(buf[0] != 0x02)
			return false;
		
		if(buf[1] != 0x65)
			return false;
		
		if(buf[2] !=0x00)
			return false;
		
		if(buf[3] != 0x01)
			return false;
		
		if(buf[4] != 0x06)
			return false;	
		
		if(buf[5] != 0x03)
			return false;	
		
		return true;
	}

	@Override
	public String CardReading(byte[] buf, int nLen, String strWorkKey) {
		// Only a frame whose low length byte is one of these three values counts as card data, and
		// any other frame gives null. For card data, 37 bytes from offset 14 are decoded one by
		// one with DESAlgorithm.DES_DEC, and strWorkKey is not used.
		if(buf[3] != 0x48 &&
				buf[3] != 0x60 && buf[3] != 0x7C)
			return null;
		
		byte[] szCard = new byte[37];		
		System.arraycopy(buf, 14, szCard, 0, 37);
		for(int i = 0 ; i<37 ; i++)
			szCard[i] = DESAlgorithm.DES_DEC(szCard[i]);
						
		return new String(szCard);
	}

	@Override
	public boolean EndReading(byte[] packet) {
		// Writes a fixed seven-byte frame; false comes back only when writing packet throws, for
		// example when it is shorter than seven bytes.
		try
		{
			packet[0] = 0x02;
			packet[1] = 0x45;
			packet[2] = 0x00;
			packet[3] = 0x01;
			packet[4] = 0x06;
			packet[5] = 0x03;
			packet[6] = 0x06;		

			return true;
		} catch (Exception e) {
		}
		
		return false;		
	}
}
