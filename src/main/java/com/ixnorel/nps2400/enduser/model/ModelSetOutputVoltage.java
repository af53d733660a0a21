/*
 * Decodes one output-voltage value from two bytes, scaled to volts in hundredths.
 */
package com.ixnorel.nps2400.enduser.model;

import static com.ixnorel.common.lib.DataConvert.getU16;

import com.ixnorel.common.lib.DataConvert.Offset;

public class ModelSetOutputVoltage {
	public static final int BUFFER_SIZE = 2;

	private double uOut;

	public ModelSetOutputVoltage(byte[] buffer, Offset offset) {
		// A raw 2400 gives 24.00 V. The shared Offset moves on past these two bytes.
		uOut = (double) getU16(buffer, offset) / 100;
	}

	public double getuOut() {
		return uOut;
	}

	@Override
	public String toString() {
		String str = "";
		str += "OutU:" + String.format("%.3fV", uOut);
		return str;
	}

}
