package com.ixnorel.common.lib;

/**
 * Wraps calls whose checked exceptions the callers ignore.
 */
public class QuietWrapper
{
	/**
	 * Sleeps, ignoring interruption.
	 */
	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
