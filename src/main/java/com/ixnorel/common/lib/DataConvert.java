package com.ixnorel.common.lib;

import java.nio.charset.StandardCharsets;

/**
 * Byte codec of the device records. Multi-byte values are little-endian, as the device's MSP430
 * stores them. Every form taking an Offset reads or writes at it and advances it by the field's
 * width; the int forms work at that index.
 */
public class DataConvert
{
	/**
	 * Read/write cursor into a buffer.
	 */
	public static class Offset
	{
		private int mValue;

		public Offset()
		{
			this(0);
		}

		public Offset(int value)
		{
			mValue = value;
		}

		/**
		 * Advances the cursor.
		 *
		 * @param count
		 *          the number of bytes to skip
		 * @return the position before advancing
		 */
		public int increment(int count)
		{
			int value = mValue;
			mValue += count;
			return value;
		}
	}

	public static int getU8(byte value)
	{
		return value & 0xFF;
	}

	public static int getU8(byte[] buffer, Offset offset)
	{
		return getU8(buffer[offset.increment(1)]);
	}

	public static int getU16(byte[] buffer, Offset offset)
	{
		int index = offset.increment(2);
		return getU8(buffer[index]) | (getU8(buffer[index + 1]) << 8);
	}

	public static int getS16(byte[] buffer, Offset offset)
	{
		return (short) getU16(buffer, offset);
	}

	public static long getU32(byte[] buffer, int offset)
	{
		return getU32(buffer, new Offset(offset));
	}

	public static long getU32(byte[] buffer, Offset offset)
	{
		int index = offset.increment(4);
		long value = 0;
		for (int i = 3; i >= 0; i--)
		{
			value = (value << 8) | getU8(buffer[index + i]);
		}
		return value;
	}

	public static float getFloat(byte[] buffer, int offset)
	{
		return getFloat(buffer, new Offset(offset));
	}

	public static float getFloat(byte[] buffer, Offset offset)
	{
		return Float.intBitsToFloat((int) getU32(buffer, offset));
	}

	public static boolean getBool(byte[] buffer, Offset offset)
	{
		return getU8(buffer, offset) != 0;
	}

	/**
	 * Reads at most max bytes, ending at the first 0 byte.
	 */
	public static String getString(byte[] buffer, int offset, int max)
	{
		return getString(buffer, new Offset(offset), max);
	}

	/**
	 * Reads at most max bytes, ending at the first 0 byte; the cursor always advances by max.
	 */
	public static String getString(byte[] buffer, Offset offset, int max)
	{
		int index = offset.increment(max);
		int length = 0;
		while (length < max && index + length < buffer.length && buffer[index + length] != 0)
		{
			length++;
		}
		return new String(buffer, index, length, StandardCharsets.ISO_8859_1);
	}

	public static void setU8(int value, byte[] buffer, int offset)
	{
		setU8(value, buffer, new Offset(offset));
	}

	public static void setU8(int value, byte[] buffer, Offset offset)
	{
		buffer[offset.increment(1)] = (byte) value;
	}

	public static void setU16(int value, byte[] buffer, int offset)
	{
		setU16(value, buffer, new Offset(offset));
	}

	public static void setU16(int value, byte[] buffer, Offset offset)
	{
		setU8(value, buffer, offset);
		setU8(value >> 8, buffer, offset);
	}

	public static void setU32(long value, byte[] buffer, int offset)
	{
		setU32(value, buffer, new Offset(offset));
	}

	public static void setU32(long value, byte[] buffer, Offset offset)
	{
		setU16((int) value, buffer, offset);
		setU16((int) (value >> 16), buffer, offset);
	}

	public static void setFloat(float value, byte[] buffer, int offset)
	{
		setFloat(value, buffer, new Offset(offset));
	}

	public static void setFloat(float value, byte[] buffer, Offset offset)
	{
		setU32(Float.floatToIntBits(value), buffer, offset);
	}

	public static void setBool(boolean value, byte[] buffer, int offset)
	{
		setBool(value, buffer, new Offset(offset));
	}

	public static void setBool(boolean value, byte[] buffer, Offset offset)
	{
		setU8(value ? 1 : 0, buffer, offset);
	}

	/**
	 * Writes at most max bytes of the text; the rest of the field is filled with 0.
	 */
	public static void setString(String text, byte[] buffer, int offset, int max)
	{
		setString(text, buffer, new Offset(offset), max);
	}

	public static void setString(String text, byte[] buffer, Offset offset, int max)
	{
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < max; i++)
		{
			setU8(i < bytes.length ? bytes[i] : 0, buffer, offset);
		}
	}

	/**
	 * Formats a duration such as 93784 seconds as "26h 03m 04s".
	 */
	public static String getStringTimeFromSeconds(long seconds)
	{
		return String.format("%dh %02dm %02ds", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static double celsiusToFahreneit(double celsius)
	{
		return celsius * 9 / 5 + 32;
	}
}
