package com.ixnorel.common.lib;

/**
 * A major.minor version.
 */
public class Version
{
	private final int mMajor;
	private final int mMinor;

	public Version(int major, int minor)
	{
		mMajor = major;
		mMinor = minor;
	}

	/**
	 * @return true when other is a later version than this one; false for null
	 */
	public boolean isNewer(Version other)
	{
		if (other == null)
		{
			return false;
		}
		return (other.mMajor > mMajor) || ((other.mMajor == mMajor) && (other.mMinor > mMinor));
	}

	public boolean isSame(int major, int minor)
	{
		return (mMajor == major) && (mMinor == minor);
	}

	@Override
	public String toString()
	{
		return mMajor + "." + mMinor;
	}
}
