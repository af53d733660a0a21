package com.ixnorel.common.lib.updater;

import com.ixnorel.common.lib.Version;

/**
 * One entry of a release list: its version, the file name of its installer and its notes.
 */
public class Release
{
	private final Version mVersion;
	private final String mInstaller;
	private final String mNotes;

	public Release(Version version, String installer, String notes)
	{
		mVersion = version;
		mInstaller = installer;
		mNotes = notes;
	}

	/**
	 * @return the version, null for the empty release given when no list could be read
	 */
	public Version getVersion()
	{
		return mVersion;
	}

	public String getInstaller()
	{
		return mInstaller;
	}

	public String getNotes()
	{
		return mNotes;
	}
}
