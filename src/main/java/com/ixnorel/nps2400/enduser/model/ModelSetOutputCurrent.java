/*
 * Decodes one output-current value from two bytes, scaled to amps in tenths.
 */
package com.ixnorel.nps2400.enduser.model;

import static com.ixnorel.common.lib.DataConvert.getU16;

import com.ixnorel.common.lib.DataConvert.Offset;

public class ModelSetOutputCurrent {
	public static final int BUFFER_SIZE = 2;

	private double iOut;

	public ModelSetOutputCurrent(byte[] buffer, Offset offset) {
		// A raw 125 gives 12.5 A. The shared Offset moves on past these two bytes.
		iOut = (double) getU16(buffer, offset) / 10;
	}

	public double getiOut() {
		return iOut;
	}

	@Override
	public String toString() {
		String str = "";
		str += "OutI:" + String.format("%.1fA", iOut);
		return str;
	}

}
