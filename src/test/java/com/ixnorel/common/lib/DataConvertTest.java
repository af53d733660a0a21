/*
 * Checks the helpers that convert between byte arrays and Java values, along with version
 * comparison, packed clock decoding and display formatting. The buffer tests use two kinds of
 * overload: those taking an Offset read or write there and move it past the field, while those
 * taking an int index leave any cursor alone. Each test builds its own buffers.
 */
package com.ixnorel.common.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/**
 * The byte layouts of the device records, version ordering and device time stamps.
 */
public class DataConvertTest
{
	@Test
	public void readsLittleEndianValuesAndAdvancesTheCursor()
	{
		// Bytes are little-endian: 34 12 gives 0x1234, FE FF gives -2, 00 00 C0 3F is the float
		// 1.5, and the final 02 reads as true.
		byte[] buffer = { (byte) 0xFE, 0x34, 0x12, (byte) 0xFE, (byte) 0xFF, 0x78, 0x56, 0x34, (byte) 0xF2, 0x00, 0x00, (byte) 0xC0, 0x3F, 0x02 };
		DataConvert.Offset offset = new DataConvert.Offset();
		assertEquals(0xFE, DataConvert.getU8(buffer, offset));
		assertEquals(0x1234, DataConvert.getU16(buffer, offset));
		assertEquals(-2, DataConvert.getS16(buffer, offset));
		assertEquals(0xF2345678L, DataConvert.getU32(buffer, offset));
		assertEquals(1.5f, DataConvert.getFloat(buffer, offset), 0);
		assertTrue(DataConvert.getBool(buffer, offset));
		assertEquals(0xF2345678L, DataConvert.getU32(buffer, 5));
		// increment(0) reports the cursor without moving it: 1+2+2+4+4+1 = 14.
		assertEquals(14, offset.increment(0));
	}

	@Test
	public void writesTheSameLayoutItReads()
	{
		byte[] buffer = new byte[12];
		DataConvert.Offset offset = new DataConvert.Offset(1);
		DataConvert.setU16(0xABCD, buffer, offset);
		// The negative int literal is stored as 00 FE 45 AD in bytes 3 to 6, leaving the cursor at
		// 7.
		DataConvert.setU32(0xAD45FE00, buffer, offset);
		DataConvert.setFloat(-2.25f, buffer, 7);
		DataConvert.setBool(true, buffer, offset);
		// the bool lands on the float's first byte: the int form leaves the cursor where it was
		assertArrayEquals(new byte[] { 0, (byte) 0xCD, (byte) 0xAB, 0x00, (byte) 0xFE, 0x45, (byte) 0xAD, 0x01, 0, 0x10, (byte) 0xC0, 0 }, buffer);
	}

	@Test
	public void stringsEndAtZeroAndFixedFieldsArePadded()
	{
		byte[] buffer = new byte[20];
		java.util.Arrays.fill(buffer, (byte) 'x');
		DataConvert.setString("NAME", buffer, 2, 16);
		assertEquals('x', buffer[1]);
		assertEquals(0, buffer[17]);
		assertEquals('x', buffer[18]);

		DataConvert.Offset offset = new DataConvert.Offset(2);
		// Reading stops at the zero, but the cursor still moves the full 16-byte width, from 2 to
		// 18.
		assertEquals("NAME", DataConvert.getString(buffer, offset, 16));
		assertEquals(18, offset.increment(0));

		DataConvert.setString("A NAME LONGER THAN SIXTEEN", buffer, 0, 16);
		// A string longer than the field is cut to its width with no zero, so all 16 bytes come
		// back.
		assertEquals("A NAME LONGER TH", DataConvert.getString(buffer, 0, 16));
	}

	@Test
	public void versionsAreOrderedByMajorThenMinor()
	{
		Version version = new Version(2, 5);
		assertTrue(version.isNewer(new Version(2, 6)));
		assertTrue(version.isNewer(new Version(3, 0)));
		assertFalse(version.isNewer(new Version(2, 5)));
		assertFalse(version.isNewer(new Version(1, 9)));
		// isNewer is true only when the argument is later, and null counts as not newer.
		assertFalse(version.isNewer(null));
		assertTrue(version.isSame(2, 5));
		assertEquals("2.5", version.toString());
	}

	@Test
	public void timeStampDecodesThePackedClock()
	{
		// 2026-12-17 21:05:09: seconds, minutes, hours, date, month, year from 2000
		long value = 9 | (5 << 6) | (21 << 12) | (17 << 17) | (12L << 22) | (26L << 26);
		// By the shifts, seconds and minutes take 6 bits each, hours and day 5, month 4, and the
		// year starts at bit 26.
		TimeStamp stamp = new TimeStamp(value);
		Calendar calendar = stamp.getGregorianCalendar();
		assertEquals(2026, calendar.get(Calendar.YEAR));
		// Calendar months count from zero, so the packed 12 becomes DECEMBER.
		assertEquals(Calendar.DECEMBER, calendar.get(Calendar.MONTH));
		assertEquals(21, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals("2026-12-17 21:05:09", stamp.toString());
		assertEquals("17/12/2026 21:05:09", stamp.getRtc().toString(0));
		assertEquals(value, new TimeStamp(calendar).getValue());
	}

	@Test
	public void formatsOperatingTimesAndTemperatures()
	{
		// 93784 = 26*3600 + 3*60 + 4, and hours are not folded into days.
		assertEquals("26h 03m 04s", DataConvert.getStringTimeFromSeconds(93784));
		assertEquals(212.0, DataConvert.celsiusToFahreneit(100), 1e-9);
	}
}
