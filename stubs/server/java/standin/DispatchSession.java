package standin;

import static standin.StandInServer.D;
import static standin.StandInServer.KSC;
import static standin.StandInServer.ROW;
import static standin.StandInServer.at;
import static standin.StandInServer.join;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One app connection to the stand-in dispatch server (SISD): reads each request, answers it from
 * the data and changes the data as the request says.
 */
class DispatchSession implements Runnable {
    private static final String[] PAY = {"선불", "착불", "신용", "송금", "미수", "카드"};
    private static final String[] CAR = {"오토", "다마스", "트럭", "밴"};
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final StandInServer server;
    private final Socket socket;
    private Data.Rider rider;
    private String uploadName = "";
    private String token = "", target = "", tokenValId = "";

    DispatchSession(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] head = new byte[28];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head);
                if (!new String(head, 0, 4, StandardCharsets.US_ASCII).equals("SISD"))
                    return;
                int size = h.getInt(4), type = h.getInt(8), sub = h.getInt(12), lon = h.getInt(16), lat = h.getInt(20);
                byte[] body = new byte[size - 28];
                in.readFully(body);
                List<String> f = StandInServer.fields(new String(body, KSC));
                server.log(new StandInServer.Request(rider == null ? at(f, 0) : rider.phone, type, sub, lon, lat, f, body));
                synchronized (server) {
                    handle(type, sub, lon, lat, f, body);
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    /** One packet in one write: the app reads the header with a single read. */
    synchronized void send(int type, int sub, int error, String command) throws IOException {
        byte[] text = command.getBytes(KSC);
        ByteBuffer b = ByteBuffer.allocate(28 + text.length);
        b.put("SISD".getBytes(StandardCharsets.US_ASCII)).putInt(28 + text.length).putInt(type).putInt(sub)
                .putInt(error).putInt(0).putInt(0).put(text);
        OutputStream out = socket.getOutputStream();
        out.write(b.array());
        out.flush();
    }

    private void ok(int sub, String command) throws IOException {
        send(103, sub, 0, command);
    }

    private void error(int sub, String message) throws IOException {
        send(105, sub, 0, message + D + ROW);
    }

    private void handle(int type, int sub, int lon, int lat, List<String> f, byte[] body) throws IOException {
        if (sub == 179) {
            login(at(f, 0));
            return;
        }
        if (rider == null) {
            error(sub, "로그인이 필요합니다");
            return;
        }
        if (type == 106) { // GPS: the position is in the header
            ok(102, "");
            return;
        }
        Data data = server.data();
        switch (sub) {
            case 137: orders(data, f, lon, lat); break;
            case 139: allocate(data, at(f, 0), at(f, 1)); break;
            case 111: completed(data); break;
            case 138: detail(data, at(f, 0)); break;
            case 110: complete(data, at(f, 0)); break;
            case 190: sign(data, at(f, 0), at(f, 1), at(f, 2)); break;
            case 400:
                uploadName = at(f, 0);
                ok(401, "0" + D + ROW);
                break;
            case 401:
                if (body.length > 2 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xD8) {
                    server.store(uploadName, body);
                    ok(401, "0" + D + ROW);
                } else {
                    error(401, "서명 파일이 올바르지 않습니다");
                }
                break;
            case 402: ok(402, "업로드 완료" + D + ROW); break;
            case 170: changeFare(data, f); break;
            case 212: runCancel(data, at(f, 0)); break;
            case 150: customer(data, 150, "1".equals(at(f, 1)) ? at(f, 2) : at(f, 3)); break;
            case 121: customer(data, 121, at(f, 0)); break;
            case 113: notices(113, data.notices.center); break;
            case 115: notices(115, data.notices.group); break;
            case 114: notice(data, at(f, 0)); break;
            case 210: break; // message read: logged
            case 143: lines(data, at(f, 0)); break;
            case 144: stations(data, at(f, 0), at(f, 1)); break;
            case 145: exits(data, at(f, 0), at(f, 1), at(f, 2)); break;
            case 131: punchOut(); break;
            case 245: riderInfo(); break;
            case 171: searchCustomers(data, at(f, 0), at(f, 1)); break;
            case 180: saveCustomer(data, at(f, 0), at(f, 1)); break;
            case 135: ok(135, join(rider.money) + ROW); break;
            case 213: ledger(at(f, 0)); break;
            case 214: history(at(f, 0)); break;
            case 215: account(); break;
            case 216: transfer(at(f, 0)); break;
            case 217: cancelTransfer(); break;
            case 218: realTimeTransfer(at(f, 0)); break;
            case 242: ok(242, (rider.account.verified ? "0000" : "0") + D + ROW); break;
            case 244: nameCheck(at(f, 1), at(f, 2)); break;
            case 243:
                rider.account.verified = true;
                ok(243, "0" + D + ROW);
                break;
            case 246:
                rider.terms = new ArrayList<>(List.of("Y", "Y", "Y"));
                ok(246, "0" + D + ROW);
                break;
            case 282: identityToken(); break;
            case 283: identityResult(f); break;
            case 403: payInfo(data, 403, at(f, 2)); break;
            case 404: payInfo(data, 404, at(f, 2)); break;
            default: error(sub, "지원하지 않는 요청입니다");
        }
    }

    // ---------------------------------------------------------------- login

    private void login(String phone) throws IOException {
        Data data = server.data();
        Data.Rider r = data.rider(phone);
        if (r == null) {
            send(105, 179, 101, data.unknownRider + D + ROW);
            return;
        }
        if (!r.refused.isEmpty()) {
            send(105, 179, 101, r.refused + D + ROW);
            return;
        }
        rider = r;
        server.register(phone, this);
        if (r.attendanceOver) {
            send(105, 179, 134, "출근 시간이 초과되었습니다" + D + ROW);
            return;
        }
        List<String> l = new ArrayList<>(Arrays.asList(r.info.id, r.name, r.repairMoney, String.valueOf(r.cycle), r.gpsCycle,
                r.posSave, r.small, r.voiceChat, r.readerType, r.readerMac, r.readerKey, r.viewCard, r.useCard, "", "",
                r.punchedOut, r.group, r.attendance, "", r.runCancelTime, r.runCancel, r.signNeeded, r.version, r.accountMode,
                r.card, r.terms.get(0), r.terms.get(1), r.terms.get(2), "", r.identityChecked, r.rrn, r.name));
        ok(179, join(l) + ROW);
    }

    // ---------------------------------------------------------------- orders

    private static double km(int lon1, int lat1, int lon2, int lat2) {
        double la1 = Math.toRadians(lat1 / 360000.0), la2 = Math.toRadians(lat2 / 360000.0);
        double dLa = la2 - la1, dLo = Math.toRadians((lon2 - lon1) / 360000.0);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Fields: system message number, page, distance (km), count; the position is in the header
    private void orders(Data data, List<String> f, int lon, int lat) throws IOException {
        String cycle = "C" + rider.cycle;
        if (rider.attendance.equals("0") && List.of("HAN", "BLUELINE", "PRIRIMEX", "WOORI", "MP").contains(rider.group)) {
            // Not at work yet: the single check-in row, with no row delimiter
            ok(137, join(cycle, "0", "출근 체크 후 배차가 가능합니다", "", "", "0", "0", "11", " ", "", "", "0", "0"));
            return;
        }
        int page = Math.max(1, parse(at(f, 1), 1));
        double distance = parse(at(f, 2), 5);
        int count = Math.max(1, parse(at(f, 3), 10));
        boolean known = lon != 0 || lat != 0;
        List<Data.Order> open = new ArrayList<>();
        for (Data.Order o : data.orders)
            if (o.rider.isEmpty() && (!known || km(lon, lat, o.lon, o.lat) <= distance))
                open.add(o);
        if (known)
            open.sort(Comparator.comparingDouble(o -> km(lon, lat, o.lon, o.lat)));
        int pages = Math.max(1, (open.size() + count - 1) / count);
        page = Math.min(page, pages);
        List<String> l = new ArrayList<>();
        l.add(cycle);
        List<Data.Order> shown = open.subList(Math.min(open.size(), (page - 1) * count), Math.min(open.size(), page * count));
        for (int i = 0; i < shown.size(); i++) {
            Data.Order o = shown.get(i);
            double d = known ? km(lon, lat, o.lon, o.lat) : -1;
            if (i > 0)
                l.add("#"); // between two orders
            l.addAll(Arrays.asList(known ? String.format("%.1f", d) : "--", o.start, o.end, o.car, String.format("%.1f", o.fare / 1000.0),
                    o.seq, d > rider.rangeKm ? "99" : o.state, String.valueOf(o.kind), o.startSigun, o.endSigun,
                    String.valueOf(o.lon), String.valueOf(o.lat)));
        }
        l.add(String.valueOf(page));
        l.add(String.valueOf(pages));
        ok(137, join(l)); // no row delimiter: the app counts the fields
    }

    private void allocate(Data data, String seq, String state) throws IOException {
        if (seq.equals("0") && state.equals("11")) {
            rider.attendance = "1";
            ok(139, "출근 처리되었습니다" + D + ROW);
            return;
        }
        if (rider.punchedOut.equals("Y")) {
            ok(139, "퇴근 상태에서는 배차할 수 없습니다" + D + ROW);
            return;
        }
        Data.Order o = data.order(seq);
        if (o == null || !o.rider.isEmpty()) {
            ok(139, "이미 배차된 오더입니다" + D + ROW);
            return;
        }
        o.rider = rider.phone;
        o.status = "11";
        o.allocTime = TIME.format(new Date());
        ok(139, "배차되었습니다 [" + o.start + " → " + o.end + "]" + D + ROW);
    }

    private List<Data.Order> mine(Data data) {
        List<Data.Order> list = new ArrayList<>();
        for (Data.Order o : data.orders)
            if (o.rider.equals(rider.phone))
                list.add(o);
        return list;
    }

    private Data.Order myOrder(Data data, String seq) {
        Data.Order o = data.order(seq);
        return o != null && o.rider.equals(rider.phone) ? o : null;
    }

    private void completed(Data data) throws IOException {
        List<String> l = new ArrayList<>();
        for (Data.Order o : mine(data))
            l.addAll(Arrays.asList(o.seq, o.status, o.start, o.end, o.allocTime, o.completeTime, ""));
        if (l.isEmpty())
            error(111, "배차된 오더가 없습니다");
        else
            ok(111, join(l) + ROW);
    }

    private void detail(Data data, String seq) throws IOException {
        Data.Order o = myOrder(data, seq);
        if (o == null) {
            error(138, "오더 정보가 없습니다");
            return;
        }
        Data.Customer c = data.customer(o.customer), s = data.customer(o.startKey), e = data.customer(o.destKey);
        List<String> l = Arrays.asList(o.seq, o.status, o.center, o.mileage, o.car, o.form, o.division, o.pay,
                String.valueOf(o.fare), o.memo, o.customer, c.position, c.name, s.name, s.address, o.startKey, e.name, e.address,
                o.destKey, c.phone, o.startSigned, o.destSigned, o.sendMoney, o.paymentState, o.callCenterPhone,
                degrees(o.lat) + "," + degrees(o.lon), degrees(o.destLat) + "," + degrees(o.destLon),
                o.startStation.isEmpty() ? " " : o.startStation, o.destStation.isEmpty() ? " " : o.destStation);
        ok(138, join(l) + ROW);
    }

    private static String degrees(int value) {
        return String.format("%.6f", value / 360000.0);
    }

    private void complete(Data data, String seq) throws IOException {
        Data.Order o = myOrder(data, seq);
        if (o == null) {
            error(110, "오더 정보가 없습니다");
            return;
        }
        o.status = "30";
        o.completeTime = TIME.format(new Date());
        ok(110, "완료 처리되었습니다" + D + ROW);
    }

    // "S": picked up (with the start signature's file, if any); "E": the destination signature
    private void sign(Data data, String seq, String position, String file) throws IOException {
        Data.Order o = myOrder(data, seq);
        if (o == null || (!file.isEmpty() && server.upload(file) == null)) {
            error(190, "처리할 수 없습니다");
            return;
        }
        if (position.equals("S")) {
            if (o.status.equals("11"))
                o.status = "12";
            if (!file.isEmpty())
                o.startSigned = "Y";
        } else if (!file.isEmpty()) {
            o.destSigned = "Y";
        }
        ok(190, "처리되었습니다" + D + ROW);
    }

    // Fields: seq, money, pay kind 1-6, car kind 1-4
    private void changeFare(Data data, List<String> f) throws IOException {
        Data.Order o = myOrder(data, at(f, 0));
        int pay = parse(at(f, 2), 0), car = parse(at(f, 3), 0);
        if (!rider.repairMoney.equals("1")) {
            error(170, "요금 변경 권한이 없습니다");
        } else if (o == null || parse(at(f, 1), -1) < 0 || pay < 1 || pay > 6 || car < 1 || car > 4) {
            error(170, "요금 정보가 올바르지 않습니다");
        } else {
            o.fare = parse(at(f, 1), 0);
            o.pay = PAY[pay - 1];
            o.car = CAR[car - 1];
            ok(170, "요금이 변경되었습니다" + D + ROW);
        }
    }

    // [1]: "0" cancelled, "1" failed (picked up or done), "2" past the rider's cancel time
    private void runCancel(Data data, String seq) throws IOException {
        Data.Order o = myOrder(data, seq);
        String result;
        if (o == null || !o.status.equals("11")) {
            result = "1";
        } else {
            long minutes;
            try {
                minutes = (System.currentTimeMillis() - TIME.parse(o.allocTime).getTime()) / 60000;
            } catch (Exception e) {
                minutes = Long.MAX_VALUE;
            }
            if (minutes > parse(rider.runCancelTime, 0)) {
                result = "2";
            } else {
                result = "0";
                o.rider = "";
                o.status = "";
                o.allocTime = "";
            }
        }
        ok(212, join(result.equals("0") ? "운행이 취소되었습니다" : "운행을 취소할 수 없습니다", result) + ROW);
    }

    // ---------------------------------------------------------------- customers

    private void customer(Data data, int sub, String code) throws IOException {
        Data.Customer c = data.customer(code.trim());
        if (c == null) {
            error(sub, "고객 정보가 없습니다");
            return;
        }
        ok(sub, join(c.code, c.name, c.dept, c.manager, c.phone, c.address, c.detail, c.position, String.valueOf(c.lon),
                String.valueOf(c.lat), c.phone2, c.mileage, c.area1, c.area2) + ROW);
    }

    // SQL LIKE with the app's "%" prefix; the stand-in, like a LIKE '...%' query, also takes what follows
    private static boolean like(String value, String pattern) {
        String regex = ("\\Q" + pattern + "%\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return value.matches(regex);
    }

    private void searchCustomers(Data data, String name, String phone) throws IOException {
        List<String> l = new ArrayList<>();
        for (Data.Customer c : data.customers)
            if (like(c.name, name) && like(c.phone, phone))
                l.addAll(Arrays.asList(c.code, c.name, c.phone, c.dept, c.manager));
        if (l.isEmpty())
            error(171, "검색된 고객이 없습니다");
        else
            ok(171, join(l) + ROW);
    }

    private void saveCustomer(Data data, String name, String phone) throws IOException {
        if (name.isEmpty() || phone.replaceAll("[^0-9]", "").length() < 7) {
            error(180, "고객명과 전화번호를 입력하세요");
            return;
        }
        Data.Customer c = new Data.Customer();
        c.code = String.format("C%03d", data.customers.size() + 1);
        c.name = name;
        c.phone = phone.replaceAll("[^0-9]", "");
        c.dept = c.manager = c.address = c.detail = c.position = c.phone2 = c.area1 = c.area2 = "";
        c.mileage = "0";
        data.customers.add(c);
        ok(180, "고객이 저장되었습니다 (" + c.code + ")" + D + ROW);
    }

    // ---------------------------------------------------------------- notices, stations

    private void notices(int sub, List<Data.Notice> list) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Data.Notice n : list)
            sb.append(join(n.seq, n.title, n.writer + " " + n.date)).append("##").append(D);
        ok(sub, sb.toString());
    }

    private void notice(Data data, String seq) throws IOException {
        Data.Notice n = data.notice(seq);
        if (n == null)
            error(114, "공지가 없습니다");
        else
            ok(114, join(n.seq, n.title, n.writer, n.date, n.content) + ROW);
    }

    private Data.Line line(Data data, String city, String name) {
        if (city.equals("1"))
            for (Data.Line l : data.lines)
                if (l.name.equals(name))
                    return l;
        return null;
    }

    private void lines(Data data, String city) throws IOException {
        List<String> l = new ArrayList<>();
        if (city.equals("1"))
            for (Data.Line line : data.lines)
                l.add(line.name);
        ok(143, join(l));
    }

    private void stations(Data data, String city, String name) throws IOException {
        List<String> l = new ArrayList<>();
        Data.Line line = line(data, city, name);
        if (line != null)
            for (Data.Station s : line.stations)
                l.add(s.name);
        ok(144, join(l));
    }

    private void exits(Data data, String city, String lineName, String station) throws IOException {
        StringBuilder sb = new StringBuilder();
        Data.Line line = line(data, city, lineName);
        if (line != null)
            for (Data.Station s : line.stations)
                if (s.name.equals(station))
                    for (Data.Exit e : s.exits)
                        sb.append(join(e.exit, String.valueOf(e.lon), String.valueOf(e.lat))).append("##").append(D);
        ok(145, sb.toString());
    }

    // ---------------------------------------------------------------- rider

    private void punchOut() throws IOException {
        if (rider.punchedOut.equals("Y")) {
            send(103, 131, 0, "이미 퇴근한 상태입니다" + D + ROW);
            return;
        }
        rider.punchedOut = "Y";
        send(103, 131, 124, "퇴근 처리되었습니다" + D + ROW);
    }

    private void riderInfo() throws IOException {
        Data.Info i = rider.info;
        ok(245, join("0", i.callCenter, i.callCenterPhone, i.id, i.credit, i.cancels, i.deliveryIns, i.accidentIns,
                i.virtualAccount, i.smsVerified, i.additionalIns) + ROW);
    }

    // The app sends the chosen day as start and again as end: the stand-in lists that day
    private void ledger(String day) throws IOException {
        List<String> l = new ArrayList<>();
        for (Data.Ledger r : rider.ledger)
            if (r.date.equals(day))
                l.addAll(Arrays.asList(r.date, r.time, r.in, r.out, r.balance, r.comment));
        if (l.isEmpty())
            error(213, "자료가 없습니다");
        else
            ok(213, join(l) + ROW);
    }

    private void history(String day) throws IOException {
        List<String> l = new ArrayList<>();
        for (Data.History r : rider.history)
            if (r.date.equals(day))
                l.addAll(Arrays.asList(r.date, r.allocTime, r.startArea, r.endArea, r.pay, r.fare, r.customer, r.phone));
        if (l.isEmpty())
            error(214, "자료가 없습니다");
        else
            ok(214, join(l) + ROW);
    }

    private void account() throws IOException {
        Data.Account a = rider.account;
        ok(215, join(a.accountNo, a.holder, a.cardNo, a.bank, a.limit, a.remaining, a.bankCode, a.period) + ROW);
    }

    // What the rider may take out: the balance above the limit, less the 200 won fee
    private int available() {
        return parse(rider.account.remaining, 0) - parse(rider.account.limit, 0) - 200;
    }

    // [0]: "5" balance too low, "8" a request is pending, "0" accepted (held until tomorrow's transfer)
    private void transfer(String amount) throws IOException {
        Data.Account a = rider.account;
        int money = (int) Float.parseFloat(amount);
        String code;
        if (parse(a.reserve, 0) > 0) {
            code = "8";
        } else if (money > available()) {
            code = "5";
        } else {
            a.reserve = String.valueOf(money);
            a.remaining = String.valueOf(parse(a.remaining, 0) - money);
            code = "0";
        }
        ok(216, code + D + ROW);
    }

    private void cancelTransfer() throws IOException {
        Data.Account a = rider.account;
        int reserve = parse(a.reserve, 0);
        if (reserve <= 0) {
            ok(217, "1" + D + ROW);
            return;
        }
        a.remaining = String.valueOf(parse(a.remaining, 0) + reserve);
        a.reserve = "0";
        ok(217, "0" + D + ROW);
    }

    private void realTimeTransfer(String amount) throws IOException {
        int money = (int) Float.parseFloat(amount);
        if (money > available()) {
            ok(218, "이체 가능 금액을 초과하였습니다" + D + ROW);
            return;
        }
        rider.account.remaining = String.valueOf(parse(rider.account.remaining, 0) - money);
        ok(218, "이체가 완료되었습니다" + D + ROW);
    }

    // [0] account number, [1] "0000" when the holder is the rider, else [0] is the message
    private void nameCheck(String accountNo, String holder) throws IOException {
        if (accountNo.equals(rider.account.accountNo) && holder.equals(rider.name))
            ok(244, join(accountNo, "0000") + ROW);
        else
            ok(244, join("예금주가 기사님과 다릅니다", "9999") + ROW);
    }

    // ---------------------------------------------------------------- identity check

    private void identityToken() throws IOException {
        Random random = new Random();
        token = String.format("%016X", random.nextLong());
        String part1 = String.format("%08X", random.nextInt()), part2 = String.format("%08X", random.nextInt());
        tokenValId = "TV" + String.format("%010d", Math.abs(random.nextInt()));
        target = part1 + part2 + token;
        ok(282, join(token, part1, part2, tokenValId) + ROW);
    }

    // The same derivation as the app: Base64 of SHA-256 of the target text, sliced by 1-based byte positions
    private static String slice(String s, int begin, int end) {
        return s.substring(Math.max(begin - 1, 0), end);
    }

    private void identityResult(List<String> f) throws IOException {
        boolean verified;
        try {
            String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(target.getBytes(StandardCharsets.UTF_8)));
            String key = slice(digest, 0, 32), iv = slice(digest, digest.length() - 15, digest.length());
            String hmacKey = slice(digest, digest.length() - 31, digest.length());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal((at(f, 0) + at(f, 1) + at(f, 2)).getBytes(StandardCharsets.UTF_8)));
            verified = !target.isEmpty() && at(f, 0).equals(tokenValId) && expected.equals(at(f, 3))
                    && decrypt(at(f, 1), key, iv, KSC).equals(rider.rrn) && decrypt(at(f, 2), key, iv, StandardCharsets.UTF_8).equals(rider.name);
        } catch (Exception e) {
            verified = false;
        }
        if (verified) {
            rider.identityChecked = "Y";
            ok(283, "0" + D + ROW);
        } else {
            ok(283, join(rider.info.callCenterPhone, "본인인증에 실패하였습니다. 콜센터로 문의하세요", "Y") + ROW);
        }
    }

    private static String decrypt(String text, String key, String iv, Charset charset) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), charset);
    }

    // ---------------------------------------------------------------- card and cash

    // [0] van code, [2] VAT, [3] u-code, [4] the customer's phone, [5] amount
    private void payInfo(Data data, int sub, String seq) throws IOException {
        Data.Order o = myOrder(data, seq);
        if (o == null) {
            error(sub, "오더 정보가 없습니다");
            return;
        }
        Data.Customer c = data.customer(o.customer);
        ok(sub, join(data.card.van, "", data.card.vat, data.card.uCode, c.phone, String.valueOf(o.fare)) + ROW);
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
