/*
 * Checks a licence key string and reports the outcome in a KeyVerifier.KeyResult. It returns null
 * for a null or listed key, and otherwise a result holding the code of the first failed check. The
 * string is expanded and Base32-decoded, then its embedded digest bytes are checked. The bytes
 * split into a 7-byte header and a trailing block of salt, licensee name and three equal bit
 * fields. Header byte 2 holds the product in its low nibble and a device id type code in its high
 * nibble. The fields must have bits set at digest positions for the quoted name and header, and
 * must be sparse enough to score 99.80.
 */
package app.settings;

import org.apache.commons.codec.binary.Base32;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public abstract class LicenseKeyDecoder {

	/**
	 * Any key in this list makes validate return null at once.
	 */
	private static final ArrayList knownKeys = new ArrayList();

	static {
		knownKeys.add("keys here");
	}

	/**
	 * Run letters L, X, R and F become two to five zeros before Z, Y and W are mapped to F, L and
	 * R, so the remapped letters stay literal in the hex Base32 alphabet. Expanded lengths of 1, 3
	 * or 6 mod 8 give null.
	 */
	private static final byte[] decodeKey(final String key) {
		String value = key.replaceAll("L", "00");
		value = value.replaceAll("X", "000");
		value = value.replaceAll("R", "0000");
		value = value.replaceAll("F", "00000");

		value = value.replaceAll("Z", "F");
		value = value.replaceAll("Y", "L");
		value = value.replaceAll("W", "R");

		final int mod = value.length() % 8;
		if (mod == 0 || mod == 2 || mod == 4 || mod == 5 || mod == 7) {
			final byte[] bytearr;
			// padding is derived from the length of the key before expansion
			final int ignored = (key.length() % 8);
			String append = "";
			if (ignored == 6 || ignored == 4 || ignored == 3 || ignored == 1) {
				for (int i = 0; i < ignored; i++) {
					append += "=";
				}
			}
			final Base32 decoder = new Base32(true);
			bytearr = decoder.decode((value + append));
			return bytearr;
		}
		return null;
	}

	/**
	 * Example: {0x4B, 0x3C} gives 16 from bit 0 of 0x4B plus high nibble 3, so 19, then low nibble
	 * 12, then 0x4B shifted right once, 37.
	 */
	private static KeyVerifier.ExpiryDate parseHeader(final byte[] bytes) {
		if (bytes != null && bytes.length == 2) {
			return new KeyVerifier.ExpiryDate((bytes[0] << 4) & 0x10 | (bytes[1] >> 4) & 0x0F,
					bytes[1] & 0x0F, (bytes[0] >> 1) & 0x7F);
		}
		return null;
	}

	private static int countBitsInByte(byte i) {
		int c = 0;
		while (i != (byte) 0) {
			c += (i & 0x01);
			i = (byte) (i >> 1 & 0x7F);
		}
		return c;
	}

	private static int countBitsInArray(final byte[] bytes) {
		int res = 0;
		for (final byte aByte : bytes) {
			res += countBitsInByte(aByte);
		}
		return res;
	}

	/**
	 * Bit n lives in byte n / 8 at position n % 8 counted from the least significant bit; bit 13
	 * is tested with mask 0x20 on field[1], and out-of-range numbers give false.
	 */
	private static boolean isBitSet(final byte[] field, final int bitNum) {
		if (bitNum < 0 || bitNum >= (field.length * 8)) {
			return false;
		}

		final int bytesFromRight = bitNum / 8;
		final int bitFromRight = bitNum % 8;

		// Shift 1byte to left until hits bit that we want to test. Bitwise and
		// with original.
		// If and result is not 0, then we are ON.
		return (field[bytesFromRight] & (byte) (1 << bitFromRight)) != 0;
	}

	/**
	 * Result lies in 0 to modulus - 1, from the first eight digest bytes read as a big-endian
	 * long; MD5's sixteen bytes are enough.
	 */
	private static final int digestModulo(final byte[] data, final String algorithm, final int modulus) {
		try {
			final MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(data);
			final byte[] digest = md.digest();
			final long hashval = ByteBuffer.allocate(digest.length).put(digest).getLong(0);
			final int hashint = Math.abs(new Long(Math.abs(hashval) % modulus).intValue());
			Logger2.logInfo("int hash: " + hashint);
			return hashint;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(algorithm + " not found");
		}
	}

	/**
	 * Masking keeps both parts in 0 to 15 even for negative bytes: 0x5A gives {10, 5} and 0xA5
	 * gives {5, 10}.
	 */
	private static int[] splitNibbles(final byte b) {
		int[] result = { b & 0x0F, (b >> 4) & 0x0F };
		return result;
	}

	private static byte[] subArray(final byte[] source, final int from, final int len) {
		final byte[] result = new byte[len];
		for (int i = from; i < from + len; i++) {
			result[i - from] = source[i];
		}
		return result;
	}

	private static byte[] decodeLicense(final String license) {
		byte[] data = decodeChecked(license, 256);
		return data;
	}

	/**
	 * Accepts five bytes only for modulus 8. Byte 4 is checked against SHA-256 before byte 0 is
	 * checked against SHA-512, so the second digest covers the zeroed byte 4 as well.
	 */
	private static byte[] decodeChecked(final String license, final int modulus) {
		if (license == null) {
			return null;
		}

		Integer h, s;
		byte[] key = decodeKey(license);
		if (key == null || !(key.length > 5 || (modulus == 8 && key.length == 5))) {
			return null;
		}

		h = new Byte(key[4]).intValue();
		h = h < 0 ? modulus + h : h;
		key[4] = 0;
		if (digestModulo(key, "SHA-256", modulus) != h) {
			return null;
		}

		s = new Byte(key[0]).intValue();
		s = s < 0 ? modulus + s : s;
		key[0] = 0;
		if (digestModulo(key, "SHA-512", modulus) != s) {
			return null;
		}

		return key;
	}

	/**
	 * For each input, the SHA-512 position must be set in the first array, SHA-256 in the second
	 * and MD5 in the third; an empty signature list passes.
	 */
	private static boolean verifyBitSignature(final byte[] f3, final byte[] f2, final byte[] f1, final byte[][] signature) {
		for (final byte[] i : signature) {
			if (!isBitSet(f3, digestModulo(i, "SHA-512", f3.length * 8))
					|| !isBitSet(f2, digestModulo(i, "SHA-256", f2.length * 8))
					|| !isBitSet(f1, digestModulo(i, "MD5", f1.length * 8))) {
				return false;
			}
		}
		return true;
	}

	public static KeyVerifier.KeyResult validate(final String license, final String forServerChecksum, final String forMobileChecksum, final int expectedProduct)
			throws UnsupportedEncodingException {
		if (license == null || knownKeys.contains(license)) {
			return null;
		}
		int err = 0;
		final KeyVerifier.KeyResult res = new KeyVerifier.KeyResult();
		for (int ilen = 0; ilen < license.length(); ilen++) {
			if (!Character.isUpperCase(license.charAt(ilen)) && !Character.isDigit(license.charAt(ilen))) {
				err = 1009;
				res.errorCode = err;
				return res;
			}
		}
		final byte[] leyarr = decodeLicense(license);
		if (leyarr == null) {
			err = 1013;
			res.errorCode = err;
			return res;
		}

		// Header indexes: 5 type, 3 and 1 expiry, 2 product and device code, 6 server match, with
		// 0 and 4 left zeroed by decodeChecked.
		final byte[] ley = subArray(leyarr, 0, 7);
		byte[] f3 = subArray(leyarr, 7, leyarr.length - 7);
		res.type = KeyVerifier.KeyType.fromCode(ley[5]);
		if (res.type == KeyVerifier.KeyType.UNKNOWN) {
			err = 1097;
			res.errorCode = err;
			return res;
		}

		byte[] data;
		boolean server = false;
		// A server checksum, decoded with modulus 8, must repeat header byte 6 at index 1, and its
		// bytes 3 and 2 then replace the expiry bytes.
		if (res.type == KeyVerifier.KeyType.SUBSCRIPTION && !AppHelper.isBlankString(forServerChecksum)) {
			data = decodeChecked(forServerChecksum, 8);
			if (data == null || data.length <= 0) {
				err = 1091;
				res.errorCode = err;
				return res;
			}
			server = true;
			if (data[1] != ley[6]) {
				err = 1087;
				res.errorCode = err;
				return res;
			}
			data = new byte[] { data[3], data[2] };
		} else {
			data = new byte[] { ley[3], ley[1] };
		}

		res.expiry = parseHeader(data);
		if (res.expiry == null) {
			err = server ? 1093 : 1031;
			res.errorCode = err;
			return res;
		}

		// With a 14-byte block and byte 12 equal to 3, the name occupies bytes 9 to 11 and 9 bytes
		// remain for three 3-byte fields, giving one device.
		int ilen = f3.length;
		res.salt = f3[ilen - 1];
		final byte namelen = f3[ilen - 2];
		final byte[] leyname = subArray(f3, ilen - 2 - namelen, namelen);
		res.licensee = new String(leyname, "UTF-8");
		if (res.licensee.length() < 1) {
			err = 1049;
			res.errorCode = err;
			return res;
		}

		final byte prod = ley[2];
		final int[] comb = splitNibbles(prod);

		res.product = comb[0];
		if (res.product != expectedProduct) {
			err = 1033;
			res.errorCode = err;
			return res;
		}

		res.deviceIdType = KeyVerifier.DeviceIdType.fromCode(comb[1]);
		if (res.deviceIdType == null) {
			err = 1039;
			res.errorCode = err;
			return res;
		}

		f3 = subArray(f3, 0, f3.length - 2 - namelen);
		if (!(f3.length % 3 == 0)) {
			err = 1019;
			res.errorCode = err;
			return res;
		}

		ilen = f3.length / 3;
		final byte[] f2 = subArray(f3, 0, ilen);
		final byte[] f1 = subArray(f3, ilen, ilen);
		f3 = subArray(f3, ilen * 2, ilen);

		final byte[][] input = { ("'" + new String(leyname, "UTF-8") + "'").getBytes("UTF-8"), ley };

		if (!verifyBitSignature(f2, f1, f3, input)) {
			err = 1021;
			res.errorCode = err;
			return res;
		}

		res.devices = f3.length - 2;

		// Each field's set-bit fraction is multiplied together; three 24-bit fields with 3 bits
		// set each score 99.805 and pass.
		final float trust = (1 - (countBitsInArray(f2) / (float) (f2.length * 8))
				* (countBitsInArray(f1) / (float) (f1.length * 8)) * (countBitsInArray(f3) / (float) (f3.length * 8))) * 100;
		res.security = trust;
		if (trust < 99.80) {
			err = 1051;
			res.errorCode = err;
			return res;
		}
		res.valid = true;

		// The mobile checksum's UTF-8 bytes must hit set bits in all three fields; a null checksum
		// leaves verified false with code 1063.
		if (forMobileChecksum != null) {
			res.verified = verifyBitSignature(f2, f1, f3, new byte[][] { forMobileChecksum.getBytes("UTF-8") });
			if (res.verified) {
				return res;
			}
			err = 1061;
			res.errorCode = err;
			return res;
		}

		err = 1063;
		res.verified = false;
		res.errorCode = err;
		return res;
	}
}
