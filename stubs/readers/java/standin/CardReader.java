package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What both card-reader stand-ins share: their end of the RFCOMM link to the phone, through
 * Robolectric's shadow Bluetooth socket, read on the reader's own thread.
 */
abstract class CardReader implements Runnable {
    protected final InputStream fromPhone;
    private final OutputStream toPhone;
    public volatile String amount = "";
    public volatile boolean ready = false;

    CardReader(BluetoothSocket socket) {
        fromPhone = shadowOf(socket).getOutputStreamSink();
        toPhone = shadowOf(socket).getInputStreamFeeder();
    }

    protected void start(String name) {
        Thread thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            int b;
            while ((b = fromPhone.read()) >= 0)
                frame(b);
        } catch (IOException e) {
        }
    }

    /** A frame from the phone that begins with this byte; the phone sends whole buffers, so zeros come between frames. */
    protected abstract void frame(int first) throws IOException;

    protected synchronized void send(byte[] bytes) throws IOException {
        toPhone.write(bytes);
        toPhone.flush();
    }
}
