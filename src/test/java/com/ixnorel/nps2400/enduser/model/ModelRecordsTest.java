/*
 * Checks that the settings and data records decode fields from a byte array at an offset and that
 * writeToBuffer writes the same bytes back. It also pins the value and description texts of log
 * entries. Each record test builds raw bytes by hand, reads them through the model class, then
 * compares a re-encoded copy with the input.
 */
package com.ixnorel.nps2400.enduser.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixnorel.common.lib.TimeStamp;

import org.junit.Test;

/**
 * Decode-then-encode round trips of the device records, and the texts of the log entries.
 */
public class ModelRecordsTest
{
	@Test
	public void settingsRecordRoundTrips()
	{
		// A spare byte in front makes the record read and write at offset 1, which every index
		// below adds.
		byte[] raw = new byte[ModelDeviceSettings.BUFFER_SIZE + 1];
		// pout 2400, vin min 180, vin max 265, vout 48.00 V, iout max 50.0 A, iout alarm 45.0 A
		byte[] head = { 0x60, 0x09, (byte) 0xB4, 0x00, 0x09, 0x01, 0, 0, 0, 0, (byte) 0xC0, 0x12, (byte) 0xF4, 0x01, (byte) 0xC2, 0x01 };
		System.arraycopy(head, 0, raw, 1, head.length);
		raw[1 + 40] = 2; // mode: battery charger
		raw[1 + 48] = 1; // wiring: 2 phases
		raw[1 + 64] = 100; // crc
		ModelDeviceSettings settings = new ModelDeviceSettings(raw, 1);
		assertEquals(2400, settings.getPout_max());
		assertEquals(48.0, settings.getVout(), 1e-9);
		assertEquals(45.0, settings.getIout_alarm(), 1e-9);
		assertEquals(ModelDeviceSettings.MODE_BATTERY_CHARGER, settings.getMode());
		assertEquals(ModelDeviceSettings.WIRING_2_PHASES, settings.getWiring());

		byte[] written = new byte[raw.length];
		settings.writeToBuffer(written, 1);
		// Byte-for-byte equality means the gaps between fields and the crc byte are written back
		// too, not only the decoded values.
		assertArrayEquals(raw, written);
	}

	@Test
	public void dataRecordRoundTrips()
	{
		byte[] raw = new byte[148];
		// any bytes below 0x40 keep the floats finite
		for (int i = 32; i < raw.length; i++)
		{
			// For i = 32: 32 * 13 + 5 = 421, and 421 & 0x3F = 37, so each byte stays within 0 to
			// 63.
			raw[i] = (byte) ((i * 13 + 5) & 0x3F);
		}
		System.arraycopy("UNIT-1\0".getBytes(), 0, raw, 0, 7);
		System.arraycopy("SN42\0".getBytes(), 0, raw, 16, 5);
		// a valid packed time stamp at 112: 2026-12-17 21:05:09
		long stamp = 9 | (5 << 6) | (21 << 12) | (17 << 17) | (12L << 22) | (26L << 26);
		for (int i = 0; i < 4; i++)
		{
			// The stamp is stored little-endian, low byte first.
			raw[112 + i] = (byte) (stamp >> (8 * i));
		}
		ModelData data = new ModelData(raw, 0);
		assertEquals("UNIT-1", data.getName());

		// Decoding a clone and then writing over those same bytes must leave every one unchanged.
		byte[] written = raw.clone();
		new ModelData(written, 0).writeToBuffer(written, 0);
		assertArrayEquals(raw, written);

		byte[] copy = new byte[148];
		data.writeToBuffer(copy, 0);
		// The copies are compared as text, not bytes, so only what toString shows has to survive a
		// write into an empty buffer.
		assertEquals(data.toString(), new ModelData(copy, 0).toString());
	}

	@Test
	public void logEntriesDescribeTheirEvents()
	{
		TimeStamp time = new TimeStamp(0);
		ModelLogEntry overload = new ModelLogEntry(ModelLogEntry.EVENTS_TAG_OVERLOAD_ERROR, 12.6, time);
		// 12.6 rounds to 13, which is padded to width 3 before the unit.
		assertEquals(" 13A", overload.getEventValue());
		assertEquals("ERROR: OVER LOAD    13A", overload.toString());

		ModelLogEntry firmware = new ModelLogEntry(ModelLogEntry.EVENTS_TAG_FW_CHANGED, 258, time);
		assertEquals("v1.2", firmware.getEventValue());
		assertEquals("EVENT: FIRMWARE CHANGED                 ", firmware.getEventDescription());
		assertEquals("UNKNOWN", firmware.toString());

		// Tag 10 gives an empty description, while an unlisted tag such as 99 gives Unknown.
		assertEquals("", new ModelLogEntry(10, 0, time).getEventDescription());
		assertEquals("Unknown", new ModelLogEntry(99, 0, time).getEventDescription());
	}
}
