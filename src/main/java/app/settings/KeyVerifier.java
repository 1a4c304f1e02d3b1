/*
 * Decodes and checks product license keys, returning a KeyResult whose errorCode is 0 on success
 * or a code for the first check that failed. verify tries LegacyLicenseKeyDecoder,
 * LicenseKeyDecoder, LegacyKeyVerifier and verifyBase in that order, and stops at the first result
 * that passes. verifyBase turns the key text into bytes with decodeKeyString and checks two
 * checksum bytes with verifyChecksums. It then splits the bytes into a five-byte header, holding
 * expiry, product and device-id type, and a data part holding three equal bit arrays, the licensee
 * name and a salt. matchesAllBits hashes a string three ways and requires the chosen bit to be set
 * in each array.
 */
package app.settings;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public abstract class KeyVerifier {
    /**
     * verify returns null for any key equal to an entry here, before any decoding is tried.
     */
    private static final ArrayList blockedKeys = new ArrayList();

    static {
        // keys listed here are always rejected
        blockedKeys.add("keys here");
    }

    /**
     * Returns null when the expanded text's length mod 8 is 1, 3 or 6, the lengths Base32 text
     * cannot have; otherwise returns the decoded bytes.
     */
    private static final byte[] decodeKeyString(String key) {
        // the padding below is computed from the key as given, before the substitutions
        int originalLength = key.length();

        // expand the shorthand runs of zeros, then restore the swapped letters
        key = key.replaceAll("L", "00");
        key = key.replaceAll("X", "000");
        key = key.replaceAll("R", "0000");
        key = key.replaceAll("F", "00000");
        // The restoring swaps must run after the expansions; run first, the restored F, L and R
        // would then be expanded into zeros as well.
        key = key.replaceAll("Z", "F");
        key = key.replaceAll("Y", "L");
        key = key.replaceAll("W", "R");

        if (key.length() % 8 != 0 && key.length() % 8 != 2 && key.length() % 8 != 4
                && key.length() % 8 != 5 && key.length() % 8 != 7) {
            return null;
        }

        // Only remainders 1, 3, 4 and 6 add padding; for example a 12-character key gives p = 4
        // and "====" is appended, while an 8- or 10-character key gets none.
        int p = originalLength % 8;//number of '=' padding characters to append
        String c = "";
        if ((p == 6) || (p == 4) || (p == 3) || (p == 1)) {

            for (int i = 0; i < p; i++) {
                c += "=";
            }
        }

        key += c;

        // Base32(true) selects the hex alphabet 0-9 then A-V.
        return new org.apache.commons.codec.binary.Base32(true).decode(key);
    } //decodeKeyString

    /**
     * Day takes bit 0 of the first byte as its bit 4, above the second byte's high nibble; month
     * is the second byte's low nibble (0-based); year is bits 1-7 of the first byte. Example
     * {0x33, 0x25}: day 0x10|2 = 18, month 5, year 25. A month above 11 or a year above 99 makes
     * the ExpiryDate constructor throw, so a null result only signals a wrong array length.
     */
    private static ExpiryDate parseExpiry(byte[] ebs) {
        if (ebs == null || ebs.length != 2) {
            return null;
        } else {
            byte c1 = ebs[0];
            byte c2 = ebs[1];
            return new ExpiryDate(((c1 << 4) & 0x10) | ((c2 >> 4) & 0x0F), (c2 & 0x0F), (c1 >> 1) & 0x7f);
        }
    }

    /**
     * Masking with 0x7f after each shift clears the sign bit, so negative bytes still reach zero;
     * -1 (0xFF) counts 8.
     */
    private static int countBits(byte b) {
        int count = 0;
        while (b != 0) {
            count += b & 1;
            b = (byte) ((b >> 1) & 0x7f);
        }

        return count;
    }

    private static int countBitsIn(byte[] ebs) {
        int count = 0;
        for (byte eb : ebs) {
            count += countBits(eb);
        }
        return count;
    }

    /**
     * Bit n is bit n % 8, least significant first, of byte n / 8; for example n = 13 tests mask
     * 0x20 in byte 1. Any n outside the array gives false.
     */
    private static boolean testBit(byte[] ebs, int n) {
        if ((n < 0) || (n >= ebs.length * 8)) {
            return false;
        } else {
            int c1 = n / 8;
            int c2 = n % 8;
            return (ebs[c1] & (0x01 << c2)) != 0;

    } //testBit

}

    /**
     * Reads the first 8 digest bytes big-endian as a long and takes its absolute value modulo l,
     * so with l = 256 the result is 0 to 255.
     */
    private static final int hashMod(String s, String a, int l) throws UnsupportedEncodingException {//returns an integer from 0 to l - 1 based on a specified hash type
        try {
            MessageDigest md = MessageDigest.getInstance(a);//a decides the hash type
            md.update(s.getBytes("UTF-8"));
            byte[] dbs = md.digest();
            long l1 = Math.abs(ByteBuffer.allocate(dbs.length).put(dbs).getLong(0));//first 8 bytes of the digest as a long
            int i = Math.abs(new Long(Math.abs(l1) % l).intValue());
            return i;
        } catch (NoSuchAlgorithmException e) {
            // getBytes can still throw UnsupportedEncodingException, which is declared; an unknown
            // algorithm is rethrown unchecked.
            throw new RuntimeException(a + " not found");
        }
    }

    /**
     * Index 0 is the low nibble and index 1 the high; 0x52 gives {2, 5}.
     */
    private static int[] splitNibbles(byte b) {
        return new int[]{b & 0x0F, (b >> 4) & 0x0F};
    }

    /**
     * Throws when start + length runs past target or length is negative.
     */
    private static byte[] copyRange(byte[] target, int start, int length) {
        byte[] nb = new byte[length];
        for (int i = start; i < start + length; ++i) {
            nb[i - start] = target[i];
        }
        return nb;
    }

    /**
     * Byte 4 must equal the SHA-256 hashMod of the bytes with byte 4 zeroed; then byte 0 must
     * equal the SHA-512 hashMod with bytes 0 and 4 both zeroed. The returned array keeps both
     * zeros, so later reads of header bytes 0 and 4 see 0.
     */
    private static byte[] verifyChecksums(String key) throws UnsupportedEncodingException {
        if (key == null) {
            return null;
        } else {
            byte[] keya = decodeKeyString(key);
            if (keya == null || keya.length <= 5) {
                return null;
            } else {
                // A signed byte becomes 0 to 255 here, for example -3 becomes 253.
                Integer cs2 = new Byte(keya[4]).intValue();//checksum byte
                keya[4] = 0;//zeroed before hashing
                if (cs2 < 0) {
                    cs2 = 256 + cs2;
                }
                // The bytes are hashed after a UTF-8 round trip through String, so invalid
                // sequences become replacement characters and the hashed bytes can differ from
                // keya.
                if (hashMod(new String(keya, "UTF-8"), "SHA-256", 256) == cs2) {
                    Integer cs1 = new Byte(keya[0]).intValue();
                    keya[0] = 0;
                    if (cs1 < 0) {
                        cs1 = 256 + cs1;
                    }
                    if (hashMod(new String(keya, "UTF-8"), "SHA-512", 256) == cs1) {
                        return keya;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Each candidate picks one bit per array through a different digest (SHA-512, SHA-256, MD5),
     * with range array length × 8; any unset bit returns false, and an empty candidate list
     * returns true.
     */
    private static boolean matchesAllBits(byte[] bs0, byte[] bs1, byte[] bs2, String[] candidates) throws UnsupportedEncodingException {
        for (String candidate : candidates) {
            if (!testBit(bs0, hashMod(candidate, "SHA-512", bs0.length * 8))
                    || !testBit(bs1, hashMod(candidate, "SHA-256", bs1.length * 8))
                    || !testBit(bs2, hashMod(candidate, "MD5", bs2.length * 8))) {
                return false;
            }
        }

        return true;
    } //matchesAllBits

    //-----
    public static KeyVerifier.KeyResult verify(String key, String deviceId, String deviceId2, int expectedProduct) throws UnsupportedEncodingException {
        // A null or blocked key returns null without trying any decoder.
        if (key != null && !blockedKeys.contains(key)) {
            KeyVerifier.KeyResult pr = LegacyLicenseKeyDecoder.validate(key, deviceId, deviceId2, expectedProduct);
            Logger2.logInfo("KeyVerifier4 errorcode:" + (pr != null ? pr.errorCode : "null"));
            if (pr != null && pr.errorCode == 0) {
                return pr;
            }
            
            KeyVerifier.KeyResult r = LicenseKeyDecoder.validate(key, deviceId, deviceId2, expectedProduct);
            Logger2.logInfo("KeyVerifier3 errorcode:" + (r != null ? r.errorCode : "null"));
            // Code 1063 (valid but no device id given) is accepted only when deviceId2 is null;
            // the first decoder's result is accepted only with code 0.
            if (r != null && ((r.errorCode == 0) || (deviceId2 == null && r.errorCode == 1063))) {
                return r;
            }

            // This call and verifyBase receive deviceId2, while the first two decoders also
            // receive deviceId.
            r = LegacyKeyVerifier.verify(key, deviceId2, expectedProduct);//try verifying
            Logger2.logInfo("KeyVerifier2 errorcode:" + (r != null ? r.errorCode : "null"));
            if (r != null && ((r.errorCode == 0) || (deviceId2 == null && r.errorCode == 1063))) {
                return r;
            } else {
                r = verifyBase(key, deviceId2, expectedProduct);//try again
                Logger2.logInfo("KeyVerifier2 errorcode:" + (r != null ? r.errorCode : "null"));
                if (r != null && ((r.errorCode == 0) || (deviceId2 == null && r.errorCode == 1063))) {
                    return r;
                }
            }
            // When nothing passes, the first decoder's result, possibly null, is what the caller
            // gets.
            return pr;
        } else {
            return null;
        }
    }

    /**
     * Each failed check sets its own errorCode and returns at once; the same object carries
     * whatever fields were filled in before the failure.
     */
    public static KeyVerifier.KeyResult verifyBase(String key, String deviceId, int expectedProduct) throws UnsupportedEncodingException {
        //first step, check key is uppercase alphanumeric, else 1009
        KeyVerifier.KeyResult kr = new KeyVerifier.KeyResult();
        for (int i = 0; i < key.length(); ++i) {
            if (!Character.isUpperCase(key.charAt(i)) && !Character.isDigit(key.charAt(i))) {
                kr.errorCode = 1009;
                return kr;
            }
        }

        // Code 1013 covers failed decoding, a key of 5 bytes or fewer, and a checksum mismatch.
        byte[] vd = verifyChecksums(key);
        if (vd == null) {
           
            kr.errorCode = 1013;
            
            return kr;
        } else {
            // Header bytes 0 and 4 are the zeroed checksums, 1 and 3 hold the expiry, 2 holds
            // product and device-id type.
            byte[] hbs = copyRange(vd, 0, 5);
            byte[] dbs = copyRange(vd, 5, vd.length - 5);
            kr.expiry = parseExpiry(new byte[]{hbs[3], hbs[1]});//expire date is in the header
            
            if (kr.expiry == null) {
                kr.errorCode = 1031;
                return kr;
            } else {
                // The data ends with the salt, preceded by the licensee length byte and then the
                // licensee bytes; everything before them is the bit arrays. For example, 14 data
                // bytes with length 3 put the licensee at 9..11 and leave 9 bytes for the arrays.
                kr.salt = dbs[dbs.length - 1];
                // The length is a signed byte, from -128 to 127; copyRange fails if it is negative
                // or larger than the bytes before it.
                byte c1 = dbs[dbs.length - 2];//licensee name length
                byte[] licensee = copyRange(dbs, dbs.length - 2 - c1, c1);//licensee name

                kr.licensee = new String(licensee, "UTF-8");
                // A zero length byte leaves an empty name and gives 1049.
                if (kr.licensee.length() < 1) {
                    kr.errorCode = 1049;
                    return kr;

                } else {
                    int[] a = splitNibbles(hbs[2]);
                    kr.product = a[0];

                    if (kr.product != expectedProduct) {
                        kr.errorCode = 1033;
                        return kr;
                    } else {
                        // High nibbles with no DeviceIdType, such as 0, 1, 8, 10, 12, 14 and 15,
                        // give 1039.
                        kr.deviceIdType = DeviceIdType.fromCode(a[1]);//get the type  
                        if (kr.deviceIdType == null) {
                            kr.errorCode = 1039;
                            return kr;
                        } else {
                            byte[] cbs = copyRange(dbs, 0, dbs.length - 2 - c1);

                            // Nine bytes split into three 3-byte arrays of 24 bits each; a length
                            // not divisible by 3 gives 1019.
                            if (cbs.length % 3 == 0) {
                                int keyAlen = cbs.length / 3;
                                byte[] kab = copyRange(cbs, 0, keyAlen);
                                byte[] kbb = copyRange(cbs, keyAlen, keyAlen);
                                byte[] kcb = copyRange(cbs, keyAlen * 2, keyAlen);
                                // Both the licensee wrapped in single quotes and the five header
                                // bytes, checksum bytes zeroed and read as UTF-8, must hit all
                                // three arrays, else 1021.
                                if (!matchesAllBits(kab, kbb, kcb, new String[]{'\'' + new String(licensee, "UTF-8") + '\'', new String(hbs, "UTF-8")})) {
                                    kr.errorCode = 1021;
                                    return kr;
                                } else {
                                    // Arrays of 10 bytes give 8 devices.
                                    kr.devices = kcb.length - 2;
                                    // Each ratio is the share of set bits in one array, and
                                    // security is the chance that a random string misses at least
                                    // one set bit. With each array 1/8 full: 1 - 0.125³ ≈ 0.99805,
                                    // or 99.805%, which just passes 99.8; half-full arrays give
                                    // 87.5% and code 1051.
                                    float ppa = countBitsIn(kab) / (float) (kab.length * 8);
                                    float ppb = countBitsIn(kbb) / (float) (kbb.length * 8);
                                    float ppc = countBitsIn(kcb) / (float) (kcb.length * 8);
                                    float nped = 1.0f - ppa * ppb * ppc;
                                    kr.security = nped * 100.0f;
                                    if (kr.security < 99.8) {
                                        kr.errorCode = 1051;
                                        return kr;
                                    } else {
                                        // valid is set before the device check, so results with
                                        // 1061 or 1063 still report valid = true.
                                        kr.valid = true;
                                        if (deviceId != null) {

                                            // The device id alone is the candidate; on a hit
                                            // errorCode stays 0.
                                            if (matchesAllBits(kab, kbb, kcb, new String[]{deviceId})) {
                                                kr.verified = true;
                                                return kr;
                                            } else {
                                                kr.errorCode = 1061;
                                            }

                                        } else {
                                            kr.errorCode = 1063;
                                        }

                                        kr.verified = false;
                                        return kr;
                                    }
                                }
                            } else {
                                kr.errorCode = 1019;
                                return kr;
                            }

                        }
                    }
                }
            }
        }
    }//verifyBase

    //-----------------------
    public enum KeyType {
        /**
         * Codes must lie from -1 to 1; fromCode maps any other value to UNKNOWN. KeyResult.type
         * defaults to PERPETUAL, and verifyBase never sets it.
         */
        UNKNOWN(-1), PERPETUAL(0), SUBSCRIPTION(1);
        private byte code;

        KeyType(int i) {
            if (i < -1 || i > 1) {
                throw new ArrayIndexOutOfBoundsException("code value specified is outside the range of a nibble");
            }
            this.code = Integer.valueOf(i).byteValue();
        }

        public static KeyVerifier.KeyType fromCode(int i) {
            for (KeyVerifier.KeyType val : values()) {
                if (i == val.getCode()) {
                    return val;
                }
            }

            return UNKNOWN;
        }

        public byte getCode() {
            return code;
        }
    }//KeyType

    /**
     * Codes must fit a nibble, 0 to 15; fromCode returns null for an unlisted code, which
     * verifyBase turns into 1039.
     */
    public enum DeviceIdType {
        IMEI(2), IMSI(3), WIFI_MAC(5), BT_MAC(7), UUID(11), GUID(13), IMEI2(9), ANDROID_ID(4), SERIAL_NUMBER(6);

        private byte code;

        DeviceIdType(int i) {
            if (i < 0 || i > 15) {
                throw new ArrayIndexOutOfBoundsException("code value specified is outside the range of a nibble");
            }
            this.code = new Integer(i).byteValue();
        }

        public static DeviceIdType fromCode(int i) {
            for (DeviceIdType val : values()) {
                if (i == val.getCode()) {
                    return val;
                }
            }
            return null;
        }

        public byte getCode() {
            return code;
        }
    }//DeviceIdType

    /**
     * Month is 0-based (0 to 11) and year is counted from 2000 (0 to 99); day accepts 0 to 31 with
     * no per-month check, and the constructor throws RuntimeException on any out-of-range field.
     */
    public static class ExpiryDate {
        public int day;
        public int month;
        public int year;

        public ExpiryDate(int day, int month, int year) {
            if ((day < 0) || (day > 31)) {
                throw new RuntimeException("Invalid Day in Date");

            }
            this.day = day;
            if ((month < 0) || (month > 11)) {
                throw new RuntimeException("Invalid Month in Date");

            }
            this.month = month;
            if ((year < 0) || (year > 99)) {
                throw new RuntimeException("Invalid Year in Date");

            }
            this.year = year;
        }//ExpiryDate

        public String toString() {
            DateFormat df = new SimpleDateFormat("d:MM:yyyy");
            try {
                DateFormat x = new SimpleDateFormat("MMM d, yyyy");
                // SimpleDateFormat parses leniently by default, so day 0 rolls back: "0:6:2025"
                // formats as "May 31, 2025", while day 18, month 5, year 25 gives "Jun 18, 2025"
                // in the default locale.
                String s = day + ":" + (month + 1) + ":" + (year + 2000);
                return x.format(df.parse(s));
            } catch (Exception e) {
                Logger2.logError(e);
            }
            // Reached only when parsing fails; the raw fields come out month first, with month
            // still 0-based.
            return month + ":" + day + ":" + year;
        }//toString
    }//ExpiryDate

    /**
     * A new result has errorCode 0 with valid false; only the full check sequence in the decoders
     * sets valid.
     */
    public static class KeyResult {
        public KeyVerifier.KeyType type = KeyVerifier.KeyType.PERPETUAL;
        public String licensee = "NONE";
        public boolean valid = false;
        public boolean verified = false;
        public KeyVerifier.ExpiryDate expiry = null;
        public int devices = 0;
        public int product = -1;
        public KeyVerifier.DeviceIdType deviceIdType = null;
        public int salt = 0;
        public float security = 0.0f;
        public int errorCode = 0;
        public boolean reserved = false;

        public KeyVerifier.ExpiryDate getExpiry() {
            return expiry;
        }

        public KeyVerifier.KeyType getType() {
            return type;
        }

        public String getLicensee() {
            return licensee;
        }

        public KeyVerifier.DeviceIdType getDeviceIdType() {
            return deviceIdType;
        }

        public boolean isValid() {
            return valid;
        }

        public boolean isVerified() {
            return verified;
        }

        public String toString() {
            StringBuilder s = new StringBuilder();
            // Details are printed only for a valid key; an invalid one shows just the error code.
            if (valid) {
                s.append("This Key is Licensed to: " + licensee + "\n");
                s.append("This Key Expirs on: " + expiry + "\n");
                s.append("This Key is valid for " + devices + " devices\n");
                s.append("Product: " + product + "\n");
                s.append("Device Key Type: " + deviceIdType + "\n");
                s.append("Salt: " + salt + "\n");
                s.append("Security: " + security + "%\n");
                s.append("Verified: " + verified);
            } else {
                s.append("Invalid KEY\n");
            }
            s.append("Error Code:" + errorCode);
            return s.toString();
        }
    }
}
