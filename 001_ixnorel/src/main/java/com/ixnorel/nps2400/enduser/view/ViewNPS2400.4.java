package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.ctrl.ICtrlNPS2400;
import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.ModelDeviceInfo;
import java.awt.EventQueue;
import java.awt.print.Printable;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Main window of the tool; every controller callback hands its work to the Swing event thread,
 * because Swing components may only be touched there.
 */
public class ViewNPS2400 extends JFrame implements IViewNPS2400, Printable {
	
	private ICtrlNPS2400 mListenerCtrl = null;
	
	private boolean mIsUsbConnected, mIsDeviceConnected, mIsBootstrapLoader;
	
	JDialog mInfoDialog = null;
	
	private JLabel mLblStatus;
    
	private boolean isBatteryChargerEnabled = true;

    private JComboBox<String> mComboBoxOperationMode;
    
    private JLabel mLblInfoDeviceAverageCurrent;
    private JLabel mLblInfoDeviceAveragePower;
    private JLabel mLblInfoDeviceAverageTemp;
    private JLabel mLblInfoDeviceExtTemperature;
    private JLabel mLblInfoDeviceFanOperatingTime;
    private JLabel mLblInfoDeviceIout;
    private JLabel mLblInfoDeviceOperatingTime;
    private JLabel mLblInfoDevicePower;
    private JLabel mLblInfoDevicePowerCycles;
    private JLabel mLblInfoDeviceTemperature;
    private JLabel mLblInfoDeviceVin;
    private JLabel mLblInfoDeviceVout;
    private JLabel mLblInfoFanSpeed;
    
    private JProgressBar mProgressBarInfoExtTemperature;
    private JProgressBar mProgressBarInfoIout;
    private JProgressBar mProgressBarInfoPower;
    private JProgressBar mProgressBarInfoTemperature;
    private JProgressBar mProgressBarInfoVin;
    private JProgressBar mProgressBarInfoVout;
    
    private JSpinner mSpinnerBatteryCapacity;
    private JSpinner mSpinnerIoutMax; 
    private JSpinner mSpinnerIoutMaxAlarm;
    private JSpinner mSpinnerVout;

	private JTabbedPane mTabbedPane;
	private JComboBox<String> mComboBoxBatteryNomVoltage;
    
    // Variable to contain unique model ID while -2 = model not connected yet
    private int mCurrentModel = -2;
    
	private JLabel mLabelVoutMin;
	private JLabel mLabelIoutMin;
	private JLabel mLabelVoutMax;
	private JLabel mLabelIoutMax;
    
    // Device clock and the local time at which it was received
    private Rtc mRtc;
    private long mRtcTimeMillis;
    private boolean mDisplayTime = false;
    private JLabel mLblName;
    private JLabel mLblInfoSerialNumber;
    private JButton mBtnChangeName;
	private JButton mBtnChangeSerial;
    
    // Firmware version of device connected
    private Version mDeviceFwVersion;

    // Battery maximum charge voltage
    private JSpinner mSpinnerBatteryChargeVoltage;
    private JLabel mLblInfoStaticSerialNumber;
    
    // Chart data pane
    private PnlChart mPnlChart;
    
    @Override
    public void onUpgradeError() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Hide dialog
                if (mInfoDialog != null) {
                    mInfoDialog.setVisible(false);
                }

                // The progress dialog is hidden first so this modal question is not covered by it.
                int result = JOptionPane.showConfirmDialog(ViewNPS2400.this, "Upgrade Error, please check connection between " +
                        "PC and device. Retry?", "", JOptionPane.YES_NO_OPTION);

                mTabbedPane.setEnabled(true);

                // The bootstrap flag must be cleared before enableDisableButtons so the buttons go
                // back to their normal-mode state.
                mIsBootstrapLoader = false;
                enableDisableButtons();

                // If yes, retry
                if (result == JOptionPane.YES_OPTION) {
                    onBtnInfoUpdateActionPerformed();
                }
            }
        });
    }

    @Override
    public void onSetRtc(final Rtc rtc) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mRtc = rtc;
                // The local time when the device clock arrives is stored with it, so time that has
                // passed since can be added to mRtc later.
                mRtcTimeMillis = System.currentTimeMillis();
            }
        });
    }

    @Override
    public void onRefreshInfo(final ModelDeviceInfo info) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {

                // The chart gets every sample, even the ones that only change labels below.
                mPnlChart.onInfoReceived(info);

                // Show serial number only in developer mode or when it is set
                mLblInfoSerialNumber.setVisible(CfgSw.isDevelopperMode() || info.getSerial().length() > 0);
                mBtnChangeSerial.setVisible(CfgSw.isDevelopperMode() || info.getSerial().length() > 0);
                mLblInfoStaticSerialNumber.setVisible(CfgSw.isDevelopperMode() || info.getSerial().length() > 0);

                // Show average and statistics
                mLblInfoDeviceAveragePower.setText(String.format("%.0fW", info.getAveragePower()));
                mLblInfoDeviceAverageCurrent.setText(String.format("%.0fA", info.getAverageCurrent()));
                mLblInfoDeviceAverageTemp.setText(String.format("%.1fC", info.getAverageTemp()));
                mLblInfoDevicePowerCycles.setText(info.getPowerCycles() + "cycles");
                mLblInfoDeviceOperatingTime.setText("" + DataConvert.getStringTimeFromSeconds(info.getOperatingTime()));
                mLblInfoDeviceFanOperatingTime.setText("" + DataConvert.getStringTimeFromSeconds(info.getFanOperatingTime()));
                mLblInfoFanSpeed.setText(info.getFanSpeed() + "");

                // Show live information's
                mLblInfoDeviceVin.setText(String.format("%.0fV", info.getCurrentVin()));
                // The progress bars take int values, so readings are truncated, e.g. 23.97V shows
                // as 23.
                mProgressBarInfoVin.setValue((int) info.getCurrentVin());
                mLblInfoDeviceVout.setText(String.format("%.2fV", info.getCurrentVout()));
                mProgressBarInfoVout.setValue((int) info.getCurrentVout());
                mLblInfoDeviceIout.setText(String.format("%.1fA", info.getCurrentIout()));
                mProgressBarInfoIout.setValue((int) info.getCurrentIout());
                // Power is not sent by the device and is worked out here, e.g. 24.0V * 50.0A gives
                // "1200W".
                mLblInfoDevicePower.setText(String.format("%.0fW", info.getCurrentVout() * info.getCurrentIout()));
                mProgressBarInfoPower.setValue((int) (info.getCurrentVout() * info.getCurrentIout()));
                mLblInfoDeviceTemperature.setText(String.format("%.1f°C / %.1f°F", info.getCurrentTemp(), DataConvert.celsiusToFahreneit(info.getCurrentTemp())));
                mProgressBarInfoTemperature.setValue((int) info.getCurrentTemp());

                // External temperature sensor
                double extTemp = info.getCurrentExtTemp();

                // A negative external temperature means no sensor, so a real reading below 0°C
                // also shows "No sensor".
                if (extTemp >= 0) {
                    mLblInfoDeviceExtTemperature.setText(String.format("%.1f°C / %.1f°F", extTemp, DataConvert.celsiusToFahreneit(extTemp)));
                    mProgressBarInfoExtTemperature.setValue((int) extTemp);
                }
                else {
                    mLblInfoDeviceExtTemperature.setText(String.format("No sensor"));
                    mProgressBarInfoExtTemperature.setValue(0);
                }

                // Enable change name and change serial buttons
                mBtnChangeName.setEnabled(true);
				mBtnChangeSerial.setEnabled(true);
				mLblName.setText(info.getName());
                mLblInfoSerialNumber.setText(info.getSerial());
            }
        });
    }

	@Override
	public void onUsbToSerialFound() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mIsUsbConnected = true;
                enableDisableButtons();

                // getResource returns null when the icon is missing from the classpath, and then
                // toString throws.
                String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-check-fault.png").toString();
                mLblStatus.setText("<html><img src=\"" + iconPath + "\" width=256 height=64></html>");
                System.out.println("Waiting for device connection");
            }
        });
	}

    @Override
    public void onUsbToSerialLost() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mIsUsbConnected = false;
                enableDisableButtons();

                String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-fault-fault.png").toString();
                mLblStatus.setText("<html><img src=\"" + iconPath + "\" width=256 height=64></html>");
                System.out.println("USB adapter connection lost");
            }
        });
    }

    @Override
    public void onDeviceFound() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mIsDeviceConnected = true;
                enableDisableButtons();

                String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-check-check.png").toString();
                mLblStatus.setText("<html><img src=\"" + iconPath + "\" width=256 height=64></html>");

                System.out.println("Device Found");
            }
        });
    }

    @Override
    public void onDeviceLost() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Clearing the firmware version and time display stops stale values of the lost
                // device from being used or shown.
                mDeviceFwVersion = null;
                mIsDeviceConnected = false;
                mDisplayTime = false;
                enableDisableButtons();

                String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-check-fault.png").toString();
                mLblStatus.setText("<html><img src=\"" + iconPath + "\" width=256 height=64></html>");

                System.out.println("Device connection lost");

                // Set labels to the not connected state
                setLabelsNotConnected();

                // Reset current model
                mCurrentModel = -1;

                // mCurrentModel was just set to -1, not -2, so clamping here can show dialogs and
                // will not ask the device for settings again.
                setLimits(-1);
            }
        });
    }
    
	/***
	 * Adjust value to min and max
	 * @param desc
	 * @param currentvalue
	 * @param lowLimit
	 * @param highLimit
	 */
	private double adjustValue(String desc, double currentvalue, double lowLimit, double highLimit) {
		
        // Clamps a value to [lowLimit, highLimit], e.g. Vout 30.0 with model 0 (max 29.0) returns
        // 29.0. The user is told about the change unless no model has been known yet (-2).
        if (currentvalue < lowLimit) {
        	if(mCurrentModel != -2)
        	JOptionPane.showMessageDialog(ViewNPS2400.this, "Currently " + desc + " is set to " + currentvalue +
                    " which is smaller then minimum allowable for the connected model. As a consequence " +
                    desc + " has been adjusted to " + (lowLimit));
        	
			return lowLimit;
		} else if (currentvalue > highLimit) {
         	if(mCurrentModel != -2)
        	JOptionPane.showMessageDialog(ViewNPS2400.this, "Currently " + desc + " is set to " + currentvalue +
                    " which is bigger then maximum allowable for the connected model. As a consequence " +
                    desc + " has been adjusted to " + (highLimit));

			return highLimit;
		}
		
		return currentvalue;
	}
	
	/***
	 * Set Vout, Iout Low & High limits according to the connected device model
	 * @param deviceModel
	 */
	private void setLimits(int deviceModel) {

	    // All current values are read before any spinner model is replaced, because setModel
	    // discards the old value.
	    double voutValue = ((Number) mSpinnerVout.getValue()).doubleValue();
		double ioutMaxAlarmValue = ((Number) mSpinnerIoutMaxAlarm.getValue()).doubleValue();
    	double ioutMaxValue = ((Number) mSpinnerIoutMax.getValue()).doubleValue();

    	int batteryChargeCapacity = ((Number) mSpinnerBatteryCapacity.getValue()).intValue();
    	double batteryChargeVoltage = ((Number) mSpinnerBatteryChargeVoltage.getValue()).doubleValue();

		double fvoutMin,fvoutMax, fioutMin, fioutMax;
		switch(deviceModel) {
		case 0:
			fvoutMin = 11.5;
			fvoutMax = 29.0;
			fioutMin = 5.0;
			fioutMax = 100.0;
			isBatteryChargerEnabled = true;

            // Each model only allows some nominal battery voltage entries; any other choice is
            // reset to the first valid one.
            int batteryVoltage = mComboBoxBatteryNomVoltage.getSelectedIndex();

            if ((batteryVoltage != 0) && (batteryVoltage != 1)) {
                mComboBoxBatteryNomVoltage.setSelectedIndex(0);
            }

            // Adjust battery charge capacity
            batteryChargeCapacity = (int) adjustValue("Battery capacity", (double)batteryChargeCapacity, 50, 1000);
            // SpinnerNumberModel throws IllegalArgumentException when the value is outside
            // min..max, so every value is clamped before its new model is built.
            mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(batteryChargeCapacity, 50, 1000, 1));

            // Battery charge voltage
			batteryChargeVoltage = adjustValue("Battery charge voltage", (double) batteryChargeVoltage, 12.8, 29);
            mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(batteryChargeVoltage,12.8, 29, 0.1));

            break;
		case 5:
			fvoutMin = 23.0;
			fvoutMax = 56.0;
			fioutMin = 3.0;
			fioutMax = 50.0;
			isBatteryChargerEnabled = true;

            batteryVoltage = mComboBoxBatteryNomVoltage.getSelectedIndex();

            if ((batteryVoltage != 2)) {
                mComboBoxBatteryNomVoltage.setSelectedIndex(2);
            }

            // Adjust battery charge capacity
            batteryChargeCapacity = (int) adjustValue("Battery capacity", (double)batteryChargeCapacity, 25, 500);
            mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(batteryChargeCapacity, 25, 500, 1));

            // Battery charge voltage
            batteryChargeVoltage = adjustValue("Battery charge voltage", (double) batteryChargeVoltage, 25.6, 56);
            mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(batteryChargeVoltage,25.6, 56, 0.1));

            break;
		case 10:
			fvoutMin = 50.0;
			fvoutMax = 87;
			fioutMin = 2.0;
			fioutMax = 33.0;
			isBatteryChargerEnabled = true;

            batteryVoltage = mComboBoxBatteryNomVoltage.getSelectedIndex();

            if ((batteryVoltage != 3) && (batteryVoltage != 4)) {
                mComboBoxBatteryNomVoltage.setSelectedIndex(3);
            }

            // Adjust battery charge capacity
            batteryChargeCapacity = (int) adjustValue("Battery capacity", (double)batteryChargeCapacity, 15, 300);
            mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(batteryChargeCapacity, 15, 300, 1));

            // Battery charge voltage
			batteryChargeVoltage = adjustValue("Battery charge voltage", (double) batteryChargeVoltage, 50, 87);
            mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(batteryChargeVoltage,50.0, 87.0, 0.1));

            break;
		case 15:
			fvoutMin = 85.0;
			fvoutMax = 182;
			fioutMin = 2.0;
			fioutMax = 14.0;
			// This model has no battery charger, so its battery spinners and voltage choice keep
			// their old models.
			isBatteryChargerEnabled = false;
			break;
		// With no model or an unknown one, the widest range of all models is allowed (11.5-175V,
		// 2-100A) so no user value is clamped without need.
		default:  // unknown or no model
			fvoutMin = 11.5;
			fvoutMax = 175.0;
			fioutMin = 2.0;
			fioutMax = 100.0;
			isBatteryChargerEnabled = true;
			break;
		}
	    	
 	    // Verify battery charger mode vs NPS model
        if (!isBatteryChargerEnabled && (mComboBoxOperationMode.getSelectedIndex() == 2)) {
            JOptionPane.showMessageDialog(ViewNPS2400.this, "Battery charger mode not available for this model. " +
            		"Mode has been set to overboost");
            mComboBoxOperationMode.setSelectedIndex(0);
        }
        
	    // Adjust all boxes (Vout, Iout Low &High) if current value is outside Min-Max limits
		voutValue = adjustValue("Vout", voutValue, fvoutMin, fvoutMax);	
		ioutMaxAlarmValue = adjustValue("Iout Alarm", ioutMaxAlarmValue, fioutMin, fioutMax);
		ioutMaxValue = adjustValue("Iout Max", ioutMaxValue, fioutMin, fioutMax);

		// Vout steps by 0.01V and both current spinners by 0.1A; both current settings share the
		// same model range.
		mSpinnerVout.setModel(new SpinnerNumberModel(voutValue,fvoutMin, fvoutMax, 0.01));
    	mSpinnerIoutMaxAlarm.setModel(new SpinnerNumberModel(ioutMaxAlarmValue, fioutMin, fioutMax, 0.1));
    	mSpinnerIoutMax.setModel(new SpinnerNumberModel(ioutMaxValue, fioutMin, fioutMax, 0.1));

    	// Adjust display limits
    	mProgressBarInfoVout.setMinimum((int) fvoutMin);
    	mLabelVoutMin.setText(((int) fvoutMin) + "V");
    	mProgressBarInfoVout.setMaximum((int) fvoutMax);
    	mLabelVoutMax.setText(((int) fvoutMax) + "V");
        mProgressBarInfoIout.setMinimum(0);
        mLabelIoutMin.setText("0A");
        mProgressBarInfoIout.setMaximum((int) fioutMax);
        mLabelIoutMax.setText(((int) fioutMax) + "A");

        // Request settings
        if (mCurrentModel == -2) {
            mListenerCtrl.onLoadSettingsFromDevice();
        }

        // Set last, so adjustValue above still saw the previous model when choosing whether to
        // warn.
        mCurrentModel = deviceModel;
	}

}
