package com.ixnorel.nps2400.enduser.ctrl;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.nps2400.enduser.model.ModelDeviceSettings;
import com.ixnorel.nps2400.enduser.model.ModelDigitalMeasurements;

import java.io.File;
import java.io.InputStream;

/**
 * The Interface ICtrlNPS2400.
 */
public interface ICtrlNPS2400
{

  /**
   * On device upgrade.
   *
   * @param hexFile
   *          the hex file
   * @return true, if successful
   */
  public boolean onDeviceUpdgrade(InputStream hexFile);

  /**
   * On write RTC.
   *
   * @param rtc
   *          the rtc
   * @return true, if successful
   */
  public boolean onWriteRtc(Rtc rtc);

  /**
   * On get logs.
   *
   * @return true, if successful
   */
  public boolean onGetLogs();

  /**
   * On load settings from device.
   *
   * @return true, if successful
   */
  public boolean onLoadSettingsFromDevice();

  /**
   * On write settings to device.
   *
   * @param modelDeviceSettings
   *          the model device settings
   * @return true, if successful
   */
  public boolean onWriteSettingsToDevice(ModelDeviceSettings modelDeviceSettings);

  /**
   * On save settings to file.
   *
   * @param configFileToSave
   *          the config file to save
   * @param settings
   *          the settings
   * @return true, if successful
   */
  public boolean onSaveSettingsToFile(File configFileToSave, ModelDeviceSettings settings);

  /**
   * On load settings from file.
   *
   * @param selectedFile
   *          the selected file
   * @return true, if successful
   */
  public boolean onLoadSettingsFromFile(File selectedFile);

  /**
   * On save logs to file.
   *
   * @param fileToSave
   *          the file to save
   * @return true, if successful
   */
  public boolean onSaveLogsToFile(File fileToSave);

  /**
   * On export logs to excel.
   *
   * @param fileToSave
   *          the file to save
   * @return true, if successful
   */
  public boolean onExportLogsToExcel(File fileToSave);

  /**
   * On erase all logs.
   *
   * @return true, if successful
   */
  public boolean onEraseAllLogs();

  /**
   * On load logs from file.
   *
   * @param selectedFile
   *          the selected file
   * @return true, if successful
   */
  public boolean onLoadLogsFromFile(File selectedFile);

  /**
   * On write name to device.
   *
   * @param name
   *          the name
   * @return true, if successful
   */
  public boolean onWriteNameToDevice(String name);

  /**
   * On write serial to device.
   *
   * @param serial
   *          the serial
   * @return true, if successful
   */
  public boolean onWriteSerialToDevice(String serial);

  /**
   * On load data from device.
   *
   * @param bootloaderBaudrate
   *          the bootloader baudrate
   * @return true, if successful
   */
  public boolean onLoadDataFromDevice(int bootloaderBaudrate);

  /**
   * On set voltage.
   *
   * @param voltage
   *          the voltage
   * @return true, if successful
   */
  public boolean onSetVoltage(int voltage);

  /**
   * On get eeprom write counter.
   *
   * @return true, if successful
   */
  public boolean onGetEepromWriteCounter();

  /**
   * On get digital measurements.
   *
   * @return the digital measurements
   */
  public ModelDigitalMeasurements onGetDigitalMeasurements();

  /**
   * On set digital setpoints.
   *
   * @param index
   *          the index
   * @param value
   *          the value
   * @return true, if successful
   */
  public boolean onSetDigitalSetpoints(int index, int value);

  /**
   * On calibration enable.
   *
   * @param enable
   *          the enable
   * @return true, if successful
   */
  public boolean onCalibrationEnable(boolean enable);

  /**
   * Sets the eeprom calibration.
   *
   * @param index
   *          the index
   * @param value
   *          the value
   * @return true, if successful
   */
  public boolean onSetEepromCalibration(int index, float value);

  /**
   * On eeprom get settings.
   *
   * @param bank
   *          the bank
   * @return true, if successful
   */
  public boolean onGetEepromSettings(int bank);

  /**
   * On eeprom write erase bank.
   *
   * @param isWrite
   *          the write
   * @param bank
   *          the bank
   * @return true, if successful
   */
  public boolean onEepromWriteEraseBank(boolean isWrite, int bank);

  /**
   * On set output voltage.
   *
   * @param voltage
   *          the voltage
   * @return true, if successful
   */
  public boolean onSetOutputVoltage(float voltage);

  /**
   * On set output current.
   *
   * @param current
   *          the current
   * @return true, if successful
   */
  public boolean onSetOutputCurrent(float current);

  /**
   * On get measurements.
   *
   * @return true, if successful
   */
  public boolean onGetMeasurements();

  /**
   * On erase counters.
   *
   * @return true, if successful
   */
  public boolean onEraseCounters();

}
