/*
 * Static helpers shared by the screens and packet code: a one-button alert, byte-order and
 * byte-packing for packets, phone, money and time formatting, lookups from spinner positions into
 * fixed tables, the initial consonant of a Hangul syllable, and a XOR checksum with hex-digit
 * conversions. The only state is the constant tables.
 */
package pririmex.ElbisSubway;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

public class Util {

    // The numbers of the R.array.Distance and R.array.OrderCount entries, in the same order
    private static final int[] DISTANCE = {3, 5, 10, 20, 50};
    /**
     * GetDistance, GetOrderCount and getFontSize index these tables directly; a position outside
     * the table throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] ORDER_COUNT = {5, 10, 20, 30};
    // Text sizes (sp) of the R.array.FontSize entries
    private static final int[] FONT_SIZE = {14, 16, 18, 20, 22};

    private static final char[] CHOSUNG = {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};
    private static final String HEX = "0123456789ABCDEF";

    public static void NotifyMessage(Context context, String title, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("확인", null)
                .create()
                .show();
    }

    /**
     * Swaps the four bytes, e.g. 0x01020304 becomes 0x04030201.
     */
    public static int htonl(int value) {
        return Integer.reverseBytes(value);
    }

    // Least significant byte first
    public static void IntToByte(byte[] dst, int offset, int value) {
        // Writes four bytes at offset..offset+3. For example, 0x01020304 at offset 0 gives 04 03
        // 02 01.
        for (int i = 0; i < 4; i++)
            dst[offset + i] = (byte) (value >> (8 * i));
    }

    /**
     * Copies the whole ksc5601 encoding with no padding or length limit. If the destination is too
     * short, the copy throws before writing and the exception is swallowed, leaving dst unchanged.
     */
    public static void StringToByte(byte[] dst, int offset, String value) {
        try {
            byte[] src = value.getBytes("ksc5601");
            System.arraycopy(src, 0, dst, offset, src.length);
        } catch (Exception e) {
        }
    }

    public static String MoneyFormat(String money) {
        return DATA.SetCommar(money);
    }

    // Hyphenates the digits typed so far: 02 or a three-digit prefix, then 3 or 4 digits, then 4
    public static String PhoneFormat(String phone) {
        if (phone == null)
            return "";
        // Non-digits are stripped first, so "02)123 4567" is handled like "021234567".
        String digits = phone.replaceAll("[^0-9]", "");
        int area = digits.startsWith("02") ? 2 : 3;
        int rest = digits.length() - area;
        if (rest <= 0)
            return digits;
        if (rest <= 4)
            return digits.substring(0, area) + "-" + digits.substring(area);
        // For example, "0212345678" has area 2 and rest 8, giving "02-1234-5678". "0311234567" has
        // rest 7, giving "031-123-4567". "0101234" has rest 4, giving "010-1234".
        int middle = rest >= 8 ? 4 : 3;
        return digits.substring(0, area) + "-" + digits.substring(area, area + middle) + "-" + digits.substring(area + middle);
    }

    public static int ParseInt(String value, int def) {
        try {
            // A null value throws inside the try, so it returns def just like non-numeric text.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * One-digit values get a leading zero: 5 gives "05" and 12 stays "12".
     */
    public static String pad(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    public static String isOne(String value) {
        return value.length() == 1 ? "0" + value : value;
    }

    public static char GetChosung(String text) {
        // text must be non-empty. '나' is offset 1176 from '가', and 1176 / 588 = 2 selects 'ㄴ';
        // non-syllables come back unchanged.
        char c = text.charAt(0);
        if (c >= '가' && c <= '힣')
            return CHOSUNG[(c - '가') / (21 * 28)];
        return c;
    }

    // -1 gives the current time's part
    public static String getMonth(int month) {
        // Calendar months run from 0, hence the +1: getMonth(-1) in March gives "03".
        return pad(month < 0 ? Calendar.getInstance().get(Calendar.MONTH) + 1 : month);
    }

    public static String getDay(int day) {
        return pad(day < 0 ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : day);
    }

    public static String getHour(int hour) {
        return pad(hour < 0 ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : hour);
    }

    public static String getMinute(int minute) {
        return pad(minute < 0 ? Calendar.getInstance().get(Calendar.MINUTE) : minute);
    }

    public static int GetDistance(int pos) {
        return DISTANCE[pos];
    }

    public static int GetOrderCount(int pos) {
        return ORDER_COUNT[pos];
    }

    public static String DeleteDecimal(Context context, String money) {
        int dot = money.indexOf('.');
        // "1500.00" and "1500." become "1500"; "1500.50" and "1500" are returned as they are.
        return dot < 0 || !money.substring(dot + 1).matches("0*") ? money : money.substring(0, dot);
    }

    public static String StatusChange(String code) {
        // Exact matches on four codes give their labels; any other code is returned unchanged.
        if (code.compareTo("11") == 0)
            return "배차";
        if (code.compareTo("12") == 0)
            return "픽업";
        if (code.compareTo("30") == 0)
            return "완료";
        if (code.compareTo("40") == 0)
            return "취소";
        return code;
    }

    public static int getFontSize(int index) {
        return FONT_SIZE[index];
    }

    public static String getDeviceKey(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // XOR of the frame built so far (the rest of the buffer is zero)
    public static byte SetChecksum(byte[] buf) {
        byte check = 0;
        // XOR ignores zero bytes, so trailing zero padding does not change the result; for
        // example, {0x02, 0x10, 0x03} gives 0x11.
        for (byte b : buf)
            check ^= b;
        return check;
    }

    public static char CardCharFromHex(byte value) {
        // Only the low four bits are used, so 0x3A gives 'A'.
        return HEX.charAt(value & 0x0F);
    }

    public static int HexFrom1Char(char c) {
        // Accepts either case: 'b' gives 11, and a non-hex character gives -1.
        return Character.digit(c, 16);
    }
}
