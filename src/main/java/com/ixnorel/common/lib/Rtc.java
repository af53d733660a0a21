package com.ixnorel.common.lib;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A device clock counted in seconds since the epoch, read in the PC's local time.
 */
public class Rtc
{
	private long mRtcCounter;

	public Rtc()
	{
		this(0);
	}

	public Rtc(long counter)
	{
		mRtcCounter = counter;
	}

	public long getRtcCounter()
	{
		return mRtcCounter;
	}

	public void setDate(Date date)
	{
		mRtcCounter = date.getTime() / 1000;
	}

	public Date getDate()
	{
		return new Date(mRtcCounter * 1000);
	}

	/**
	 * @param format
	 *          0, the only format: date and time
	 */
	public String toString(int format)
	{
		return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(getDate());
	}
}
