package com.ixnorel.nps2400.enduser.model;

import com.ixnorel.common.lib.Brand;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

/**
 * Static class for software setting management This class store and retrieve software variables
 *
 */
public class CfgSw
{

  /**
   * Automatic update, read on connection and service mode persist in user preferences. Developer
   * flags, brand and the no-update flag last only for this run.
   */
  private static boolean           sIsAutomaticUpdate;
  private static boolean           sIsDevelopperMode          = false;
  private static boolean           sIsReadSettingOnConnection;
  private static boolean           sIsReadLogOnConnection;
  private static boolean           sIsEnableDevelopperTools   = false;
  private static boolean           sIsServiceMode             = false;
  private static boolean           sIsDontCheckForUpdates     = false;

  /**
   * Stays IXNOREL unless a command-line brand argument changes it.
   */
  private static Brand             sBrand                     = Brand.IXNOREL;

  private static Preferences       sPrefs;
  /**
   * Copy-on-write lets a listener add or remove listeners during notification without disturbing
   * the loop.
   */
  static CopyOnWriteArrayList<ICfgSw> sListeners = new CopyOnWriteArrayList<ICfgSw>();

  public static void addListener(ICfgSw listener)
  {
    // Prevent duplicate listener add
    if (sListeners.indexOf(listener) == -1)
    {
      sListeners.add(listener);
    }
  }

  public static void removeListener(ICfgSw listener)
  {
    sListeners.remove(listener);
  }

  static
  {
    // Defaults when nothing is stored: read settings and logs on connection true, service mode
    // false, automatic update true. Any exception is swallowed and leaves the remaining flags
    // false.
    try
    {
      // The node is keyed by the class name, so renaming or moving the class orphans the stored
      // values.
      sPrefs = Preferences.userRoot().node(CfgSw.class.getName());
      // Look up settings in prefs
      if (sPrefs.getBoolean("IS_READ_SETTINGS_ON_CONNECTION", true) == true)
      {
        sIsReadSettingOnConnection = true;
      }
      else
      {
        sIsReadSettingOnConnection = false;
      }

      if (sPrefs.getBoolean("IS_READ_LOG_ON_CONNECTION", true) == true)
      {
        sIsReadLogOnConnection = true;
      }
      else
      {
        sIsReadLogOnConnection = false;
      }

      // Look up settings in prefs
      if (sPrefs.getBoolean("IS_SERVICE_MODE", false) == true)
      {
        sIsServiceMode = true;
      }
      else
      {
        sIsServiceMode = false;
      }

      // Look up settings in prefs
      if (sPrefs.getBoolean("IS_AUTOMATIC_UPDATE", true) == true)
      {
        sIsAutomaticUpdate = true;
      }
      else
      {
        sIsAutomaticUpdate = false;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Checks if is auto upgrade software.
   *
   * @return true, if is auto upgrade software
   */
  public static boolean isAutomaticUpdate()
  {
    return sIsAutomaticUpdate;
  }

  /**
   * Sets the auto upgrade software.
   *
   * @param isAutomaticUpdate
   *          the new auto upgrade software
   */
  public static void setIsAutomaticUpdate(boolean isAutomaticUpdate)
  {
    // Preferences are written only when the value actually changes.
    if (CfgSw.sIsAutomaticUpdate != isAutomaticUpdate)
    {
      CfgSw.sIsAutomaticUpdate = isAutomaticUpdate;

      sPrefs.putBoolean("IS_AUTOMATIC_UPDATE", CfgSw.sIsAutomaticUpdate);
    }
  }

  /**
   * Checks if is developper mode.
   *
   * @return true, if is developper mode
   */
  public static boolean isDevelopperMode()
  {
    return sIsDevelopperMode;
  }

  public static void setIsDevelopperMode(boolean isDevelopperMode)
  {
    CfgSw.sIsDevelopperMode = isDevelopperMode;
  }

  /**
   * Checks if is enable developper tools.
   *
   * @return true, if is enable developper tools
   */
  public static boolean isEnableDevelopperTools()
  {
    return sIsEnableDevelopperTools;
  }

  public static void setIsEnableDevelopperTools(boolean isEnableDevelopperTools)
  {
    CfgSw.sIsEnableDevelopperTools = isEnableDevelopperTools;
  }

  public static boolean isReadSettingOnConnection()
  {
    return sIsReadSettingOnConnection;
  }

  /**
   * Written to preferences on every call, even when unchanged, and no listeners are notified.
   */
  public static void setReadSettingOnConnection(boolean isReadSettingOnConnection)
  {

    sIsReadSettingOnConnection = isReadSettingOnConnection;
    sPrefs.putBoolean("IS_READ_SETTINGS_ON_CONNECTION", isReadSettingOnConnection);
  }

  public static boolean isReadLogOnConnection()
  {
    return sIsReadLogOnConnection;
  }

  public static void setReadLogOnConnection(boolean isReadLogOnConnection)
  {
    sIsReadLogOnConnection = isReadLogOnConnection;
    sPrefs.putBoolean("IS_READ_LOG_ON_CONNECTION", isReadLogOnConnection);
  }

  public static boolean isDontCheckForUpdates()
  {
    return sIsDontCheckForUpdates;
  }

  public static void setDontCheckForUpdates(boolean isDontCheckForUpdates)
  {
    CfgSw.sIsDontCheckForUpdates = isDontCheckForUpdates;
  }

  public static Brand getBrand()
  {
    return sBrand;
  }

  public static void setBrand(Brand brand)
  {
    CfgSw.sBrand = brand;
  }

  public static boolean isServiceMode()
  {
    return CfgSw.sIsServiceMode;
  }

  /**
   * Preferences are written on every call. Listeners hear about it only when the value flips.
   */
  public static void setServiceMode(boolean isServiceMode)
  {
    boolean notify = isServiceMode ^ CfgSw.sIsServiceMode;

    sPrefs.putBoolean("IS_SERVICE_MODE", isServiceMode);

    // The field is updated before notifying, so listeners calling isServiceMode see the new value.
    CfgSw.sIsServiceMode = isServiceMode;

    if (notify == true)
    {
      for (ICfgSw listener : sListeners)
      {
        listener.onIsServiceModeChange(CfgSw.sIsServiceMode);
      }
    }

  }

  /**
   * The listener interface for receiving ICfgSw events. The class that is interested in processing a ICfgSw event implements this interface, and
   * the object created with that class is registered with <code>addListener<code>. When the service mode changes, that object's
   * method is invoked.
   */
  public static interface ICfgSw
  {

    /**
     * Service mode changed.
     *
     * @param isServiceMode
     *          the new service mode
     */
    public void onIsServiceModeChange(boolean isServiceMode);

  }

}
