package cn.evledex.pns.sdk.util;

/**
 * Fixed-width integers on the push wire, big-endian (network order), and hex text of byte ids.
 */
public class ByteUtil {

	/** The unsigned 16-bit value at buf[off..off+1]. */
	public static int byte2short(byte[] buf, int off) {
		return ((buf[off] & 0xff) << 8) | (buf[off + 1] & 0xff);
	}

	public static int byte2int(byte[] buf, int off) {
		return ((buf[off] & 0xff) << 24) | ((buf[off + 1] & 0xff) << 16) | ((buf[off + 2] & 0xff) << 8)
				| (buf[off + 3] & 0xff);
	}

	/** The unsigned 16-bit value of the first two bytes. */
	public static int bytes2short(byte[] b) {
		return byte2short(b, 0);
	}

	public static int bytes2int(byte[] b) {
		return byte2int(b, 0);
	}

	public static void short2byte(int value, byte[] buf, int off) {
		buf[off] = (byte) (value >> 8);
		buf[off + 1] = (byte) value;
	}

	public static void sint2byte(int value, byte[] buf, int off) {
		buf[off] = (byte) (value >> 24);
		buf[off + 1] = (byte) (value >> 16);
		buf[off + 2] = (byte) (value >> 8);
		buf[off + 3] = (byte) value;
	}

	public static byte[] short2bytes(short value) {
		byte[] b = new byte[2];
		short2byte(value, b, 0);
		return b;
	}

	public static byte[] int2bytes(int value) {
		byte[] b = new byte[4];
		sint2byte(value, b, 0);
		return b;
	}

	/** The bytes of a hex string; null for null. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** Lower-case hex of the bytes; null for null. */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte x : b) {
			hex.append(String.format("%02x", x & 0xff));
		}
		return hex.toString();
	}
}
