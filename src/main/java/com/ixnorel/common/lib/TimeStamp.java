package com.ixnorel.common.lib;

import com.ixnorel.nps2400.enduser.model.RtcStamp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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

	/**
	 * Packs a calendar's date and time, the inverse of getGregorianCalendar.
	 */
	public TimeStamp(Calendar calendar)
	{
		setYear(calendar.get(Calendar.YEAR) - 2000);
		setMonth(calendar.get(Calendar.MONTH) + 1);
		setDate(calendar.get(Calendar.DAY_OF_MONTH));
		setHours(calendar.get(Calendar.HOUR_OF_DAY));
		setMinutes(calendar.get(Calendar.MINUTE));
		setSecond(calendar.get(Calendar.SECOND));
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
