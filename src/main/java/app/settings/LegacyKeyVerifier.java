/*
 * Decodes a license key and checks it against an expected product and an optional device id,
 * returning a KeyVerifier.KeyResult whose errorCode names the first failed check or is 0 on
 * success. The key text is expanded and Base32-decoded, its two checksum bytes are checked, then
 * header bytes give expiry, product and device-id type and the data bytes give licensee, salt and
 * three bit arrays. Hashes here are taken over raw bytes, and each hash value is logged.
 */
package app.settings;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class LegacyKeyVerifier {
    /**
     * verify returns null for a key equal to any entry here.
     */
    private static final ArrayList blockedKeys = new ArrayList();

    static {
        blockedKeys.add("keys here");
    }

    /**
     * Returns null when the expanded length mod 8 is 1, 3 or 6; otherwise the Base32 hex-alphabet
     * decoding.
     */
    private static final byte[] decodeKeyString(String key) {
        // the padding below is computed from the key as given, before the substitutions
        int originalLength = key.length();
        // expand the shorthand runs of zeros, then restore the swapped letters
        key = key.replaceAll("L", "00");
        key = key.replaceAll("X", "000");
        key = key.replaceAll("R", "0000");
        key = key.replaceAll("F", "00000");
        // These swaps follow the expansions so that the restored letters are not expanded in turn.
        key = key.replaceAll("Z", "F");
        key = key.replaceAll("Y", "L");
        key = key.replaceAll("W", "R");
        if (key.length() % 8 != 0 && key.length() % 8 != 2 && key.length() % 8 != 4
            && key.length() % 8 != 5 && key.length() % 8 != 7) {
            return null;
        }
        // Padding depends on the length before expansion; a 12-character key gets "====" and a
        // 10-character key none.
        int p = originalLength % 8;//number of '=' padding characters to append
        String c = "";
        if ((p == 6) || (p == 4) || (p == 3) || (p == 1)) {
            for (int i = 0; i < p; i++) {
                c += "=";
            }
        }

        key += c;

        return new org.apache.commons.codec.binary.Base32(true).decode(key);
    } //decodeKeyString

    /**
     * Day is bit 0 of the first byte as bit 4 plus the second byte's high nibble, month the low
     * nibble, year bits 1-7 of the first byte; {0x33, 0x25} gives day 18, month 5, year 25.
     * Out-of-range fields throw from the ExpiryDate constructor.
     */
    private static KeyVerifier.ExpiryDate parseExpiry(byte[] ebs) {
        if (ebs == null || ebs.length != 2) {
            return null;
        } else {
            byte c1 = ebs[0];
            byte c2 = ebs[1];
            return new KeyVerifier.ExpiryDate(((c1 << 4) & 0x10) | ((c2 >> 4) & 0x0F), (c2 & 0x0F), (c1 >> 1) & 0x7f);
        }
    }

    /**
     * The 0x7f mask lets negative bytes reach zero; 0xFF counts 8.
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
     * Bit n is bit n % 8 of byte n / 8, least significant first; n = 13 uses mask 0x20 in byte 1,
     * and out-of-range n gives false.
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
     * Digests the bytes as given, reads the first 8 digest bytes big-endian as a long and reduces
     * its absolute value modulo l.
     */
    private static final int hashMod(byte[] s, String a, int l) {
        try {
            MessageDigest md = MessageDigest.getInstance(a);
            md.update(s);
            byte[] dbs = md.digest();
            long l1 = Math.abs(ByteBuffer.allocate(dbs.length).put(dbs).getLong(0));
            int i = Math.abs(new Long(Math.abs(l1) % l).intValue());
            Logger2.logInfo("int hash: " + i);
            return i;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(a + " not found");
        }
    }

    /**
     * Index 0 is the low nibble, index 1 the high; 0x52 gives {2, 5}.
     */
    private static int[] splitNibbles(byte b) {
        return new int[]{b & 0x0F, (b >> 4) & 0x0F};
    }

    /**
     * Throws when the range runs past target or length is negative.
     */
    private static byte[] copyRange(byte[] target, int start, int length) {
        byte[] nb = new byte[length];
        for (int i = start; i < start + length; ++i) {
            nb[i - start] = target[i];
        }
        return nb;
    }

    /**
     * Byte 4 must match SHA-256 over the bytes with byte 4 zeroed, then byte 0 must match SHA-512
     * with bytes 0 and 4 zeroed; the returned bytes keep both zeros.
     */
    private static byte[] verifyChecksums(String key) {
        if (key == null) {
            return null;
        } else {
            byte[] keya = decodeKeyString(key);
            if (keya == null || keya.length <= 5) {
                return null;
            } else {
                // Signed to unsigned: -3 becomes 253.
                Integer cs2 = new Byte(keya[4]).intValue();
                keya[4] = 0;
                if (cs2 < 0) {
                    cs2 = 256 + cs2;
                }
                if (hashMod(keya, "SHA-256", 256) == cs2) {
                    Integer cs1 = new Byte(keya[0]).intValue();
                    keya[0] = 0;
                    if (cs1 < 0) {
                        cs1 = 256 + cs1;
                    }
                    if (hashMod(keya, "SHA-512", 256) == cs1) {
                        return keya;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Every candidate must hit a set bit in all three arrays, one digest per array; an empty list
     * returns true.
     */
    private static boolean matchesAllBits(byte[] bs0, byte[] bs1, byte[] bs2, byte[][] candidates) {
        for (byte[] candidate : candidates) {
            if (!testBit(bs0, hashMod(candidate, "SHA-512", bs0.length * 8))
                    || !testBit(bs1, hashMod(candidate, "SHA-256", bs1.length * 8))
                    || !testBit(bs2, hashMod(candidate, "MD5", bs2.length * 8))) {
                return false;
            }
        }

        return true;
    } //matchesAllBits

    //-----
    public static KeyVerifier.KeyResult verify(String key, String deviceId, int expectedProduct) throws UnsupportedEncodingException {
        // Null or blocked keys return null; every other outcome is a result object with an error
        // code.
        if (key != null && !blockedKeys.contains(key)) {
            KeyVerifier.KeyResult kr = new KeyVerifier.KeyResult();

            for (int i = 0; i < key.length(); ++i) {
                if (!Character.isUpperCase(key.charAt(i)) && !Character.isDigit(key.charAt(i))) {
                    kr.errorCode = 1009;//invalid Key Characters
                    return kr;
                }
            }

            byte[] vd = verifyChecksums(key);
            if (vd == null) {
                kr.errorCode = 1013;
                return kr;
            } else {
                byte[] hbs = copyRange(vd, 0, 5);
                byte[] dbs = copyRange(vd, 5, vd.length - 5);
                // Header bytes 3 and 1 carry the expiry; byte 2 carries product (low nibble) and
                // device-id type (high nibble).
                kr.expiry = parseExpiry(new byte[]{hbs[3], hbs[1]});
                if (kr.expiry == null) {
                    kr.errorCode = 1031;
                    return kr;
                } else {
                    // The salt is last, the licensee length byte second to last, and the licensee
                    // bytes just before it; a signed length that is negative or too large makes
                    // copyRange throw.
                    kr.salt = dbs[dbs.length - 1];
                    byte c1 = dbs[dbs.length - 2];
                    byte[] licensee = copyRange(dbs, dbs.length - 2 - c1, c1);
                    kr.licensee = new String(licensee, "UTF-8");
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
                            kr.deviceIdType = KeyVerifier.DeviceIdType.fromCode(a[1]);
                            if (kr.deviceIdType == null) {
                                kr.errorCode = 1039;
                                return kr;
                            } else {
                                // The remaining bytes must split into three equal arrays, else
                                // 1019; for example 9 bytes give three 24-bit arrays.
                                byte[] cbs = copyRange(dbs, 0, dbs.length - 2 - c1);
                                if (cbs.length % 3 == 0) {
                                    int keyAlen = cbs.length / 3;
                                    byte[] kab = copyRange(cbs, 0, keyAlen);
                                    byte[] kbb = copyRange(cbs, keyAlen, keyAlen);
                                    byte[] kcb = copyRange(cbs, keyAlen * 2, keyAlen);
                                    // The quoted licensee's UTF-8 bytes and the raw five header
                                    // bytes, checksum bytes zeroed, must both hit all three
                                    // arrays.
                                    if (!matchesAllBits(kab, kbb, kcb, new byte[][]{('\'' + new String(licensee, "UTF-8") + '\'').getBytes("UTF-8"), hbs})) {
                                        kr.errorCode = 1021;
                                        return kr;
                                    } else {
                                        // Arrays of 10 bytes give 8 devices.
                                        kr.devices = kcb.length - 2;
                                        // With each array 1/8 full, security is 1 - 0.125³ ≈
                                        // 99.805%, which passes the 99.8 threshold; half-full
                                        // arrays give 87.5% and 1051.
                                        float ppa = countBitsIn(kab) / (float) (kab.length * 8);
                                        float ppb = countBitsIn(kbb) / (float) (kbb.length * 8);
                                        float ppc = countBitsIn(kcb) / (float) (kcb.length * 8);
                                        float nped = 1.0f - ppa * ppb * ppc;
                                        kr.security = nped * 100.0f;
                                        if (kr.security < 99.8) {
                                            kr.errorCode = 1051;
                                            return kr;
                                        } else {
                                            // Set before the device check, so 1061 and 1063
                                            // results are still valid.
                                            kr.valid = true;
                                            if (deviceId != null) {
                                                // The device id's UTF-8 bytes are the only
                                                // candidate; a hit leaves errorCode at 0.
                                                if (matchesAllBits(kab, kbb, kcb, new byte[][]{deviceId.getBytes("UTF-8")})) {
                                                    kr.verified = true;
                                                    return kr;
                                                } else {
                                                    kr.errorCode = 1061;
                                                }
                                            } else {
                                                // No device id leaves the key valid but unverified
                                                // with code 1063.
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
        } else {
            return null;
        }
    }//verify

}
