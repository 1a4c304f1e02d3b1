package app.settings;

import org.apache.commons.codec.binary.Base32;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public abstract class PbeDecryptor {
    // 8-byte salt placeholder; set the real value before use
    private static final byte[] salt = new byte[]{
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00,
            (byte) 0x00
    };

    public static String decrypt(String encryptedData, String password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secret = factory.generateSecret(new PBEKeySpec(password.toCharArray()));

            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            cipher.init(Cipher.DECRYPT_MODE, secret, new PBEParameterSpec(salt, 20));

            return new String(cipher.doFinal(decodePaddedBase64(encryptedData)), "UTF-8");
        } catch (Exception e) {
            Logger2.logError(e);
            return null;
        }
    }

    private static byte[] decodePaddedBase64(String encoded) {
        return new Base32(true)
                .decode(encoded.replaceAll("W", "=").replaceAll("X", "==").replaceAll("Y", "===").replaceAll("Z", "===="));
    }
}
