package app.settings;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the values the app stores or exports encrypted (server password, activation code, log
 * lines) and for deriving the database key from the key-store key. Text goes out as Base64.
 */
public abstract class CryptoBase {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static SecretKey appKey;

    /** The app's own key: the same on every install, so exported values import elsewhere. */
    private static synchronized SecretKey getAppKey() throws Exception {
        if (appKey == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("com.zallaren.surevideo".getBytes(StandardCharsets.UTF_8));
            appKey = new SecretKeySpec(digest, "AES");
        }
        return appKey;
    }

    /** Base64 of a random IV followed by the cipher text; "" for null or on failure. */
    public static String encryptAes(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getAppKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger2.logError(e);
            return "";
        }
    }

    /** Reverses encryptAes; "" for anything encryptAes did not produce. */
    public static String decryptAes(String encoded) {
        if (AppHelper.isBlankString(encoded)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getAppKey(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String plain) {
        return encryptAes(plain);
    }

    public static String decrypt(String encoded) {
        return decryptAes(encoded);
    }

    public static String decode(String encoded) {
        return decryptAes(encoded);
    }

    /**
     * Encrypts text with the given key and a fixed zero IV, so the same text and key always give
     * the same result (the key store key is generated with randomized encryption off for this).
     */
    public static String encryptWithKey(String text, SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
