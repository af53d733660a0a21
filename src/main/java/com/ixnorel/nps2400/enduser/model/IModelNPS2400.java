/*
 * Operations a model exposes for storing device settings, info, name, serial and log entries and
 * reading them back; only the name and serial setters report success.
 */
package com.ixnorel.nps2400.enduser.model;

import java.util.List;

public interface IModelNPS2400
{

  public void onSetSettings(ModelDeviceSettings settings);

  public boolean onSetName(String name);

  public boolean onSetSerial(String serial);

  public void onSetInfo(ModelDeviceInfo info);

  public void onAddLogEntry(ModelLogEntry log);

  public ModelDeviceSettings getSettings();

  public ModelDeviceInfo getInfo();

  public void onClearLogs();

  public List<ModelLogEntry> onGetLogs();

  public List<ModelLogEntry> getLogs();

}
