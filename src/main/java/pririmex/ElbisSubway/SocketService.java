/*
 * Runs a foreground service that holds one TCP connection and is reached through the ISocketAidl
 * binder. StartThread launches a receive thread, which connects with retries, sends a login
 * packet, then loops reading 28-byte headers and their bodies. Each result becomes a RecvPacket
 * broadcast to the action in RECVINTENT. Outgoing packets go through Send on short-lived threads.
 * aThread acts as an ownership token: the connect and receive loops continue only while the
 * running thread is still aThread. A Handler made with the service runs the 5-second reconnect
 * watchdog (message 1) and the retry-count toasts (message 2).
 */
package pririmex.ElbisSubway;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketService extends Service implements Runnable
{
    volatile Thread aThread = null;
    public Socket socket = null;
    DataInputStream in = null;
    DataOutputStream out = null;

    private boolean bServerConnect;
    private boolean bReStart = false;

    private String RECVINTENT = "MAIN";

    private SendPacket packet = new SendPacket();

    private long previousDisplayedTimeToDisplay = 0;

    public SocketService() { }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final ISocketAidl.Stub binder = new ISocketAidl.Stub() {
        @Override
        public void StartThread() throws RemoteException {
            StartService();
        }

        @Override
        public void StopThread() throws RemoteException {
            StopService();
        }

        @Override
        public void DataSend(SendPacket SPACK, String sComponent) throws RemoteException {
            // Packets sent with component "GPS" leave the reply target unchanged.
            if(sComponent.compareTo("GPS") != 0)
                RECVINTENT = sComponent;

            Send(SPACK);
        }
    };

    private void ActivityMessage(RecvPacket packet) {
        // With an empty action there is nowhere to deliver, so the packet is dropped.
        if(RECVINTENT.length() <= 0)
            return;

        if (packet.SUB_TYPE == PROTOCOL.PST_GPS_DATA)    // 단말기에 보내지 않아도 되는 Command
            return;

        // These subtypes go to SUBMAIN. Because the field itself changes, later packets of other
        // subtypes also go there until DataSend sets a new target.
        if (packet.SUB_TYPE == PROTOCOL.PST_LOGIN_NEW || packet.SUB_TYPE == PROTOCOL.PST_D_ORDER2 || packet.SUB_TYPE == PROTOCOL.PST_GPS_DATA || packet.SUB_TYPE == PROTOCOL.PST_ALLOC_REQUEST2 ||
                packet.SUB_TYPE == PROTOCOL.PST_D_ORDER_DETAIL2 || packet.SUB_TYPE == PROTOCOL.PST_COMPLETED_ORDER || packet.SUB_TYPE == PROTOCOL.PST_BULLETIN || packet.SUB_TYPE == PROTOCOL.PST_BULLETIN_GROUP || packet.SUB_TYPE == PROTOCOL.PST_CONNECTION_CLOSE || packet.SUB_TYPE == PROTOCOL.PST_BULLETIN_DETAIL || packet.SUB_TYPE == PROTOCOL.PST_SYSTEM_MESSAGE || packet.SUB_TYPE == PROTOCOL.PST_MESSAGE)
            RECVINTENT = "SUBMAIN";

        Intent intent = new Intent(RECVINTENT);
        intent.setPackage(getPackageName());


        intent.putExtra("DATA", packet);
        sendBroadcast(intent);
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The watchdog reconnects only while bServerConnect is true, so after StopService or
            // the retry limit it does nothing.
            if(msg.what == 1 && bServerConnect)   // 중지된 뒤에는 재접속하지 않는다
                StartService();
            else if (msg.what == 2) {
                // Counts failed connects. On the 11th message the count is already 10, so
                // bServerConnect is cleared, which ends the SocketConnect loop at its next check.
                if (nReConnectCount >= 10) {
                    nReConnectCount++;
                    bServerConnect = false;
                    Toast.makeText(SocketService.this, "프로그램 종료 후 인터넷을 확인 후 연결해주세요.", Toast.LENGTH_LONG).show();
                } else {
                    nReConnectCount++;
                    Toast.makeText(SocketService.this, "재접속 카운트" + nReConnectCount + "회", Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }
    });

    public void StartService() {
        // Cancelling the pending watchdog keeps it from starting a second connection on top of
        // this one.
        handler.removeMessages(1);
        bServerConnect = true;
        // 이전 수신 스레드는 소켓이 닫혀 끝나고, 새 스레드 하나만 읽는다
        SocketDisConnect();
        // Replacing aThread makes any older run loop find it is no longer current and stop.
        aThread = new Thread(this);
        aThread.start();
    }

    public void StopService() {
        handler.removeMessages(1);
        bServerConnect = false;
        aThread = null;
        SocketDisConnect();
    }

    public static int Index = 0;

    @Override
    public void run() {
        if(SocketConnect()) {
            try
            {
                while (aThread == Thread.currentThread()){
                    // Each pass pushes the watchdog 5 s ahead. If no data arrives within that
                    // time, the read times out and the watchdog fires StartService.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 5000);

                    byte headerPacket[] = new byte[28]; // Header 부분
                    in.readFully(headerPacket, 0, 28);   // 끝이면 EOFException

                    RecvPacket recvPacket = new RecvPacket();
                    // A header without SISD is skipped: no body is read and nothing is broadcast.
                    if (HeaderParsing(headerPacket, recvPacket)) {
                        // A PACKET_SIZE of 28 or less means a header-only packet, so COMMAND keeps
                        // RecvPacket's value.
                        if(recvPacket.PACKET_SIZE > 28) {
                            int nBodySize = recvPacket.PACKET_SIZE - 28;
                            ByteArrayOutputStream body = new ByteArrayOutputStream();
                            // Reads at most 8192 bytes at a time until exactly PACKET_SIZE - 28
                            // bytes have arrived. PACKET_SIZE 20028 gives 20000 bytes, for example
                            // as 8192, 8192 and 3616.
                            byte[] chunk = new byte[Math.min(nBodySize, 8192)];
                            // 본문(PACKET_SIZE - 28 바이트)만 읽는다
                            while (body.size() < nBodySize) {
                                int nRead = in.read(chunk, 0, Math.min(chunk.length, nBodySize - body.size()));
                                if (nRead < 0)
                                    throw new EOFException();
                                body.write(chunk, 0, nRead);
                            }
                            byte[] dest_byte = body.toByteArray();
                            recvPacket.COMMAND = new String(dest_byte, 0, dest_byte.length, "ksc5601");
                        }

                    if(recvPacket.SUB_TYPE == PROTOCOL.PST_LOGIN_NEW){
                        // While bReStart is set, one login reply is consumed without a broadcast
                        // and the flag is cleared.
                        if(bReStart) {
                            bReStart = false;
                            continue;
                        }
                    }

                    ActivityMessage(recvPacket);     // 뷰에 전송
                    }
                }
            }
            catch (Exception e) {
                Log.d("PRIRIMEX", "Recv Error");
            }
        }
    }

    int nReConnectCount = 0;

    public boolean SocketConnect() {
        nReConnectCount = 0;
        while(bServerConnect && aThread == Thread.currentThread())
        {
            try
            {
                // 소켓생성
                InetSocketAddress socketAddr = new InetSocketAddress(DEFINE.SERVER_IP, DEFINE.SERVER_PORT);
                socket = new Socket();
                // Connect waits up to 10 s. Reads then time out after 5 s, the same as the
                // watchdog interval.
                socket.connect(socketAddr, 10000);

                socket.setSoTimeout(5000);

                in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());

                // 전화번호를 추가해서 보낸다.
                // 서버연결정보를 보낸다.
                String sHp = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
                if (sHp == null)
                    sHp = "";
                else
                    sHp = sHp.trim().replace("+82", "0");

                SendPacket data = new SendPacket();
                String sUUID = "";

                // Login fields in order are the phone number, ANDROID_ID (empty if the lookup
                // throws), the constant "10", then a row delimiter. Commit must come before Send.
                data.AddType(PROTOCOL.PT_REQUEST, PROTOCOL.PST_LOGIN_NEW);
                data.AddString(sHp);
                try { sUUID += Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); } catch(Exception ex){}
                data.AddString(sUUID);

                try { Util.getDeviceKey(this); } catch(Exception ex){}
                data.AddString(String.valueOf(10));

                data.AddRowDelimiter();

                data.Commit();
                Send(data);

                return true;
            }
            catch (Exception e)
            {
                // A failed attempt waits 3 s and retries while bServerConnect holds and this
                // thread is still aThread.
                try { Thread.sleep(3000);  } catch(Exception ex){}

                if(nReConnectCount <= 10)
                {
                    handler.sendEmptyMessage(2);
                }
                Log.d("PRIRIMEX", "Connection Fail");
            }
        }

        return false;
    }

    /**
     * Closing the socket makes a receive thread blocked in readFully throw and exit. Errors while
     * closing are ignored.
     */
    public void SocketDisConnect() {
        try
        {
            if(out != null)
            {
                out.close();
                out = null;
            }
            if(in != null)
            {
                in.close();
                in = null;
            }
            if(socket != null)
            {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
        }
    }

    public void Send(final SendPacket sPacket)
    {
        try
        {
            // Sending runs off the caller's thread, since Android forbids network writes on the
            // main thread. A null out or a closed socket is only logged.
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Only the first GetPacketSize bytes of the 32767-byte buffer go on the
                        // wire, so an uncommitted packet sends nothing.
                        out.write(sPacket.GetData(), 0, sPacket.GetPacketSize());
                        out.flush();
                    }
                    catch(Exception e)
                    {
                        Log.d("PRIRIMEX", "PRIRIMEX SEND = " + e.getMessage());
                    }
                }
            }).start();
        }
        catch(Exception ex){}
    }

    public boolean HeaderParsing(byte[] byPackData, RecvPacket recvPacket) {
        byte byTemp[] = { byPackData[0], byPackData[1], byPackData[2], byPackData[3] }; // TYPE
        String szHead = new String(byTemp);
        if (!szHead.equals("SISD")) {
            return false;
        }
        recvPacket.HEAD = szHead;

        int iCnt = 0;
        int nData[] = new int[6];
        // Reads six 4-byte fields at offsets 4 to 24. Each is built with byte i as the lowest
        // byte, then passed through Util.htonl, as SendPacket does when writing.
        for (int i = 4; i < 28; i += 4) {
            // 시작좌표 PACKET_SIZE : iCnt=0
            // 시작좌표 TYPE        : iCnt=1
            // 시작좌표 SUB_TYPE    : iCnt=2
            // 시작좌표 ERROR       : iCnt=3
            // 시작좌표 NROW        : iCnt=4
            // 시작좌표 MSG_TYPE    : iCnt=5
            nData[iCnt] = 0;
            nData[iCnt] += byPackData[i] & 0xFF;
            nData[iCnt] += (byPackData[i + 1] & 0xFF) << 8;
            nData[iCnt] += (byPackData[i + 2] & 0xFF) << 16;
            nData[iCnt] += byPackData[i + 3] << 24;
            nData[iCnt] = Util.htonl(nData[iCnt]);
            iCnt++;
        }

        recvPacket.PACKET_SIZE = nData[0];
        recvPacket.TYPE = nData[1];
        recvPacket.SUB_TYPE = nData[2];
        recvPacket.ERROR = nData[3];
        recvPacket.NROW = nData[4];
        recvPacket.MSG_TYPE = nData[5];
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears bServerConnect first so the watchdog can't reconnect after the service is
        // destroyed.
        StopService();
        handler.removeMessages(1);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String NOTIFICATION_CHANNEL_ID = "elbis_subway_group2";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,getString(R.string.app_name),NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if(notificationManager != null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String CHANNEL_ID = "elbis_subway_group2";
            Notification notification = new NotificationCompat.Builder(this,CHANNEL_ID).setPriority(NotificationCompat.PRIORITY_DEFAULT).setCategory(Notification.CATEGORY_SERVICE).setContentTitle(getString(R.string.app_name)).setSmallIcon(R.drawable.icon).build();
            startForeground(1,notification);
        } else
        {
            NotificationCompat.Builder notificationHelper = new NotificationCompat.Builder(this);
            notificationHelper.setPriority(Notification.PRIORITY_MIN);
            notificationHelper.setCategory(Notification.CATEGORY_SERVICE);
            startForeground(1,notificationHelper.getNotification());
        }
        // If the system kills the service, it isn't recreated until it is started again.
        return START_NOT_STICKY;
    }
}
