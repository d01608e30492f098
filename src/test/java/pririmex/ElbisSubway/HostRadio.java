package pririmex.ElbisSubway;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

/**
 * The phone's Bluetooth as a reader nearby sees it: the RFCOMM service the app listens on, which
 * a reader that connects to the phone (the EB reader stand-in) connects to.
 */
@Implements(BluetoothAdapter.class)
public class HostRadio extends ShadowBluetoothAdapter {
    public static volatile BluetoothServerSocket listening;

    @Implementation
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        listening = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return listening;
    }
}
