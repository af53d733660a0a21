package com.ixnorel.common.lib;

import com.ixnorel.nps2400.enduser.model.RtcStamp;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * A device time stamp: the packed 32-bit clock value that RtcStamp decodes, with the year counted
 * from 2000.
 */
public class TimeStamp extends RtcStamp
{
	public TimeStamp(long value)
	{
		super(value);
	}

	public GregorianCalendar getGregorianCalendar()
	{
		// Calendar months start at 0, the device's at 1.
		return new GregorianCalendar(2000 + getYear(), getMonth() - 1, getDate(), getHours(), getMinutes(), getSecond());
	}

	public Rtc getRtc()
	{
		return new Rtc(getGregorianCalendar().getTimeInMillis() / 1000);
	}

	@Override
	public String toString()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getGregorianCalendar().getTime());
	}
}
