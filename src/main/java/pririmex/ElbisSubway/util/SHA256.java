package pririmex.ElbisSubway.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digest, encryption and signature of the identity check (packets 282 and 283).
 */
public class SHA256 {

    // Base64 of the SHA-256 digest of the text
    public static String NiceBase64(String text) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return Base64.encodeToString(md.digest(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    // The bytes at positions begin to end, counted from 1 and both included; 0 counts as the first
    public static String SubstringByBytes(String text, int begin, int end) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int from = Math.max(begin - 1, 0);
        int to = Math.min(end, bytes.length);
        return new String(bytes, from, to - from, StandardCharsets.UTF_8);
    }

    // AES/CBC of the plain text (UTF-8 when bUtf8, else ksc5601), Base64
    public static String NiceEncrypt(String plain, String key, String iv, boolean bUtf8) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        Charset charset = bUtf8 ? StandardCharsets.UTF_8 : Charset.forName("ksc5601");
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(charset)), Base64.NO_WRAP);
    }

    // HmacSHA256 of the message, Base64
    public static String HMAC256(String msg, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(msg.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
