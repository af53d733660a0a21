/*
 * Decodes three scaled readings (output voltage, output current and internal temperature) from six
 * bytes, reading them in that order through a shared Offset, and formats them for display.
 */
package com.ixnorel.nps2400.enduser.model;

import static com.ixnorel.common.lib.DataConvert.getU16;

import com.ixnorel.common.lib.DataConvert.Offset;

public class ModelGetMeasurements {
	public static final int BUFFER_SIZE = 6;

	private double uOut;
	private double iOut;
	private double tInt;

	public ModelGetMeasurements(byte[] buffer, Offset offset) {
		// Each raw count is scaled as it is read. For example, 2400 gives 24.00 V, and 125 gives
		// 12.5 A.
		uOut = (double) getU16(buffer, offset) / 100;
		iOut = (double) getU16(buffer, offset) / 10;
		// The temperature has an offset of 100 after division by ten, so a raw 1250 becomes 125.0
		// - 100 = 25.0 °C, and a raw count below 1000 gives a negative temperature.
		tInt = (double) getU16(buffer, offset) / 10 - 100;
	}

	public double getuOut() {
		return uOut;
	}

	public double getiOut() {
		return iOut;
	}

	public double gettInt() {
		return tInt;
	}

	@Override
	public String toString() {
		String str = "";
		str += "OutU:" + String.format("%.3fV", uOut);
		str += "; OutI:" + String.format("%.1fA", iOut);
		str += "; intT:" + String.format("%.1f\u00B0C", tInt);
		return str;
	}
}
