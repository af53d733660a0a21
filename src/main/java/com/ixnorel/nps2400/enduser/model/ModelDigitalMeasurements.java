/*
 * Decodes a block of sixteen raw 16-bit device readings, as actual and average pairs, from a byte
 * buffer and keeps them unscaled. Each value is read in turn through one shared Offset, so the
 * order of assignments in the main constructor fixes the byte layout: 32 bytes, with VoutActual
 * first. The int-offset constructor starts a fresh Offset at the given position. Getters return
 * the stored integers, and toString prints one aligned line per reading.
 */
package com.ixnorel.nps2400.enduser.model;

import static com.ixnorel.common.lib.DataConvert.getU16;

import com.ixnorel.common.lib.DataConvert.Offset;

/**
 * Fields are package-private and hold raw counts with no scaling applied, unlike
 * ModelGetMeasurements, which divides its readings into volts, amps and degrees.
 */
public class ModelDigitalMeasurements {
	int mVoutActual;
	int mVoutAverage;
	int mIoutActual;
	int mIoutAverage;
	int mVinActual;
	int mVinAverage;
	int mVpfcActual;
	int mVpfcAverage;
	int mTempActual;
	int mTempAverage;
	int mOvervlotageActual;
	int mOvervlotageAverage;
	int mModelActual;
	int mModelAverage;
	int mExtTempActual;
	int mExtTempAverage;

	/**
	 * The same Offset object is passed to every getU16 call, so each read takes the next 16-bit
	 * slot and the caller's Offset ends up past all sixteen values. Reordering these lines changes
	 * which bytes land in which field, and a buffer shorter than the offset plus 32 bytes cannot
	 * fill them all.
	 */
	public ModelDigitalMeasurements(byte[] buffer, Offset offset) {
		mVoutActual = getU16(buffer, offset);
		mVoutAverage = getU16(buffer, offset);
		mIoutActual = getU16(buffer, offset);
		mIoutAverage = getU16(buffer, offset);
		mVinActual = getU16(buffer, offset);
		mVinAverage = getU16(buffer, offset);
		mVpfcActual = getU16(buffer, offset);
		mVpfcAverage = getU16(buffer, offset);
		mTempActual = getU16(buffer, offset);
		mTempAverage = getU16(buffer, offset);
		mOvervlotageActual = getU16(buffer, offset);
		mOvervlotageAverage = getU16(buffer, offset);
		mModelActual = getU16(buffer, offset);
		mModelAverage = getU16(buffer, offset);
		mExtTempActual = getU16(buffer, offset);
		mExtTempAverage = getU16(buffer, offset);
	}

	/**
	 * Wraps the start index in a new Offset that is never handed back, so the caller cannot see
	 * where reading stopped. Use the Offset constructor to keep parsing after this block.
	 */
	public ModelDigitalMeasurements(byte[] buffer, int offset) {
		this(buffer, new Offset(offset));
	}

	public int getVoutActual() {
		return mVoutActual;
	}

	public int getVoutAverage() {
		return mVoutAverage;
	}

	public int getIoutActual() {
		return mIoutActual;
	}

	public int getIoutAverage() {
		return mIoutAverage;
	}

	public int getVinActual() {
		return mVinActual;
	}

	public int getVinAverage() {
		return mVinAverage;
	}

	public int getVpfcActual() {
		return mVpfcActual;
	}

	public int getVpfcAverage() {
		return mVpfcAverage;
	}

	public int getTempActual() {
		return mTempActual;
	}

	public int getTempAverage() {
		return mTempAverage;
	}

	public int getOvervlotageActual() {
		return mOvervlotageActual;
	}

	public int getOvervlotageAverage() {
		return mOvervlotageAverage;
	}

	public int getModelActual() {
		return mModelActual;
	}

	public int getModelAverage() {
		return mModelAverage;
	}

	public int getExtTempActual() {
		return mExtTempActual;
	}

	public int getExtTempAverage() {
		return mExtTempAverage;
	}

	/**
	 * Builds sixteen lines in field order, each ending in CRLF, with the labels space-padded so
	 * that the colons line up.
	 */
	@Override
	public String toString() {
		String str = "";
		str += "VoutActual         : " + mVoutActual + "\r\n";
		str += "VoutAverage        : " + mVoutAverage + "\r\n";
		str += "IoutActual         : " + mIoutActual + "\r\n";
		str += "IoutAverage        : " + mIoutAverage + "\r\n";
		str += "VinActual          : " + mVinActual + "\r\n";
		str += "VinAverage         : " + mVinAverage + "\r\n";
		str += "VpfcActual         : " + mVpfcActual + "\r\n";
		str += "VpfcAverage        : " + mVpfcAverage + "\r\n";
		str += "TempActual         : " + mTempActual + "\r\n";
		str += "TempAverage        : " + mTempAverage + "\r\n";
		str += "OvervlotageActual  : " + mOvervlotageActual + "\r\n";
		str += "OvervlotageAverage : " + mOvervlotageAverage + "\r\n";
		str += "ModelActual        : " + mModelActual + "\r\n";
		str += "ModelAverage       : " + mModelAverage + "\r\n";
		str += "ExtTempActual      : " + mExtTempActual + "\r\n";
		str += "ExtTempAverage     : " + mExtTempAverage + "\r\n";
		return str;
	}

}
