/*
 * Packs and unpacks a date and time stamp held in the low 32 bits of a long, using six bit fields.
 * setValue splits a number into fields and getValue rebuilds it, and the individual setters allow
 * editing one field before packing again.
 */
package com.ixnorel.nps2400.enduser.model;

public class RtcStamp {
	private int mSecond = 0;
	private int mMinutes = 0;
	private int mHours = 0;
	private int mDate = 0;
	private int mMonth = 0;
	private int mYear = 0;

	public RtcStamp() {
	}

	public RtcStamp(long value) {
		setValue(value);
	}

	/**
	 * Bit layout from the lowest bit: seconds 6 bits (0 to 5), minutes 6 bits (6 to 11), hours 5
	 * bits (12 to 16), date 5 bits (17 to 21), month 4 bits (22 to 25) and year 6 bits (26 to 31).
	 * Bits above 31 are masked off and ignored.
	 */
	public void setValue(long value) {
		mSecond = (int) ((value >> 0) & 0x0000003fL);
		mMinutes = (int) ((value >> 6) & 0x0000003fL);
		mHours = (int) ((value >> 12) & 0x0000001fL);
		mDate = (int) ((value >> 17) & 0x0000001fL);
		mMonth = (int) ((value >> 22) & 0x0000000fL);
		mYear = (int) ((value >> 26) & 0x0000003fL);
	}

	/**
	 * Fields are added after shifting, with no masking, so a value wider than its field carries
	 * into the next one. The setters do not check ranges, so callers must keep each value within
	 * its width. For example, 15 s, 30 min, 10 h, date 5, month 3 and year 24 pack to 15 + 1920 +
	 * 40960 + 655360 + 12582912 + 1610612736 = 1623893903.
	 */
	public long getValue() {
		long value = 0;
		value += (long) mSecond << 0;
		value += (long) mMinutes << 6;
		value += (long) mHours << 12;
		value += (long) mDate << 17;
		value += (long) mMonth << 22;
		value += (long) mYear << 26;
		return value;
	}

	public int getSecond() {
		return mSecond;
	}

	public void setSecond(int second) {
		this.mSecond = second;
	}

	public int getMinutes() {
		return mMinutes;
	}

	public void setMinutes(int minutes) {
		this.mMinutes = minutes;
	}

	public int getHours() {
		return mHours;
	}

	public void setHours(int hours) {
		this.mHours = hours;
	}

	public int getDate() {
		return mDate;
	}

	public void setDate(int date) {
		this.mDate = date;
	}

	public int getMonth() {
		return mMonth;
	}

	public void setMonth(int month) {
		this.mMonth = month;
	}

	public int getYear() {
		return mYear;
	}

	public void setYear(int year) {
		this.mYear = year;
	}

}
