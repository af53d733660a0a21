package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Version;

/**
 * Firmware info simply contains version, valid, building date and time
 *
 */
public class FwInfo
{
  public static final int SIZE_OF_BYTE_BUFFER = 8;

  private Version         mVersion;
  private boolean         mIsValid;
  private boolean         mHasDateAndTime;
  private String          mDate;
  private String          mTime;

  /**
   * The firmware counts as valid only when this 32-bit value follows the header flag.
   */
  private final static long KEY                 = 0x4534B4F9L;

  /**
   * Inits the from byte buffer.
   *
   * @param buffer
   *          the buffer
   * @param offset
   *          the offset
   */
  public void initFromByteBuffer(byte[] buffer, DataConvert.Offset offset)
  {
    // Init version
    setVersion(new Version(DataConvert.getU8(buffer, offset), DataConvert.getU8(buffer, offset)));

    // Hasdate and time flag
    setHasDateAndTime(DataConvert.getBool(buffer, offset));
    // Skips the padding byte after the flag. Every read here advances the shared offset, so the
    // field order must match the firmware layout exactly.
    offset.increment(1);// Struct alignment

    // A mismatched key only clears the valid flag; date and time are still read.
    if (DataConvert.getU32(buffer, offset) == KEY)
    {
      setValid(true);
    }
    else
    {
      setValid(false);
    }

    // On an out-of-range pointer the exception is printed, and version, valid and any date already
    // read are kept.
    try
    {
      // The date and time pointers are absolute indexes into the same buffer, not relative to the
      // offset, and each points to a 16-character string.
      if (mHasDateAndTime == true)
      {
        // Init mcu date
        int datePointer = DataConvert.getU16(buffer, offset);
        setDate(DataConvert.getString(buffer, datePointer, 16));

        // Init mcu time
        int timePointer = DataConvert.getU16(buffer, offset);
        setTime(DataConvert.getString(buffer, timePointer, 16));
      }

    }

    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Inits the from byte buffer.
   *
   * @param buffer
   *          the buffer
   * @param offset
   *          the offset
   */
  public void initFromByteBuffer(byte[] buffer, int offset)
  {
    // Starts a fresh cursor at the given absolute offset.
    initFromByteBuffer(buffer, new DataConvert.Offset(offset));
  }

  /**
   * Gets the version.
   *
   * @return the version
   */
  public Version getVersion()
  {
    return mVersion;
  }

  /**
   * Sets the version.
   *
   * @param version
   *          the new version
   */
  public void setVersion(Version version)
  {
    this.mVersion = version;
  }

  /**
   * Checks if is valid.
   *
   * @return true, if is valid
   */
  public boolean isValid()
  {
    return mIsValid;
  }

  /**
   * Sets the valid.
   *
   * @param valid
   *          the new valid
   */
  public void setValid(boolean valid)
  {
    this.mIsValid = valid;
  }

  /**
   * Checks if is checks for date and time.
   *
   * @return true, if is checks for date and time
   */
  public boolean hasDateAndTime()
  {
    return mHasDateAndTime;
  }

  /**
   * Sets the checks for date and time.
   *
   * @param hasDateAndTime
   *          the new checks for date and time
   */
  public void setHasDateAndTime(boolean hasDateAndTime)
  {
    this.mHasDateAndTime = hasDateAndTime;
  }

  /**
   * Gets the date.
   *
   * @return the date
   */
  public String getDate()
  {
    return mDate;
  }

  /**
   * Sets the date.
   *
   * @param date
   *          the new date
   */
  public void setDate(String date)
  {
    this.mDate = date;
  }

  /**
   * Gets the time.
   *
   * @return the time
   */
  public String getTime()
  {
    return mTime;
  }

  /**
   * Sets the time.
   *
   * @param time
   *          the new time
   */
  public void setTime(String time)
  {
    this.mTime = time;
  }
}
