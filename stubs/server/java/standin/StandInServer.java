package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the three servers the app talks to, which can't be had here. On loopback it serves
 * the dispatch server (SISD over TCP, port 18000), the system check (HTTP, port 11510) and the
 * card/cash approval server (SPDA over TCP, ports 50000 and 50100; a payment service, so a plain
 * stand-in). It answers from stubs/server/data.json and changes that data as requests come.
 * Run alone: java standin.StandInServer [data.json]; the tests start it in their own JVM.
 */
public class StandInServer {
    public static final String HOST = "127.0.0.1";
    public static final int DISPATCH_PORT = 18000;
    public static final int HTTP_PORT = 11510;
    public static final int CARD_PORT = 50000;
    public static final int CARD_REAL_PORT = 50100;
    public static final Charset KSC = Charset.forName("ksc5601");
    public static final String D = "\u0018";
    public static final String ROW = "\u0019\0";

    private static final String STOP = "standin.stop";
    private static StandInServer instance;

    private final Path dataFile;
    private Data data;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, DispatchSession> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<ServerSocket> listeners = new ArrayList<>();
    private HttpServer http;

    /** One request the stand-in received: rider, header and fields. */
    public static class Request {
        public final String phone;
        public final int type, sub, lon, lat;
        public final List<String> fields;
        public final byte[] body;

        Request(String phone, int type, int sub, int lon, int lat, List<String> fields, byte[] body) {
            this.phone = phone;
            this.type = type;
            this.sub = sub;
            this.lon = lon;
            this.lat = lat;
            this.fields = fields;
            this.body = body;
        }
    }

    private StandInServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = Data.load(dataFile);
    }

    public static synchronized StandInServer start() throws IOException {
        return start(Paths.get("stubs/server/data.json"));
    }

    public static synchronized StandInServer start(Path dataFile) throws IOException {
        if (instance == null) {
            // A stand-in started by another class loader of the same JVM (another Robolectric
            // sandbox) gives the ports back first
            Object stop = System.getProperties().get(STOP);
            if (stop instanceof Runnable)
                ((Runnable) stop).run();
            StandInServer server = new StandInServer(dataFile);
            InetAddress loopback = InetAddress.getByName(HOST);
            server.listen(new ServerSocket(DISPATCH_PORT, 50, loopback), true);
            server.listen(new ServerSocket(CARD_PORT, 50, loopback), false);
            server.listen(new ServerSocket(CARD_REAL_PORT, 50, loopback), false);
            server.http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
            server.http.createContext("/", server::http);
            server.http.start();
            instance = server;
            System.getProperties().put(STOP, (Runnable) server::stop);
        }
        return instance;
    }

    private synchronized void stop() {
        http.stop(0);
        for (ServerSocket socket : listeners) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        for (DispatchSession session : sessions.values())
            session.close();
        instance = null;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json"));
        System.out.println("stand-in servers on " + HOST + ": " + DISPATCH_PORT + ", " + HTTP_PORT + ", " + CARD_PORT + ", " + CARD_REAL_PORT);
        Thread.currentThread().join();
    }

    /** Back to the data file: drops every change, upload, session and logged request. */
    public synchronized void reset() throws IOException {
        data = Data.load(dataFile);
        uploads.clear();
        requests.clear();
        for (DispatchSession session : sessions.values())
            session.close();
        sessions.clear();
    }

    public synchronized Data data() {
        return data;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(int sub) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests())
            if (r.sub == sub)
                list.add(r);
        return list;
    }

    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---------------------------------------------------------------- pushes

    /** Sends an unrequested packet to the rider's connection. */
    public void push(String phone, int type, int sub, int error, String command) throws IOException {
        DispatchSession session;
        synchronized (this) {
            session = sessions.get(phone);
        }
        if (session == null)
            throw new IOException("rider " + phone + " is not connected");
        session.send(type, sub, error, command);
    }

    /** The server side closes the rider's connection, as a restarted server would. */
    public void drop(String phone) {
        DispatchSession session;
        synchronized (this) {
            session = sessions.remove(phone);
        }
        if (session != null)
            session.close();
    }

    /** A message for the rider: 125, or 104 which the app acknowledges with 210. */
    public void message(String phone, int sub, String id, String text) throws IOException {
        push(phone, 103, sub, 0, id + D + text + D + ROW);
    }

    /** The center closes the rider's connection with a message (129). */
    public void disconnect(String phone, String text) throws IOException {
        push(phone, 103, 129, 0, text + D + ROW);
    }

    /** The center cancels an order; its rider hears of it (124). */
    public void cancelOrder(String seq) throws IOException {
        String phone;
        synchronized (this) {
            Data.Order o = data.order(seq);
            o.status = "40";
            phone = o.rider;
        }
        push(phone, 103, 124, 0, seq + D + "오더가 취소되었습니다" + D + ROW);
    }

    /** The center changes an order's fare; its rider hears of it (127). */
    public void changeFare(String seq, int fare) throws IOException {
        String phone;
        synchronized (this) {
            Data.Order o = data.order(seq);
            o.fare = fare;
            phone = o.rider;
        }
        push(phone, 103, 127, 0, seq + D + "오더가 변경되었습니다" + D + ROW);
    }

    // ---------------------------------------------------------------- listeners

    private void listen(ServerSocket server, boolean dispatch) {
        listeners.add(server);
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Runnable session = dispatch ? new DispatchSession(this, socket) : () -> card(socket);
                    Thread t = new Thread(session, "stand-in " + server.getLocalPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in listener " + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    synchronized void register(String phone, DispatchSession session) {
        sessions.put(phone, session);
    }

    void log(Request request) {
        requests.add(request);
    }

    synchronized void store(String name, byte[] bytes) {
        uploads.put(name, bytes);
    }

    // ---------------------------------------------------------------- card and cash approval (SPDA)

    private void card(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[16];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head);
            if (!new String(head, 0, 4, StandardCharsets.US_ASCII).equals("SPDA"))
                return;
            int size = h.getInt(4), sub = h.getInt(12);
            byte[] body = new byte[size - 16];
            in.readFully(body);
            List<String> f = fields(new String(body, KSC));
            log(new Request("", h.getInt(8), sub, 0, 0, f, body));
            String[] answer = approve(sub, f);
            byte[] text = (answer[0] + D + answer[1] + D).getBytes(KSC);
            ByteBuffer reply = ByteBuffer.allocate(16 + text.length);
            reply.put("SPDA".getBytes(StandardCharsets.US_ASCII)).putInt(16 + text.length).putInt(501).putInt(sub).put(text);
            OutputStream out = s.getOutputStream();
            out.write(reply.array());
            out.flush();
        } catch (IOException e) {
        }
    }

    private synchronized String[] approve(int sub, List<String> f) {
        Data.Order order = data.order(at(f, 2));
        if (order == null)
            return new String[]{"8000", "오더 정보가 없습니다"};
        switch (sub) {
            case 602: { // van, u-code, seq, amount, R/S, sms phone, card no, track 2, sign
                String cardNo = at(f, 6);
                if (!at(f, 3).equals(String.valueOf(order.fare)))
                    return new String[]{"8005", "승인 금액이 오더 요금과 다릅니다"};
                for (String prefix : data.card.refused)
                    if (cardNo.startsWith(prefix))
                        return new String[]{"8001", "승인 거절: 사용할 수 없는 카드입니다"};
                if (cardNo.length() < 16 || at(f, 8).isEmpty())
                    return new String[]{"8003", "승인 거절: 카드 정보가 올바르지 않습니다"};
                order.paymentState = "1";
                return new String[]{"OK", "카드 승인 완료"};
            }
            case 610: // van, u-code, seq, track 2, sign
                if (!"1".equals(order.paymentState))
                    return new String[]{"8002", "취소할 승인 내역이 없습니다"};
                order.paymentState = "0";
                return new String[]{"OK", "카드 승인 취소 완료"};
            case 608: // van, u-code, seq, amount, S, phone x3, "", kind
                if (!at(f, 3).equals(String.valueOf(order.fare)))
                    return new String[]{"8005", "발행 금액이 오더 요금과 다릅니다"};
                if (at(f, 5).length() < 7)
                    return new String[]{"8004", "번호가 올바르지 않습니다"};
                order.paymentState = "3";
                return new String[]{"OK", "현금영수증 발행 완료"};
            default:
                return new String[]{"8009", "지원하지 않는 요청입니다"};
        }
    }

    // ---------------------------------------------------------------- system check and downloads (HTTP)

    private void http(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        synchronized (this) {
            if (path.equals("/api/Emergency")) {
                String url = data.emergency.contentUrl;
                body = ("{\"code\":\"0000\",\"contentUrl\":" + (url == null ? "null" : "\"" + url + "\"")
                        + ",\"message\":\"" + (url == null ? "정상" : "점검") + "\"}").getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (data.emergency.contentUrl != null && path.equals("/" + data.emergency.contentUrl)) {
                body = data.emergency.page.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.equals(data.update.path)) {
                body = apk();
                type = "application/vnd.android.package-archive";
            } else {
                body = null;
                type = null;
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    // A package of the app's new version: an archive that names it
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0); // fixed, so that each fetch gives the same bytes
            zip.putNextEntry(entry);
            // The archive holds only this one text entry and no AndroidManifest.xml, which every
            // package that Android can install must carry, so the download at data.update.path can
            // be fetched and read as a zip but not installed as a real new version of the app
            // would be.
            zip.write("pririmex.ElbisSubway new version".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** The fields of a body: delimited by 0x18, the row delimiter dropped. */
    static List<String> fields(String body) {
        int row = body.indexOf('\u0019');
        if (row >= 0)
            body = body.substring(0, row);
        List<String> list = new ArrayList<>(List.of(body.split(D, -1)));
        if (list.size() > 0 && list.get(list.size() - 1).isEmpty())
            list.remove(list.size() - 1);
        return list;
    }

    static String at(List<String> f, int i) {
        return i < f.size() ? f.get(i) : "";
    }

    /** Each field followed by the delimiter. */
    static String join(Iterable<String> fields) {
        StringBuilder sb = new StringBuilder();
        for (String s : fields)
            sb.append(s == null ? "" : s).append(D);
        return sb.toString();
    }

    static String join(String... fields) {
        return join(java.util.Arrays.asList(fields));
    }
}
