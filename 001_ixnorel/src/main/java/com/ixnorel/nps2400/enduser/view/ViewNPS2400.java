package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.ctrl.ICtrlNPS2400;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.print.Printable;
import java.net.URL;
import java.util.prefs.Preferences;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Main window of the view layer. It talks to the controller through ICtrlNPS2400 and can also be
 * printed through Printable.
 */
public class ViewNPS2400 extends JFrame implements IViewNPS2400, Printable {
	/**
	 * JFrame is Serializable. Changing this value makes previously serialized instances of this
	 * class fail to deserialize.
	 */
	private static final long serialVersionUID = 8128765087782652467L;

	/**
	 * Controller (MVP pattern)
	 */
	private ICtrlNPS2400 mListenerCtrl = null;

	/**
	 * True when the USB is connected 
	 */
	private boolean mIsUsbConnected;

	/**
	 * True if a device is connected through USB.
	 */
	private boolean mIsDeviceConnected;

	/**
	 * True if the device is in bootstrap loader mode (update)
	 */
	private boolean mIsBootstrapLoader;

	/**
	 * Print panel
	 */
	private JPanel mPrintPanel = null;

	/**
	 * Info dialog box and progress bar.
	 */
	JDialog mInfoDialog = null;
	JProgressBar mProgressBar = null;

	private boolean isBatteryChargerEnabled = true;

	/**
	 * Persistence storage.
	 */
	private final Preferences mPrefs;

	/**
	 * Swing elements.
	 */
	private ButtonGroup mBtnGroupBuzzerEnable;
	private ButtonGroup mBtnGroupLockSettingsEnable;
	private ButtonGroup mBtnGroupRemoteShutdown;
	private ButtonGroup mBtnGroupTemperatureUnit;
	private JButton mBtnLogsPrint;
	private JButton mBtnLogsReadFromDevice;
	private JButton mBtnLogsReadFromFile;
	private JButton mBtnLogsWriteToFile;
	private JButton mBtnPrint;
	private JButton mBtnReadSettingsFromDevice;
	private JButton mBtnSettingsPrint;
	private JButton mBtnSettingsReadFromFile;
	private JButton mBtnSettingsWriteToDevice;
	private JButton mBtnSettingsWriteToFile;
	private JCheckBox mCheckBoxRelayOnAcOk;
	private JCheckBox mCheckBoxRelayOnDcOk;
	private JCheckBox mCheckBoxRelayOnIoutOk;
	private JCheckBox mCheckBoxRelayOnTempOk;
	private JComboBox<String> mComboBoxBatteryChargeMode;
	private JComboBox<String> mComboBoxOperationMode;
	private JComboBox<String> mComboBoxWiring;
	private JComboBox<String> mComboBoxPoutMax;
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
	private JLabel mLblInfoModel;
	private JPanel mPnlInfoCenter;
	private JPanel mPnlSettingsCenter;
	private JProgressBar mProgressBarInfoExtTemperature;
	private JProgressBar mProgressBarInfoIout;
	private JProgressBar mProgressBarInfoPower;
	private JProgressBar mProgressBarInfoTemperature;
	private JProgressBar mProgressBarInfoVin;
	private JProgressBar mProgressBarInfoVout;
	private JRadioButton mRadioBuzzerDisabled;
	private JRadioButton mRadioBuzzerEnabled;
	private JRadioButton mRadioLockSettingsDisabled;
	private JRadioButton mRadioLockSettingsEnabled;
	private JRadioButton mRadioRemoteShutdownHigh;
	private JRadioButton mRadioRemoteShutdownLow;
	private JRadioButton mRadioTemperatureUnitC;
	private JRadioButton mRadioTemperatureUnitF;
	private JSpinner mSpinnerBatteryCapacity;
	private JSpinner mSpinnerIoutMax;
	private JSpinner mSpinnerIoutMaxAlarm;
	private JSpinner mSpinnerVinMaxAlarm;
	private JSpinner mSpinnerVinMinAlarm;
	private JSpinner mSpinnerVout;
	private JTabbedPane mTabbedPane;
	private JTable mTableLogs;
	private DefaultTableModel mTableLogsModel;
	private JComboBox<String> mComboBoxBatteryNomVoltage;
	private int mCurrentModel = -2;
	private JLabel mLblStatus;
	private JLabel mLblIxnorel;
	private JLabel mLabelVinMin;
	private JLabel mLabelVinMax;
	private JLabel mLabelVoutMin;
	private JLabel mLabelIoutMin;
	private JLabel mLabelPowerMin;
	private JLabel mLabelTemeratureMin;
	private JLabel mLabelExtTemeratureMin;
	private JLabel mLabelVoutMax;
	private JLabel mLabelIoutMax;
	private JLabel mLabelPowerMax;
	private JLabel mLabelTemeratureMax;
	private JLabel mLabelExtTemeratureMax;
	private JLabel mLblFwVersion;
	private JButton mBtnFwUpdate;
	private JLabel mLblCurrentDeviceDateAndTime;
	private JButton mBtnSyncDeviceRtcWithPc;
	private JSpinner mSpinnerDate;
	private JButton mBtnWriteRtcToDevice;
	private Rtc mRtc;
	private long mRtcTimeMillis;
	private boolean mDisplayTime = false;
	private JLabel mLblName;
	private JLabel mLblInfoSerialNumber;
	private JButton mBtnChangeName;
	private JCheckBox mCheckBoxReadSettingsOnConnection;
	private JCheckBox mCheckBoxReadLogsOnConnection;
	private JButton mBtnLogsEraseAll;
	private JButton mBtnChangeSerial;
	private JButton mBtnLogsExportExcel;
	private Version mDeviceFwVersion;
	private JSpinner mSpinneSetVoltage1;
	private JSpinner mSpinneSetVoltage2;
	private JLabel mlabel;
	private JLabel mlabel_1;
	private JComboBox<String> mComboBoxBatteryChemistry;
	private JSpinner mSpinnerBatteryChargeVoltage;
	private JLabel mLblInfoStaticSerialNumber;
	private JLabel mLblServiceMode;
	private JButton mBtnServiceModeEnable;
	private JButton mBtnCalibrateU;
	private JSpinner mSpinnerEraseEepromBank;
	private JSpinner mSpinnerWriteEepromBank;
	private PnlChart mPnlChart;
	private JButton mBtnCalibrateI;
	private boolean mIsEnableSetCommands = true;
	private JLabel mLblViewGetMeas;

	/**
	 * constructor
	 */
	public ViewNPS2400(String version, String title) {
		super();
		// String concatenation turns a null title or version into the text "null" instead of
		// throwing. For example, a title of "App" with version "1.2" gives "App 1.2".
		setTitle(title + " " + version);

		// The node path comes from the fully qualified class name, so renaming or moving this
		// class starts from an empty node and earlier stored values are no longer found. It is
		// assigned before initComponents, so the final field is already set for anything that runs
		// from there.
		mPrefs = Preferences.userRoot().node(this.getClass().getName());
		initComponents();

		// This must run after initComponents, which has to create mTableLogs; the field has no
		// initializer, so it would be null here otherwise. With this mode, resizing one column
		// takes or gives width only to the columns to its right.
		mTableLogs.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// ClassLoader.getResource resolves from the classpath root, so the path must not start
		// with a slash.
		URL url = this.getClass().getClassLoader().getResource("com/ixnorel/common/resources/images/icon-pm-app.png");
		Image image = Toolkit.getDefaultToolkit().getImage(url);
		this.setIconImage(image);
	}

	/**
	 * Add Controller listener
	 */
	public void addCtrlListener(ICtrlNPS2400 listener) {
		// Only one controller is kept, and each call replaces the previous one. Until this is
		// called, mListenerCtrl stays null.
		mListenerCtrl = listener;
	}

}
