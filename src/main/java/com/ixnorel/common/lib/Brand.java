package com.ixnorel.common.lib;

/**
 * The brand the suite is shown under, chosen by Nps2400's arguments.
 */
public enum Brand
{
	NONE("PS2400", "logo-none.png"),
	IXNOREL("NPS2400", "logo-ixnorel.png"),
	LUTZE("CPSB3-2400", "logo-lutze.png");

	private final String mNps2400Name;
	private final String mBigLogo;

	private Brand(String nps2400Name, String bigLogo)
	{
		mNps2400Name = nps2400Name;
		mBigLogo = bigLogo;
	}

	public String getNps2400Name()
	{
		return mNps2400Name;
	}

	/**
	 * @return the URL of the brand's logo on the classpath
	 */
	public String getBigLogoPath()
	{
		return Brand.class.getResource("/com/ixnorel/common/resources/images/" + mBigLogo).toString();
	}
}
