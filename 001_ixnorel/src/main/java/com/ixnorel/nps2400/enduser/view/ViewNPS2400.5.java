package com.ixnorel.nps2400.enduser.view;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.TimeStamp;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.Info;
import com.ixnorel.nps2400.enduser.model.ModelDeviceSettings;
import com.ixnorel.nps2400.enduser.model.ModelGetMeasurements;
import com.ixnorel.nps2400.enduser.model.ModelLogEntry;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputCurrent;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputVoltage;
import com.ixnorel.nps2400.enduser.model.ModelStrings;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class ViewNPS2400 extends JFrame implements IViewNPS2400, Printable {

  // ############################################################
  // Members
  // ############################################################

  private boolean mIsUsbConnected;
  private boolean mIsDeviceConnected;
  private boolean mIsBootstrapLoader;

  private JPanel  mPrintPanel = null;

  private JButton        mBtnLogsReadFromDevice;
  private JButton        mBtnLogsReadFromFile;
  private JButton        mBtnLogsWriteToFile;
  private JButton        mBtnReadSettingsFromDevice;
  private JButton        mBtnSettingsWriteToDevice;
  private JCheckBox      mCheckBoxRelayOnAcOk;
  private JCheckBox      mCheckBoxRelayOnDcOk;
  private JCheckBox      mCheckBoxRelayOnIoutOk;
  private JCheckBox      mCheckBoxRelayOnTempOk;
  private JComboBox<String>     mComboBoxBatteryChargeMode;
  private JComboBox<String>     mComboBoxOperationMode;
  private JComboBox<String>     mComboBoxWiring;
  private JComboBox<String>     mComboBoxPoutMax;
  private JLabel         mLblInfoDeviceAverageCurrent;
  private JLabel         mLblInfoDeviceAveragePower;
  private JLabel         mLblInfoDeviceAverageTemp;
  private JLabel         mLblInfoDeviceExtTemperature;
  private JLabel         mLblInfoDeviceFanOperatingTime;
  private JLabel         mLblInfoDeviceIout;
  private JLabel         mLblInfoDeviceOperatingTime;
  private JLabel         mLblInfoDevicePower;
  private JLabel         mLblInfoDevicePowerCycles;
  private JLabel         mLblInfoDeviceTemperature;
  private JLabel         mLblInfoDeviceVin;
  private JLabel         mLblInfoDeviceVout;
  private JLabel         mLblInfoFanSpeed;
  private JLabel         mLblInfoModel;
  private JProgressBar   mProgressBarInfoExtTemperature;
  private JProgressBar   mProgressBarInfoIout;
  private JProgressBar   mProgressBarInfoPower;
  private JProgressBar   mProgressBarInfoTemperature;
  private JProgressBar   mProgressBarInfoVin;
  private JProgressBar   mProgressBarInfoVout;
  private JRadioButton   mRadioBuzzerDisabled;
  private JRadioButton   mRadioBuzzerEnabled;
  private JRadioButton   mRadioLockSettingsDisabled;
  private JRadioButton   mRadioLockSettingsEnabled;
  private JRadioButton   mRadioRemoteShutdownHigh;
  private JRadioButton   mRadioRemoteShutdownLow;
  private JRadioButton   mRadioTemperatureUnitC;
  private JRadioButton   mRadioTemperatureUnitF;
  private JSpinner       mSpinnerBatteryCapacity;

  private JSpinner            mSpinnerIoutMax;
  private JSpinner            mSpinnerIoutMaxAlarm;
  private JSpinner            mSpinnerVinMaxAlarm;
  private JSpinner            mSpinnerVinMinAlarm;
  private JSpinner            mSpinnerVout;
  private DefaultTableModel   mTableLogsModel;
  private JComboBox<String>            mComboBoxBatteryNomVoltage;

  private int            mCurrentModel  = -2;
  private JLabel         mLblFwVersion;
  private JButton        mBtnFwUpdate;
  private Rtc            mRtc;
  private long           mRtcTimeMillis;
  private boolean        mDisplayTime      = false;
  private JLabel         mLblName;
  private JLabel         mLblInfoSerialNumber;
  private JButton        mBtnChangeName;
  private JCheckBox      mCheckBoxReadSettingsOnConnection;
  private JCheckBox      mCheckBoxReadLogsOnConnection;
  private JButton        mBtnChangeSerial;
  private Version        mDeviceFwVersion;
  private JComboBox<String>     mComboBoxBatteryChemistry;
  private JSpinner            mSpinnerBatteryChargeVoltage;
  private JLabel mLblViewGetMeas;


  @Override
  public void onDeviceVersionReceived(final Version aVersion,
                                      final int model,
                                      final TimeStamp aRtc,
                                      final String aBuildDate,
                                      final String aBuildTime) {

    // The version is stored at once on the calling thread. The label and dialog updates below run
    // later on the event thread.
    mDeviceFwVersion = aVersion;
    // Swing components are touched only on the event dispatch thread, so the UI work is queued
    // there.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The build date and time are shown only in developer mode, and only when the device sent
        // a non-empty date.
        if ((CfgSw.isDevelopperMode()) && (aBuildDate.length() > 0)) {
          mLblFwVersion.setText(aVersion.toString() + " built on " + aBuildDate
                                + " @ " + aBuildTime
                                + " (latest available "
                                + Info
                                .getFwNps2400Info().getVersion()
                                + " "
                                + Info
                                .getFwNps2400Info().getDate()
                                + " "
                                + Info
                                .getFwNps2400Info().getTime()
                                + ")");
        }
        else {
          mLblFwVersion.setText(aVersion.toString()
                                + " (latest available "
                                + Info.getFwNps2400Info().getVersion()
                                + ")");

        }
        // The device clock is stored together with the local time it was received, so the two
        // readings stay paired.
        mRtc = aRtc.getRtc();
        mRtcTimeMillis = System.currentTimeMillis();
        mDisplayTime = true;


        System.out.println(aRtc);
        setLimits((model));
        // The model is used directly as an array index, so it must be within MODEL_STRINGS or this
        // throws.
        mLblInfoModel.setText("" + ModelStrings.MODEL_STRINGS[model]);

        if (aVersion.isNewer(Info.getFwNps2400Info().getVersion())) {
          int result = JOptionPane
            .showConfirmDialog(ViewNPS2400.this,
                               "A newer firmware is available, would you like to update it now?",
                               "NPS2400 firmware update",
                               JOptionPane.YES_NO_OPTION);
          // Accepting the update starts it and returns. Settings and logs are then not read on
          // this connection.
          if (result == JOptionPane.YES_OPTION) {
            updateDevice(Info.getFwNps2400InputStream());
            return;
          }
        }

        // Settings are read before logs when both options are ticked.
        if (mCheckBoxReadSettingsOnConnection.isSelected()) {
          ViewNPS2400.this.onBtnReadSettingsFromDeviceActionClick();
        }

        if (mCheckBoxReadLogsOnConnection.isSelected()) {
          ViewNPS2400.this.onBtnLogsReadFromDeviceActionClick();
        }

      }
    });

  }


  @Override
  public void onSetOutputVoltage(ModelSetOutputVoltage aVoltage) {
    System.out.println(aVoltage);
  }

  @Override
  public void onSetOutputCurrent(ModelSetOutputCurrent aCurrent) {
     System.out.println(aCurrent);
  }

  @Override
  public void onGetMeasurements(ModelGetMeasurements aMeas) {
     mLblViewGetMeas.setText(aMeas.toString());
  }

  private void enableDisableButtons() {
    // Firmware update is allowed only with USB connected and the device not in its bootstrap
    // loader.
    if ((mIsUsbConnected == true) && (mIsBootstrapLoader == false)) {
      mBtnFwUpdate.setEnabled(true);
    }
    else {
      mBtnFwUpdate.setEnabled(false);
    }

    if (mIsDeviceConnected) {
      mBtnLogsReadFromDevice.setEnabled(true);
      mBtnReadSettingsFromDevice.setEnabled(true);
      mBtnSettingsWriteToDevice.setEnabled(true);
    }
    else {
      mBtnLogsReadFromDevice.setEnabled(false);
      mBtnReadSettingsFromDevice.setEnabled(false);
      mBtnSettingsWriteToDevice.setEnabled(false);
      mBtnChangeName.setEnabled(false);
      mBtnChangeSerial.setEnabled(false);
    }
  }

  private void setLabelsNotConnected() {

    if (CfgSw.isDevelopperMode()) {
      mLblFwVersion.setText("... (latest available "
                            + Info.getFwNps2400Info().getVersion() + " "
                            + Info.getFwNps2400Info().getDate() + " "
                            + Info.getFwNps2400Info().getTime() + ")");
    }
    else {
      mLblFwVersion.setText("... (latest available "
                            + Info.getFwNps2400Info().getVersion() + ")");
    }

    mLblName.setText("...");
    mLblInfoSerialNumber.setText("...");
    mLblInfoDeviceAveragePower.setText("Not Connected");
    mLblInfoDeviceAverageCurrent.setText("Not Connected");
    mLblInfoDeviceAverageTemp.setText("Not Connected");
    mLblInfoDevicePowerCycles.setText("Not Connected");
    mLblInfoDeviceOperatingTime.setText("Not Connected");
    mLblInfoDeviceFanOperatingTime.setText("Not Connected");
    mLblInfoFanSpeed.setText("Not Connected");
    mLblInfoDeviceVin.setText("Not Connected");
    mLblInfoDeviceVout.setText("Not Connected");
    mLblInfoDeviceIout.setText("Not Connected");
    mLblInfoDevicePower.setText("Not Connected");
    mLblInfoDeviceTemperature.setText("Not Connected");
    mLblInfoDeviceExtTemperature.setText("Not Connected");
    mProgressBarInfoVin.setValue(0);
    mProgressBarInfoVout.setValue(0);
    mProgressBarInfoIout.setValue(0);
    mProgressBarInfoPower.setValue(0);
    mProgressBarInfoTemperature.setValue(0);
    mProgressBarInfoExtTemperature.setValue(0);

  }

  @Override
  public void onClearLogs() {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // Rows are removed from the front until none remain, so this also works on an empty table.
        while (mTableLogsModel.getRowCount() > 0) {
          mTableLogsModel.removeRow(0);
        }
        ViewNPS2400.this.repaint();
      }
    });
  }

  @Override
  public void onAddLogEntry(final ModelLogEntry aLogEntry) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        mTableLogsModel.addRow(new Object[] {aLogEntry.getEventDescription(),
                                             aLogEntry.getEventValue(),
                                             aLogEntry.getTimeStamp()});
      }
    });

  }

  @Override
  public void onGetLogsCompleted() {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // All three log buttons are enabled again once the device reports that the log transfer
        // has finished.
        ViewNPS2400.this.mBtnLogsReadFromDevice.setEnabled(true);
        ViewNPS2400.this.mBtnLogsReadFromFile.setEnabled(true);
        ViewNPS2400.this.mBtnLogsWriteToFile.setEnabled(true);
      }
    });

  }


  @Override
  public void onRefreshSettings(final ModelDeviceSettings aSettings) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        refreshSettings(aSettings);
      }
    });
  }

  private void refreshSettings(ModelDeviceSettings aSettings) {
    // General
    switch (aSettings.getPout_max()) {
    // Only 1500, 2000 and 2400 map to a combo index. Any other value leaves the current selection
    // unchanged.
    case 1500 :
      mComboBoxPoutMax.setSelectedIndex(0);
      break;
    case 2000 :
      mComboBoxPoutMax.setSelectedIndex(1);
      break;
    case 2400 :
      mComboBoxPoutMax.setSelectedIndex(2);
      break;
    }

    mSpinnerVinMinAlarm.setValue(aSettings.getVin_min_alarm());
    mSpinnerVinMaxAlarm.setValue(aSettings.getVin_max_alarm());

    mSpinnerVout.setValue(aSettings.getVout());
    mSpinnerIoutMaxAlarm.setValue(aSettings.getIout_alarm());
    mSpinnerIoutMax.setValue(aSettings.getIout_max());

    if (aSettings.getRemote_shut_polarity()) {
      mRadioRemoteShutdownHigh.setSelected(true);
    }
    else {
      mRadioRemoteShutdownLow.setSelected(true);
    }

    // Both buttons are set explicitly, so the pair stays consistent even without a shared button
    // group.
    if (aSettings.getBuzzer_enable()) {
      mRadioBuzzerEnabled.setSelected(true);
      mRadioBuzzerDisabled.setSelected(false);
    }
    else {
      mRadioBuzzerEnabled.setSelected(false);
      mRadioBuzzerDisabled.setSelected(true);
    }

    // 0 means Celsius and every other value means Fahrenheit. getModelSettings writes back only 0
    // or 1.
    if (aSettings.getTemp_unit() == 0) {
      mRadioTemperatureUnitC.setSelected(true);
    }
    else {
      mRadioTemperatureUnitF.setSelected(true);
    }

    if (aSettings.getLockSettings()) {
      mRadioLockSettingsEnabled.setSelected(true);
      mRadioLockSettingsDisabled.setSelected(false);
    }
    else {
      mRadioLockSettingsEnabled.setSelected(false);
      mRadioLockSettingsDisabled.setSelected(true);
    }

    // These combo indices come straight from the device values. A value outside the item range
    // makes setSelectedIndex throw IllegalArgumentException.
    mComboBoxOperationMode.setSelectedIndex(aSettings.getMode());
    mComboBoxWiring.setSelectedIndex(aSettings.getWiring());

    mComboBoxBatteryChemistry.setSelectedIndex(aSettings.getBatt_type());
    mComboBoxBatteryNomVoltage.setSelectedIndex(aSettings.getBatt_nom_voltage());
    mSpinnerBatteryChargeVoltage.setValue(aSettings.getBatt_charge_voltage());
    mSpinnerBatteryCapacity.setValue(aSettings.getBatt_cap());
    mComboBoxBatteryChargeMode.setSelectedIndex(aSettings.getBatt_charge_mode());

    mCheckBoxRelayOnDcOk.setSelected(aSettings.isRelayOnDcOk());
    mCheckBoxRelayOnIoutOk.setSelected(aSettings.isRelayOnIoutOk());
    mCheckBoxRelayOnAcOk.setSelected(aSettings.isRelayOnAcOk());
    mCheckBoxRelayOnTempOk.setSelected(aSettings.isRelayOnTempOk());

    // Limits for the current model are applied again after all values have been loaded.
    setLimits(mCurrentModel);
  }


  /**
   * Builds a new settings object from the current controls. It is the inverse of refreshSettings.
   */
  public ModelDeviceSettings getModelSettings() {

    ModelDeviceSettings settings = new ModelDeviceSettings();

    // General
    switch (mComboBoxPoutMax.getSelectedIndex()) {
    case 0 :
      settings.setPout_max(1500);
      break;
    case 1 :
      settings.setPout_max(2000);
      break;
    case 2 :
      settings.setPout_max(2400);
      break;
    default :
      settings.setPout_max(2400);
      break;
    }

    settings.setVin_min_alarm(((Number)mSpinnerVinMinAlarm.getValue()).intValue());
    settings.setVin_max_alarm(((Number)mSpinnerVinMaxAlarm.getValue()).intValue());

    // Direct casts: the Vout spinner must hold a Double and the capacity spinner (line 420) an
    // Integer, or a ClassCastException is thrown. The other spinners are read through Number and
    // accept any numeric model.
    settings.setVout((Double) mSpinnerVout.getValue());
    settings.setIout_max(((Number)mSpinnerIoutMax.getValue()).doubleValue());
    settings.setIout_alarm(((Number)mSpinnerIoutMaxAlarm.getValue()).doubleValue());
    // The language is always sent as 0.
    settings.setLang(0);
    settings.setRemote_shut_polarity(mRadioRemoteShutdownHigh.isSelected());

    if (mRadioTemperatureUnitF.isSelected()) {
      settings.setTemp_unit(1);
    }
    else {
      settings.setTemp_unit(0);
    }

    settings.setBuzzer_enable(mRadioBuzzerEnabled.isSelected());
    settings.setMode(mComboBoxOperationMode.getSelectedIndex());
    settings.setWiring(mComboBoxWiring.getSelectedIndex());
    settings.setLockSettings(mRadioLockSettingsEnabled.isSelected());
    settings.setBatt_type(mComboBoxBatteryChemistry.getSelectedIndex());
    settings.setBatt_nom_voltage(mComboBoxBatteryNomVoltage.getSelectedIndex());
    settings.setBatt_charge_voltage(((Number)mSpinnerBatteryChargeVoltage.getValue()).doubleValue());
    settings.setBatt_cap((Integer) mSpinnerBatteryCapacity.getValue());
    settings.setBatt_charge_mode(mComboBoxBatteryChargeMode.getSelectedIndex());

    settings.setRelayOnDcOk(mCheckBoxRelayOnDcOk.isSelected());
    settings.setRelayOnIoutOk(mCheckBoxRelayOnIoutOk.isSelected());
    settings.setRelayOnAcOk(mCheckBoxRelayOnAcOk.isSelected());
    settings.setRelayOnTempOk(mCheckBoxRelayOnTempOk.isSelected());

    return settings;
  }

  @Override
  public int print(Graphics aGraphics, PageFormat aPageFormat, int aPageIndex)
    throws PrinterException {

    // Only one page is printed; every index after 0 reports that no page exists.
    if (aPageIndex > 0) {
      return Printable.NO_SUCH_PAGE;
    }
    Graphics2D g2d = (Graphics2D) aGraphics;
    // The size comes from mPrintPanel, which must be set and laid out before printing, but the
    // whole frame is what gets painted.
    double dWidth = aPageFormat.getImageableWidth() / mPrintPanel.getWidth();
    double dHeight = aPageFormat.getImageableHeight() / mPrintPanel.getHeight();
    // Scale to the tighter of the two page/panel ratios and keep 90% of it, so the panel fits both
    // ways with a margin. Example: imageable 468x648 and panel 800x600 give 0.585 and 1.08, so the
    // scale is min(0.5265, 0.972) = 0.5265.
    double dResize = Math.min(dWidth * 0.9, dHeight * 0.9);
    g2d.scale(dResize, dResize);
    // This translate comes after the scale, so the offset is in scaled units. With imageable X 72
    // it moves by (72 + 50) * 0.5265, about 64 page units.
    g2d.translate(aPageFormat.getImageableX() + 50.0,
                  aPageFormat.getImageableY() + 50.0);
    g2d.setBackground(Color.WHITE);
    paint(g2d);
    return Printable.PAGE_EXISTS;
  }


  @Override
  public void onSetName(String aName) {
    mLblName.setText(aName);
  }

  @Override
  public void onSetSerial(String aString) {
    mLblInfoSerialNumber.setText(aString);
  }

}
