package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in servers' data, read from stubs/server/data.json; requests change it in memory.
 */
public class Data {
    public String unknownRider;
    public Emergency emergency;
    public List<Rider> riders;
    public List<Order> orders;
    public List<Customer> customers;
    public List<Line> lines;
    public Notices notices;
    public Card card;
    public Update update;

    public static class Emergency {
        public String contentUrl;
        public String page;
    }

    public static class Rider {
        public String phone, name, rrn, refused;
        public boolean attendanceOver;
        public String repairMoney;
        public int cycle;
        public String gpsCycle, posSave, small, voiceChat, readerType, readerMac, readerKey, viewCard, useCard, punchedOut,
                group, attendance, runCancelTime, runCancel, signNeeded, version, accountMode, card;
        public List<String> terms;
        public String identityChecked;
        public double rangeKm;
        public Info info;
        public List<String> money;
        public Account account;
        public List<Ledger> ledger;
        public List<History> history;
    }

    public static class Info {
        public String callCenter, callCenterPhone, id, credit, cancels, deliveryIns, accidentIns, virtualAccount, smsVerified, additionalIns;
    }

    public static class Account {
        public String accountNo, holder, cardNo, bank, limit, remaining, bankCode, period, reserve;
        public boolean verified;
    }

    public static class Ledger {
        public String date, time, in, out, balance, comment;
    }

    public static class History {
        public String date, allocTime, startArea, endArea, pay, fare, customer, phone;
    }

    public static class Order {
        public String seq, start, end, car;
        public int fare, kind;
        public String startSigun, endSigun;
        public int lon, lat, destLon, destLat;
        public String center, mileage, form, division, pay, memo, customer, startKey, destKey, startStation, destStation,
                callCenterPhone, state, rider, status, allocTime, completeTime, startSigned, destSigned, sendMoney, paymentState;
    }

    public static class Customer {
        public String code, name, dept, manager, phone, address, detail, position, phone2, mileage, area1, area2;
        public int lon, lat;
    }

    public static class Line {
        public String name;
        public List<Station> stations = new ArrayList<>();
    }

    public static class Station {
        public String name;
        public List<Exit> exits = new ArrayList<>();
    }

    public static class Exit {
        public String exit;
        public int lon, lat;
    }

    public static class Notices {
        public List<Notice> center, group;
    }

    public static class Notice {
        public String seq, title, writer, date, content;
    }

    public static class Card {
        public String van, uCode, vat;
        public List<String> refused;
    }

    public static class Update {
        public String path;
    }

    public static Data load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    public Rider rider(String phone) {
        for (Rider r : riders)
            if (r.phone.equals(phone))
                return r;
        return null;
    }

    public Order order(String seq) {
        for (Order o : orders)
            if (o.seq.equals(seq))
                return o;
        return null;
    }

    public Customer customer(String code) {
        for (Customer c : customers)
            if (c.code.equals(code))
                return c;
        return null;
    }

    public Notice notice(String seq) {
        for (List<Notice> list : List.of(notices.center, notices.group))
            for (Notice n : list)
                if (n.seq.equals(seq))
                    return n;
        return null;
    }
}
