/*
 * Static helpers that convert between byte arrays and numbers, hex text and serialized objects.
 * The numeric readers treat `offset` and `length` as an inclusive first and last index, not a
 * count. Writers fill arrays most significant byte first.
 */
package com.dortenia.remotecontrol.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.nio.ByteBuffer;

public class ByteUtils {
	/**
	 * Reads bytes `offset` through `length` inclusive, big-endian. For example {0x01, 0x02} with 0
	 * and 1 gives 258. Past four bytes the earliest ones are shifted out of the int.
	 */
	public static int bytesToUnsignedInt(byte[] bytes, int offset, int length) {
		int value = 0;
		for (int c = offset; c <= length; c++) {
			value <<= 8;
			value |= bytes[c] & 0xFF;
		}
		return value;
	}
	
	/**
	 * With bigEndian == 1 the first byte is most significant; any other value reads from the last
	 * index backwards. For example {0x01, 0x02} with 0 and 1 gives 258 big-endian and 513
	 * otherwise.
	 */
	public static long bytesToLong(byte[] bytes, int offset, int length, int bigEndian) {
		long value = 0;
		if(bigEndian == 1) {
			for (int c = offset; c <= length; c++) {
				value <<= 8;
				value |= bytes[c] & 0xFF;
			}
		}else {
			for (int c = length; c >= offset; c--) {
				value <<= 8;
				value |= bytes[c] & 0xFF;
			}
		}
		return value;
	}
	
	/**
	 * Each byte becomes two upper-case hex digits, so 0x0A gives "0A" and an empty array gives "".
	 */
	public static final String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length);
		for (int s = 0; s < b.length; s++) {
			// 按单字节转换成16进制
			String s1 = Integer.toHexString(b[s] & 0xFF);
			// 不足2位时前面补0
			if (s1.length() < 2)
				sb.append(0);
			sb.append(s1.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * The ByteBuffer defaults to big-endian, so the result is the IEEE 754 bits high byte first;
	 * bytesToFloat reads them back in the same order.
	 */
	public static byte[] floatToBytes(float v) {
		byte[] ret = new byte[4];
		ByteBuffer buf = ByteBuffer.allocate(ret.length);
		buf.asFloatBuffer().put(v);
		buf.get(ret);
		return ret;
	}

	public static byte[] intToBytes(int i) {
		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}

	public static byte[] intToBytes(int i, int bytes) {
		return longToBytes(i, bytes, 1);
	}

	public static byte[] longToBytes(long l) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			int offset = 64 - (i + 1) * 8;
			b[i] = (byte) (l >> offset);
		}
		return b;
	}

	public static byte[] longToBytes(long n, int b) {
		return longToBytes(n, b, 1);
	}

	/**
	 * Keeps the low `b` bytes of `n`, most significant first; for example n = 0x1234 and b = 3
	 * gives 00 12 34.
	 */
	public static byte[] longToBytes(long n, int b, int bigEndian) {
		int bits = 8;
		int len = b;
		byte[] bb = new byte[len];
		for (int i = 0; i < len; i++) {
			int offset = (len - 1 - i) * bits;
			bb[i] = (byte) ((n >> offset) & 0xff);
		}
		return bb;
	}

	public static byte[] shortToBytes(short v) {
		byte[] result = new byte[2];
		result[0] = (byte) (v >> 8);
		result[1] = (byte) v;
		return result;
	}

	public static byte[] hexStringsToBytes(String[] hexs) {
		byte[] datas = null;
		datas = new byte[hexs.length];
		for (int i = 0; i < hexs.length; i++) {
			datas[i] = (byte) Integer.parseInt(hexs[i], 16);
			System.out.println(datas[i]);
		}
		return datas;
	}

	/**
	 * Each byte holds two decimal digits and is weighted by a power of 100. For {0x12, 0x34} with
	 * 0 and 1, big-endian gives 12*100 + 34 = 1234 and otherwise 34*100 + 12 = 3412.
	 */
	public static long bcdToLong(byte[] src, int offset, int length, int bigEndian) {
		long re = 0;
		if(bigEndian == 1) {
			for (int c = offset; c <= length; c++) {
				re += ((((src[c] & 0xF0) >>> 4) * 10 + (src[c] & 0x0F)) * Math.pow(100.0, length - c));
			}
		}else {
			for (int c = length; c >= offset; c--) {
				re += ((((src[c] & 0xF0) >>> 4) * 10 + (src[c] & 0x0F)) * Math.pow(100.0, c - offset));
			}
		}
		return re;
	}

	public final static Object deserialize(byte[] b) {
		ObjectInputStream ois;
		Object ret = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(b));
			ret = ois.readObject();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Passes the last index so the whole array is read.
	 */
	public static int bytesToInt(byte[] b) {
		return bytesToUnsignedInt(b, 0, b.length - 1);
	}

	public static float bytesToFloat(byte[] b) {
		return ByteBuffer.wrap(b).asFloatBuffer().get();
	}

	public static boolean isValid(byte[] bytes) {
		return true;
	}

	/**
	 * Adds the signed bytes from index 4 up to the third-last byte and keeps the low eight bits; a
	 * null array gives 0.
	 */
	public static byte checksum(byte[] bytes) {
		int sum = 0;
		if (bytes != null) {
			for (int i = 4; i < bytes.length - 2; i++) {
				sum += bytes[i];
			}
			return (byte) sum;
		}
		return 0;
	}

	/**
	 * Needs at least four bytes and reads only the first four.
	 */
	public static int bytesToBigEndianInt(byte[] bytes) {
		return (bytes[3] & 0xff) | ((bytes[2] & 0xff) << 8)
				| ((bytes[1] & 0xff) << 16) | ((bytes[0] & 0xff) << 24);
	}

	public static short bytesToShort(byte[] b) {
		return (short) (b[1] & 0xff | (b[0] & 0xff) << 8);
	}

	/*
	 * 8 byte 转换
	 */
	public static long bytesToLongFromEight(byte[] bb) {
		int len = 8;
		long value = 0;
		for (int i = 0; i < len; i++) {
			value <<= 8;
			value |= bb[i] & 0xFF;
		}
		return value;
	}
}
