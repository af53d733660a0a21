/*
 * Shows and edits the state of a connected power device. The constructor builds every tab through
 * initComponents; listeners turn clicks into calls on the controller set by addCtrlListener, and
 * the IViewNPS2400 callbacks post device data back to the event thread. Three flags, for USB,
 * device and bootloader, decide through enableDisableButtons which buttons are live. mCurrentModel
 * ties the Settings tab to the connected model: setLimits applies that model's ranges, and the
 * first such call requests the device settings. A 100 ms timer extrapolates device time from the
 * last clock received, and print() paints whichever panel mPrintPanel holds.
 */
package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.TimeStamp;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.ctrl.ICtrlNPS2400;
import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.Info;
import com.ixnorel.nps2400.enduser.model.ModelDeviceInfo;
import com.ixnorel.nps2400.enduser.model.ModelDeviceSettings;
import com.ixnorel.nps2400.enduser.model.ModelDigitalMeasurements;
import com.ixnorel.nps2400.enduser.model.ModelGetMeasurements;
import com.ixnorel.nps2400.enduser.model.ModelLogEntry;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputCurrent;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputVoltage;
import com.ixnorel.nps2400.enduser.model.ModelStrings;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

/**
 * Main window with the Status, Logger, Settings, Logs and Info tabs, plus Developper tools when
 * CfgSw enables them. It builds the controls and passes user actions to the controller through
 * ICtrlNPS2400, shows device time and firmware progress, and prints the info or settings panel
 * through Printable. In developer or service mode it also runs the voltage and current
 * calibration. Every controller callback hands its work to the Swing event thread, because Swing
 * components may only be touched there.
 */
public class ViewNPS2400 extends JFrame implements IViewNPS2400, Printable {
	// ############################################################
	// Members
	// ############################################################

	private static final long serialVersionUID = 8128765087782652467L;

	//---- Listener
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
	/**
	 * updateDevice creates a new bar for each update and uses it as the whole dialog content, with
	 * range 0 to 100. onUpgradeState writes to it and checks for null first, because no update may
	 * have started yet.
	 */
	JProgressBar mProgressBar = null;

	/**
	 * Only setLimits writes this, and model 15 is the only case that sets it to false. When it is
	 * false and the operation mode is battery charger, setLimits switches the mode to overboost.
	 */
	private boolean mIsBatteryChargerEnabled = true;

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
	/**
	 * The selected index is stored directly as the battery charge mode, and refreshSettings
	 * selects by the stored index. The item order NORMAL, FAST is therefore part of the settings
	 * format.
	 */
	private JComboBox<String> mComboBoxBatteryChargeMode;
	/**
	 * The device and this combo share the index order. getModelSettings stores the selected index
	 * as the mode, refreshSettings selects the device mode by index, and setLimits compares it
	 * with ModelDeviceSettings.MODE_BATTERY_CHARGER and MODE_OVERBOOST. enableDisableBatteryFields
	 * matches the item text instead, so renaming BATTERY CHARGER changes which battery fields get
	 * enabled.
	 */
	private JComboBox<String> mComboBoxOperationMode;
	private JComboBox<String> mComboBoxWiring;
	/**
	 * The items map to 1500, 2000 and 2400 W through switches in getModelSettings and
	 * refreshSettings. Both switches must change together with the item list.
	 */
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
	/**
	 * Grid of the Status tab. It is also the panel that onBtnPrintActionPerformed hands to print()
	 * through mPrintPanel.
	 */
	private JPanel mPnlInfoCenter;
	/**
	 * Grid of the Settings tab. print() paints it when the settings Print button stores it in
	 * mPrintPanel.
	 */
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
	/**
	 * Holds three String columns: Description, Value and Time. onAddLogEntry appends rows in that
	 * order, and onClearLogs empties the table.
	 */
	private DefaultTableModel mTableLogsModel;
	/**
	 * Its index, not its text, is stored as batt_nom_voltage, and the items run 12, 24, 48, 60 and
	 * 72 V. Both the listener in initComponents and setLimits force an index that the connected
	 * model allows.
	 */
	private JComboBox<String> mComboBoxBatteryNomVoltage;
	/**
	 * Read only by the nominal-voltage listener in initComponents. The starting value -2 matches
	 * none of its cases (0, 5, 10), so every choice stands until a model value is stored.
	 */
	// Variable to contain unique model ID while -2 = model not connected yet
	private int mCurrentModel = -2;
	/**
	 * Shows one of three connection icons as an HTML image. The USB and device found and lost
	 * callbacks swap the icon.
	 */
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
	/**
	 * Shows the bundled firmware version until onDeviceVersionReceived puts the device version in
	 * front of it. setLabelsNotConnected restores the starting text.
	 */
	private JLabel mLblFwVersion;
	private JButton mBtnFwUpdate;
	/**
	 * The timer started in getPnlDateAndTime rewrites this label every 100 ms.
	 */
	private JLabel mLblCurrentDeviceDateAndTime;
	private JButton mBtnSyncDeviceRtcWithPc;
	/**
	 * Backed by a SpinnerDateModel. onBtnWriteRtcToDeviceCLick reads its Date and sends it as the
	 * device clock.
	 */
	private JSpinner mSpinnerDate;
	private JButton mBtnWriteRtcToDevice;
	// Device clock and the local time at which it was received
	private Rtc mRtc;
	/**
	 * The local System.currentTimeMillis at the moment mRtc was stored. The timer adds the whole
	 * seconds elapsed since then to the device counter.
	 */
	private long mRtcTimeMillis;
	/**
	 * Gates the timer. It becomes true only after a firmware version has arrived together with its
	 * clock, and false again on device loss, so the timer never reads mRtc before it is filled.
	 */
	private boolean mDisplayTime = false;
	private JLabel mLblName;
	private JLabel mLblInfoSerialNumber;
	private JButton mBtnChangeName;
	/**
	 * The two read-on-connection checkboxes mirror CfgSw flags. onDeviceVersionReceived checks
	 * them to fetch settings and logs right after a device reports.
	 */
	private JCheckBox mCheckBoxReadSettingsOnConnection;
	private JCheckBox mCheckBoxReadLogsOnConnection;
	private JButton mBtnLogsEraseAll;
	private JButton mBtnChangeSerial;
	private JButton mBtnLogsExportExcel;
	// Firmware version of device connected
	private Version mDeviceFwVersion;
	private JSpinner mSpinneSetVoltage1;
	/**
	 * Created only when developer tools are enabled, together with the second Set voltage button
	 * whose listener reads it.
	 */
	private JSpinner mSpinneSetVoltage2;
	private JLabel mLblBatteryChemistry;
	private JLabel mLblBatteryChargeVoltage;
	private JComboBox<String> mComboBoxBatteryChemistry;
	// Battery maximum charge voltage
	private JSpinner mSpinnerBatteryChargeVoltage;
	private JLabel mLblInfoStaticSerialNumber;
	private JLabel mLblServiceMode;
	private JButton mBtnServiceModeEnable;
	private JButton mBtnCalibrateU;
	/**
	 * Bank numbers 0 to 7 for the developer-tool erase and write buttons. Each button passes the
	 * intValue of its own spinner.
	 */
	private JSpinner mSpinnerEraseEepromBank;
	private JSpinner mSpinnerWriteEepromBank;
	// Chart data pane
	private PnlChart mPnlChart;
	private JButton mBtnCalibrateI;
	private boolean mIsEnableSetCommands = true;
	/**
	 * Holds the toString of the last ModelGetMeasurements passed to onGetMeasurements.
	 */
	private JLabel mLblViewGetMeas;

	/**
	 * constructor
	 */
	public ViewNPS2400(String version, String title) {
		super();
		// The frame title is the given title, a space, then the version string.
		setTitle(title + " " + version);

		// Preferences node keyed by this class's full name. FileChooser keeps the last used
		// folders in it under keys such as FILE_PATH_SETTINGS and FILE_PATH_LOGS.
		mPrefs = Preferences.userRoot().node(this.getClass().getName());
		// Creates every component, so the mTableLogs call below must run after it.
		initComponents();

		// Resizing one column takes the width from the columns to its right, so the table keeps
		// the width of its viewport.
		mTableLogs.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// The window icon is read through the class loader, so this path has no leading slash. The
		// status icons use getClass().getResource with an absolute path instead.
		URL url = this.getClass().getClassLoader().getResource("com/ixnorel/common/resources/images/icon-pm-app.png");
		Image image = Toolkit.getDefaultToolkit().getImage(url);
		this.setIconImage(image);
	}

	/**
	 * Add Controller listener
	 */
	public void addCtrlListener(ICtrlNPS2400 listener) {
		// Must be called before the user can act or any callback runs, because every handler calls
		// mListenerCtrl without a null check.
		mListenerCtrl = listener;
	}


	/**
	 * Builds the tabs in order: Status, Logger, Settings, Logs, Info, and Developper tools when
	 * CfgSw enables them. It also builds the status strip above the tabs, then packs the frame.
	 * Apart from the firmware update dialog, every component field is created here or in
	 * getPnlDateAndTime, which this method calls. The enabled states it sets assume no connection,
	 * and enableDisableButtons and the callbacks change them later.
	 */
	@SuppressWarnings("rawtypes")
	private void initComponents() {
		// One constraints object reused for a few buttons; most components get their own
		// GridBagConstraints.
		java.awt.GridBagConstraints gridBagConstraints;

		// The window never shrinks below 620 by 720 pixels, and pack() at the end starts from the
		// preferred 800 by 720.
		setMinimumSize(new java.awt.Dimension(620, 720));
		setPreferredSize(new java.awt.Dimension(800, 720));
		// Each ButtonGroup makes its pair of radio buttons exclusive, so selecting one deselects
		// the other.
		mBtnGroupRemoteShutdown = new javax.swing.ButtonGroup();
		mBtnGroupTemperatureUnit = new javax.swing.ButtonGroup();
		mBtnGroupBuzzerEnable = new javax.swing.ButtonGroup();
		mBtnGroupLockSettingsEnable = new javax.swing.ButtonGroup();

		mTabbedPane = new javax.swing.JTabbedPane();
		JPanel pnlStatus = new javax.swing.JPanel();
		mPnlInfoCenter = new javax.swing.JPanel();
		JPanel pnlInfoEnd = new javax.swing.JPanel();
		JPanel pnlSettings = new JPanel();
		mPnlSettingsCenter = new javax.swing.JPanel();
		JPanel pnlSettingsEnd = new javax.swing.JPanel();
		JPanel pnlLogs = new JPanel();
		JPanel pnlInfo = new JPanel();
		pnlInfo.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		JPanel pnlLogsCenter = new JPanel();
		JScrollPane scrollPaneLogs = new javax.swing.JScrollPane();
		mTableLogs = new javax.swing.JTable();
		JPanel pnlLogsEnd = new javax.swing.JPanel();
		Font fontInfoValue = new Font("SansSerif", Font.BOLD, 16);
		Font fontInfoTitle = new Font("SansSerif", Font.ITALIC, 16);
		Font fontSettingsValue = new Font("SansSerif", Font.BOLD, 16);
		Font fontSettingsTitle = new Font("SansSerif", Font.ITALIC, 16);

		// Closing the window ends the whole application, not just this frame.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

		pnlStatus.setLayout(new java.awt.BorderLayout());

		mPnlInfoCenter.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		mPnlInfoCenter.setMinimumSize(new java.awt.Dimension(380, 400));
		// Column 1 holds titles, column 2 values, column 3 the minimum label, column 4 the bar and
		// column 5 the maximum label, over rows 0 to 13. The tiny Double.MIN_VALUE weight on the
		// last, empty column and row takes all extra space, so the grid stays at the top left as
		// the window grows.
		java.awt.GridBagLayout gbl_jPanelInfoCenter = new java.awt.GridBagLayout();
		gbl_jPanelInfoCenter.columnWidths = new int[] { 8, 0, 140, 0, 100, 0, 0 };
		gbl_jPanelInfoCenter.rowHeights = new int[] { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
		gbl_jPanelInfoCenter.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_jPanelInfoCenter.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		mPnlInfoCenter.setLayout(gbl_jPanelInfoCenter);

		JLabel lblModel = new JLabel();
		lblModel.setFont(fontInfoTitle);
		lblModel.setText("Model:");
		GridBagConstraints gbc_lblModel = new GridBagConstraints();
		gbc_lblModel.fill = GridBagConstraints.BOTH;
		gbc_lblModel.insets = new Insets(0, 0, 0, 5);
		gbc_lblModel.gridx = 1;
		gbc_lblModel.gridy = 0;
		mPnlInfoCenter.add(lblModel, gbc_lblModel);

		mLblInfoModel = new JLabel();
		mLblInfoModel.setFont(fontInfoValue);
		mLblInfoModel.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoModel = new GridBagConstraints();
		gbc_mLblInfoModel.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoModel.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoModel.gridx = 2;
		gbc_mLblInfoModel.gridy = 0;
		mPnlInfoCenter.add(mLblInfoModel, gbc_mLblInfoModel);

		JLabel lblAverageOutputPower = new JLabel();
		lblAverageOutputPower.setFont(fontInfoTitle);
		lblAverageOutputPower.setText("Average output power:");
		GridBagConstraints gbc_lblAverageOutputPower = new GridBagConstraints();
		gbc_lblAverageOutputPower.fill = GridBagConstraints.BOTH;
		gbc_lblAverageOutputPower.insets = new Insets(0, 0, 0, 5);
		gbc_lblAverageOutputPower.gridx = 1;
		gbc_lblAverageOutputPower.gridy = 1;
		mPnlInfoCenter.add(lblAverageOutputPower, gbc_lblAverageOutputPower);

		mLblInfoDeviceAveragePower = new JLabel();
		mLblInfoDeviceAveragePower.setFont(fontInfoValue);
		mLblInfoDeviceAveragePower.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceAveragePower = new GridBagConstraints();
		gbc_mLblInfoDeviceAveragePower.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceAveragePower.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceAveragePower.gridx = 2;
		gbc_mLblInfoDeviceAveragePower.gridy = 1;
		mPnlInfoCenter.add(mLblInfoDeviceAveragePower, gbc_mLblInfoDeviceAveragePower);

		JLabel lbAveragelOutputCurrent = new JLabel();
		lbAveragelOutputCurrent.setFont(fontInfoTitle);
		lbAveragelOutputCurrent.setText("Average output current:");
		GridBagConstraints gbc_lbAveragelOutputCurrent = new GridBagConstraints();
		gbc_lbAveragelOutputCurrent.fill = GridBagConstraints.BOTH;
		gbc_lbAveragelOutputCurrent.insets = new Insets(0, 0, 0, 5);
		gbc_lbAveragelOutputCurrent.gridx = 1;
		gbc_lbAveragelOutputCurrent.gridy = 2;
		mPnlInfoCenter.add(lbAveragelOutputCurrent, gbc_lbAveragelOutputCurrent);

		mLblInfoDeviceAverageCurrent = new JLabel();
		mLblInfoDeviceAverageCurrent.setFont(fontInfoValue);
		mLblInfoDeviceAverageCurrent.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceAverageCurrent = new GridBagConstraints();
		gbc_mLblInfoDeviceAverageCurrent.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceAverageCurrent.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceAverageCurrent.gridx = 2;
		gbc_mLblInfoDeviceAverageCurrent.gridy = 2;
		mPnlInfoCenter.add(mLblInfoDeviceAverageCurrent, gbc_mLblInfoDeviceAverageCurrent);

		JLabel lblAverageTemperature = new JLabel();
		lblAverageTemperature.setFont(fontInfoTitle);
		lblAverageTemperature.setText("Average temperature:");
		GridBagConstraints gbc_lblAverageTemperature = new GridBagConstraints();
		gbc_lblAverageTemperature.fill = GridBagConstraints.BOTH;
		gbc_lblAverageTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_lblAverageTemperature.gridx = 1;
		gbc_lblAverageTemperature.gridy = 3;
		mPnlInfoCenter.add(lblAverageTemperature, gbc_lblAverageTemperature);

		mLblInfoDeviceAverageTemp = new JLabel();
		mLblInfoDeviceAverageTemp.setFont(fontInfoValue);
		mLblInfoDeviceAverageTemp.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceAverageTemp = new GridBagConstraints();
		gbc_mLblInfoDeviceAverageTemp.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceAverageTemp.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceAverageTemp.gridx = 2;
		gbc_mLblInfoDeviceAverageTemp.gridy = 3;
		mPnlInfoCenter.add(mLblInfoDeviceAverageTemp, gbc_mLblInfoDeviceAverageTemp);

		JLabel lblPowerOnCycles = new JLabel();
		lblPowerOnCycles.setFont(fontInfoTitle);
		lblPowerOnCycles.setText("Power on cycles:");
		GridBagConstraints gbc_lblPowerOnCycles = new GridBagConstraints();
		gbc_lblPowerOnCycles.fill = GridBagConstraints.BOTH;
		gbc_lblPowerOnCycles.insets = new Insets(0, 0, 0, 5);
		gbc_lblPowerOnCycles.gridx = 1;
		gbc_lblPowerOnCycles.gridy = 4;
		mPnlInfoCenter.add(lblPowerOnCycles, gbc_lblPowerOnCycles);

		mLblInfoDevicePowerCycles = new JLabel();
		mLblInfoDevicePowerCycles.setFont(fontInfoValue);
		mLblInfoDevicePowerCycles.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDevicePowerCycles = new GridBagConstraints();
		gbc_mLblInfoDevicePowerCycles.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDevicePowerCycles.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDevicePowerCycles.gridx = 2;
		gbc_mLblInfoDevicePowerCycles.gridy = 4;
		mPnlInfoCenter.add(mLblInfoDevicePowerCycles, gbc_mLblInfoDevicePowerCycles);

		JLabel lblOperatingTime = new JLabel();
		lblOperatingTime.setFont(fontInfoTitle);
		lblOperatingTime.setText("Operating time:");
		GridBagConstraints gbc_lblOperatingTime = new GridBagConstraints();
		gbc_lblOperatingTime.fill = GridBagConstraints.BOTH;
		gbc_lblOperatingTime.insets = new Insets(0, 0, 0, 5);
		gbc_lblOperatingTime.gridx = 1;
		gbc_lblOperatingTime.gridy = 5;
		mPnlInfoCenter.add(lblOperatingTime, gbc_lblOperatingTime);

		mLblInfoDeviceOperatingTime = new JLabel();
		mLblInfoDeviceOperatingTime.setFont(fontInfoValue);
		mLblInfoDeviceOperatingTime.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceOperatingTime = new GridBagConstraints();
		gbc_mLblInfoDeviceOperatingTime.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceOperatingTime.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceOperatingTime.gridx = 2;
		gbc_mLblInfoDeviceOperatingTime.gridy = 5;
		mPnlInfoCenter.add(mLblInfoDeviceOperatingTime, gbc_mLblInfoDeviceOperatingTime);

		JLabel lblFanOperatingTime = new JLabel();
		lblFanOperatingTime.setFont(fontInfoTitle);
		lblFanOperatingTime.setText("Fan operating time:");
		GridBagConstraints gbc_lblFanOperatingTime = new GridBagConstraints();
		gbc_lblFanOperatingTime.fill = GridBagConstraints.BOTH;
		gbc_lblFanOperatingTime.insets = new Insets(0, 0, 0, 5);
		gbc_lblFanOperatingTime.gridx = 1;
		gbc_lblFanOperatingTime.gridy = 6;
		mPnlInfoCenter.add(lblFanOperatingTime, gbc_lblFanOperatingTime);

		mLblInfoDeviceFanOperatingTime = new JLabel();
		mLblInfoDeviceFanOperatingTime.setFont(fontInfoValue);
		mLblInfoDeviceFanOperatingTime.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceFanOperatingTime = new GridBagConstraints();
		gbc_mLblInfoDeviceFanOperatingTime.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceFanOperatingTime.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceFanOperatingTime.gridx = 2;
		gbc_mLblInfoDeviceFanOperatingTime.gridy = 6;
		mPnlInfoCenter.add(mLblInfoDeviceFanOperatingTime, gbc_mLblInfoDeviceFanOperatingTime);

		JLabel lblFanSpeed = new JLabel();
		lblFanSpeed.setFont(fontInfoTitle);
		lblFanSpeed.setText("Fan speed (0-3):");
		GridBagConstraints gbc_lblFanSpeed = new GridBagConstraints();
		gbc_lblFanSpeed.fill = GridBagConstraints.BOTH;
		gbc_lblFanSpeed.insets = new Insets(0, 0, 0, 5);
		gbc_lblFanSpeed.gridx = 1;
		gbc_lblFanSpeed.gridy = 7;
		mPnlInfoCenter.add(lblFanSpeed, gbc_lblFanSpeed);

		mLblInfoFanSpeed = new JLabel();
		mLblInfoFanSpeed.setFont(fontInfoValue);
		mLblInfoFanSpeed.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoFanSpeed = new GridBagConstraints();
		gbc_mLblInfoFanSpeed.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoFanSpeed.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoFanSpeed.gridx = 2;
		gbc_mLblInfoFanSpeed.gridy = 7;
		mPnlInfoCenter.add(mLblInfoFanSpeed, gbc_mLblInfoFanSpeed);

		JLabel lblInputVoltage = new JLabel();
		lblInputVoltage.setFont(fontInfoTitle);
		lblInputVoltage.setText("Input voltage:");
		GridBagConstraints gbc_lblInputVoltage = new GridBagConstraints();
		gbc_lblInputVoltage.fill = GridBagConstraints.BOTH;
		gbc_lblInputVoltage.insets = new Insets(0, 0, 0, 5);
		gbc_lblInputVoltage.gridx = 1;
		gbc_lblInputVoltage.gridy = 8;
		mPnlInfoCenter.add(lblInputVoltage, gbc_lblInputVoltage);

		mLblInfoDeviceVin = new JLabel();
		mLblInfoDeviceVin.setFont(fontInfoValue);
		mLblInfoDeviceVin.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceVin = new GridBagConstraints();
		gbc_mLblInfoDeviceVin.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceVin.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceVin.gridx = 2;
		gbc_mLblInfoDeviceVin.gridy = 8;
		mPnlInfoCenter.add(mLblInfoDeviceVin, gbc_mLblInfoDeviceVin);

		// The Vin labels, 320 V and 560 V, stay fixed. setLimits rewrites only the Vout and Iout
		// end labels for each model.
		mLabelVinMin = new JLabel("320V");
		mLabelVinMin.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelVinMin = new GridBagConstraints();
		gbc_LabelVinMin.anchor = GridBagConstraints.EAST;
		gbc_LabelVinMin.insets = new Insets(0, 0, 0, 5);
		gbc_LabelVinMin.gridx = 3;
		gbc_LabelVinMin.gridy = 8;
		mPnlInfoCenter.add(mLabelVinMin, gbc_LabelVinMin);

		// JProgressBar clamps values to its range. A Vin below 320 V shows an empty bar and one
		// above 560 V a full one.
		mProgressBarInfoVin = new JProgressBar();
		mProgressBarInfoVin.setMaximum(560);
		mProgressBarInfoVin.setMinimum(320);
		mProgressBarInfoVin.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_mProgressBarInfoVin = new GridBagConstraints();
		gbc_mProgressBarInfoVin.fill = GridBagConstraints.BOTH;
		gbc_mProgressBarInfoVin.insets = new Insets(0, 0, 0, 5);
		gbc_mProgressBarInfoVin.gridx = 4;
		gbc_mProgressBarInfoVin.gridy = 8;
		mPnlInfoCenter.add(mProgressBarInfoVin, gbc_mProgressBarInfoVin);

		mLabelVinMax = new JLabel("560V");
		mLabelVinMax.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelVinMax = new GridBagConstraints();
		gbc_LabelVinMax.anchor = GridBagConstraints.WEST;
		gbc_LabelVinMax.gridx = 5;
		gbc_LabelVinMax.gridy = 8;
		mPnlInfoCenter.add(mLabelVinMax, gbc_LabelVinMax);

		JLabel lblOutputVoltage = new JLabel();
		lblOutputVoltage.setFont(fontInfoTitle);
		lblOutputVoltage.setText("Output voltage:");
		GridBagConstraints gbc_lblOutputVoltage = new GridBagConstraints();
		gbc_lblOutputVoltage.fill = GridBagConstraints.BOTH;
		gbc_lblOutputVoltage.insets = new Insets(0, 0, 0, 5);
		gbc_lblOutputVoltage.gridx = 1;
		gbc_lblOutputVoltage.gridy = 9;
		mPnlInfoCenter.add(lblOutputVoltage, gbc_lblOutputVoltage);

		mLblInfoDeviceVout = new JLabel();
		mLblInfoDeviceVout.setFont(fontInfoValue);
		mLblInfoDeviceVout.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceVout = new GridBagConstraints();
		gbc_mLblInfoDeviceVout.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceVout.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceVout.gridx = 2;
		gbc_mLblInfoDeviceVout.gridy = 9;
		mPnlInfoCenter.add(mLblInfoDeviceVout, gbc_mLblInfoDeviceVout);

		mLabelVoutMin = new JLabel("10V");
		mLabelVoutMin.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelVoutMin = new GridBagConstraints();
		gbc_LabelVoutMin.anchor = GridBagConstraints.EAST;
		gbc_LabelVoutMin.insets = new Insets(0, 0, 0, 5);
		gbc_LabelVoutMin.gridx = 3;
		gbc_LabelVoutMin.gridy = 9;
		mPnlInfoCenter.add(mLabelVoutMin, gbc_LabelVoutMin);

		// Starting range is 10 to 32 V. setLimits replaces both ends with the connected model's
		// Vout range.
		mProgressBarInfoVout = new JProgressBar();
		mProgressBarInfoVout.setMaximum(32);
		mProgressBarInfoVout.setMinimum(10);
		mProgressBarInfoVout.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_mProgressBarInfoVout = new GridBagConstraints();
		gbc_mProgressBarInfoVout.fill = GridBagConstraints.BOTH;
		gbc_mProgressBarInfoVout.insets = new Insets(0, 0, 0, 5);
		gbc_mProgressBarInfoVout.gridx = 4;
		gbc_mProgressBarInfoVout.gridy = 9;
		mPnlInfoCenter.add(mProgressBarInfoVout, gbc_mProgressBarInfoVout);

		mLabelVoutMax = new JLabel("32V");
		mLabelVoutMax.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelVoutMax = new GridBagConstraints();
		gbc_LabelVoutMax.anchor = GridBagConstraints.WEST;
		gbc_LabelVoutMax.gridx = 5;
		gbc_LabelVoutMax.gridy = 9;
		mPnlInfoCenter.add(mLabelVoutMax, gbc_LabelVoutMax);

		JLabel lblOutputCurrent = new JLabel();
		lblOutputCurrent.setFont(fontInfoTitle);
		lblOutputCurrent.setText("Output current:");
		GridBagConstraints gbc_lblOutputCurrent = new GridBagConstraints();
		gbc_lblOutputCurrent.fill = GridBagConstraints.BOTH;
		gbc_lblOutputCurrent.insets = new Insets(0, 0, 0, 5);
		gbc_lblOutputCurrent.gridx = 1;
		gbc_lblOutputCurrent.gridy = 10;
		mPnlInfoCenter.add(lblOutputCurrent, gbc_lblOutputCurrent);

		mLblInfoDeviceIout = new JLabel();
		mLblInfoDeviceIout.setFont(fontInfoValue);
		mLblInfoDeviceIout.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceIout = new GridBagConstraints();
		gbc_mLblInfoDeviceIout.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceIout.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceIout.gridx = 2;
		gbc_mLblInfoDeviceIout.gridy = 10;
		mPnlInfoCenter.add(mLblInfoDeviceIout, gbc_mLblInfoDeviceIout);

		mLabelIoutMin = new JLabel("0A");
		mLabelIoutMin.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelIoutMin = new GridBagConstraints();
		gbc_LabelIoutMin.anchor = GridBagConstraints.EAST;
		gbc_LabelIoutMin.insets = new Insets(0, 0, 0, 5);
		gbc_LabelIoutMin.gridx = 3;
		gbc_LabelIoutMin.gridy = 10;
		mPnlInfoCenter.add(mLabelIoutMin, gbc_LabelIoutMin);

		// The minimum stays at the default 0, and setLimits sets the maximum to the model's
		// current limit.
		mProgressBarInfoIout = new JProgressBar();
		mProgressBarInfoIout.setMaximum(150);
		mProgressBarInfoIout.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_mProgressBarInfoIout = new GridBagConstraints();
		gbc_mProgressBarInfoIout.fill = GridBagConstraints.BOTH;
		gbc_mProgressBarInfoIout.insets = new Insets(0, 0, 0, 5);
		gbc_mProgressBarInfoIout.gridx = 4;
		gbc_mProgressBarInfoIout.gridy = 10;
		mPnlInfoCenter.add(mProgressBarInfoIout, gbc_mProgressBarInfoIout);

		mLabelIoutMax = new JLabel("150A");
		mLabelIoutMax.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelIoutMax = new GridBagConstraints();
		gbc_LabelIoutMax.anchor = GridBagConstraints.WEST;
		gbc_LabelIoutMax.gridx = 5;
		gbc_LabelIoutMax.gridy = 10;
		mPnlInfoCenter.add(mLabelIoutMax, gbc_LabelIoutMax);

		JLabel lblOutputPower = new JLabel();
		lblOutputPower.setFont(fontInfoTitle);
		lblOutputPower.setText("Output power:");
		GridBagConstraints gbc_lblOutputPower = new GridBagConstraints();
		gbc_lblOutputPower.fill = GridBagConstraints.BOTH;
		gbc_lblOutputPower.insets = new Insets(0, 0, 0, 5);
		gbc_lblOutputPower.gridx = 1;
		gbc_lblOutputPower.gridy = 11;
		mPnlInfoCenter.add(lblOutputPower, gbc_lblOutputPower);

		mLblInfoDevicePower = new JLabel();
		mLblInfoDevicePower.setFont(fontInfoValue);
		mLblInfoDevicePower.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDevicePower = new GridBagConstraints();
		gbc_mLblInfoDevicePower.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDevicePower.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDevicePower.gridx = 2;
		gbc_mLblInfoDevicePower.gridy = 11;
		mPnlInfoCenter.add(mLblInfoDevicePower, gbc_mLblInfoDevicePower);

		mLabelPowerMin = new JLabel("0W");
		mLabelPowerMin.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelPowerMin = new GridBagConstraints();
		gbc_LabelPowerMin.anchor = GridBagConstraints.EAST;
		gbc_LabelPowerMin.insets = new Insets(0, 0, 0, 5);
		gbc_LabelPowerMin.gridx = 3;
		gbc_LabelPowerMin.gridy = 11;
		mPnlInfoCenter.add(mLabelPowerMin, gbc_LabelPowerMin);

		// Fixed scale of 0 to 2400 W. onRefreshInfo feeds it the product of the live Vout and
		// Iout.
		mProgressBarInfoPower = new JProgressBar();
		mProgressBarInfoPower.setMaximum(2400);
		mProgressBarInfoPower.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_mProgressBarInfoPower = new GridBagConstraints();
		gbc_mProgressBarInfoPower.fill = GridBagConstraints.BOTH;
		gbc_mProgressBarInfoPower.insets = new Insets(0, 0, 0, 5);
		gbc_mProgressBarInfoPower.gridx = 4;
		gbc_mProgressBarInfoPower.gridy = 11;
		mPnlInfoCenter.add(mProgressBarInfoPower, gbc_mProgressBarInfoPower);

		mLabelPowerMax = new JLabel("2400W");
		mLabelPowerMax.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelPowerMax = new GridBagConstraints();
		gbc_LabelPowerMax.anchor = GridBagConstraints.WEST;
		gbc_LabelPowerMax.gridx = 5;
		gbc_LabelPowerMax.gridy = 11;
		mPnlInfoCenter.add(mLabelPowerMax, gbc_LabelPowerMax);

		JLabel lblInternalTemperature = new JLabel();
		lblInternalTemperature.setFont(fontInfoTitle);
		lblInternalTemperature.setText("Internal temperature:");
		GridBagConstraints gbc_lblInternalTemperature = new GridBagConstraints();
		gbc_lblInternalTemperature.fill = GridBagConstraints.BOTH;
		gbc_lblInternalTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_lblInternalTemperature.gridx = 1;
		gbc_lblInternalTemperature.gridy = 12;
		mPnlInfoCenter.add(lblInternalTemperature, gbc_lblInternalTemperature);

		mLblInfoDeviceTemperature = new JLabel();
		mLblInfoDeviceTemperature.setFont(fontInfoValue);
		mLblInfoDeviceTemperature.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceTemperature = new GridBagConstraints();
		gbc_mLblInfoDeviceTemperature.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceTemperature.gridx = 2;
		gbc_mLblInfoDeviceTemperature.gridy = 12;
		mPnlInfoCenter.add(mLblInfoDeviceTemperature, gbc_mLblInfoDeviceTemperature);

		mLabelTemeratureMin = new JLabel("0\u00B0C / 32\u00B0F");
		mLabelTemeratureMin.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelTemeratureMin = new GridBagConstraints();
		gbc_LabelTemeratureMin.anchor = GridBagConstraints.EAST;
		gbc_LabelTemeratureMin.insets = new Insets(0, 0, 0, 5);
		gbc_LabelTemeratureMin.gridx = 3;
		gbc_LabelTemeratureMin.gridy = 12;
		mPnlInfoCenter.add(mLabelTemeratureMin, gbc_LabelTemeratureMin);

		// Internal temperature scale of 0 to 115 degrees Celsius. onRefreshInfo passes Celsius
		// values truncated to int.
		mProgressBarInfoTemperature = new JProgressBar();
		mProgressBarInfoTemperature.setMaximum(115);
		mProgressBarInfoTemperature.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_mProgressBarInfoTemperature = new GridBagConstraints();
		gbc_mProgressBarInfoTemperature.fill = GridBagConstraints.BOTH;
		gbc_mProgressBarInfoTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_mProgressBarInfoTemperature.gridx = 4;
		gbc_mProgressBarInfoTemperature.gridy = 12;
		mPnlInfoCenter.add(mProgressBarInfoTemperature, gbc_mProgressBarInfoTemperature);

		mLabelTemeratureMax = new JLabel("115\u00B0C / 239\u00B0F");
		mLabelTemeratureMax.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelTemeratureMax = new GridBagConstraints();
		gbc_LabelTemeratureMax.anchor = GridBagConstraints.WEST;
		gbc_LabelTemeratureMax.gridx = 5;
		gbc_LabelTemeratureMax.gridy = 12;
		mPnlInfoCenter.add(mLabelTemeratureMax, gbc_LabelTemeratureMax);

		JLabel lblEnvironmentalTemperature = new JLabel();
		lblEnvironmentalTemperature.setFont(fontInfoTitle);
		lblEnvironmentalTemperature.setText("Environmental temperature:");
		GridBagConstraints gbc_lblEnvironmentalTemperature = new GridBagConstraints();
		gbc_lblEnvironmentalTemperature.fill = GridBagConstraints.BOTH;
		gbc_lblEnvironmentalTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_lblEnvironmentalTemperature.gridx = 1;
		gbc_lblEnvironmentalTemperature.gridy = 13;
		mPnlInfoCenter.add(lblEnvironmentalTemperature, gbc_lblEnvironmentalTemperature);

		mLblInfoDeviceExtTemperature = new JLabel();
		mLblInfoDeviceExtTemperature.setFont(fontInfoValue);
		mLblInfoDeviceExtTemperature.setText("Not Connected");
		GridBagConstraints gbc_mLblInfoDeviceExtTemperature = new GridBagConstraints();
		gbc_mLblInfoDeviceExtTemperature.fill = GridBagConstraints.BOTH;
		gbc_mLblInfoDeviceExtTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_mLblInfoDeviceExtTemperature.gridx = 2;
		gbc_mLblInfoDeviceExtTemperature.gridy = 13;
		mPnlInfoCenter.add(mLblInfoDeviceExtTemperature, gbc_mLblInfoDeviceExtTemperature);
		
		mLabelExtTemeratureMin = new JLabel("0\u00B0C / 32\u00B0F");
		mLabelExtTemeratureMin.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelExtTemeratureMin = new GridBagConstraints();
		gbc_LabelExtTemeratureMin.anchor = GridBagConstraints.EAST;
		gbc_LabelExtTemeratureMin.insets = new Insets(0, 0, 0, 5);
		gbc_LabelExtTemeratureMin.gridx = 3;
		gbc_LabelExtTemeratureMin.gridy = 13;
		mPnlInfoCenter.add(mLabelExtTemeratureMin, gbc_LabelExtTemeratureMin);

		// No range is set, so the JProgressBar default of 0 to 100 applies, which matches the 100
		// degree label beside it.
		mProgressBarInfoExtTemperature = new JProgressBar();
		mProgressBarInfoExtTemperature.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gbc_mProgressBarInfoExtTemperature = new GridBagConstraints();
		gbc_mProgressBarInfoExtTemperature.insets = new Insets(0, 0, 0, 5);
		gbc_mProgressBarInfoExtTemperature.fill = GridBagConstraints.BOTH;
		gbc_mProgressBarInfoExtTemperature.gridx = 4;
		gbc_mProgressBarInfoExtTemperature.gridy = 13;
		mPnlInfoCenter.add(mProgressBarInfoExtTemperature, gbc_mProgressBarInfoExtTemperature);

		pnlStatus.add(mPnlInfoCenter, java.awt.BorderLayout.CENTER);
		
		mLabelExtTemeratureMax = new JLabel("100\u00B0C / 212\u00B0F");
		mLabelExtTemeratureMax.setFont(new Font("SansSerif", Font.PLAIN, 10));
		GridBagConstraints gbc_LabelExtTemeratureMax = new GridBagConstraints();
		gbc_LabelExtTemeratureMax.anchor = GridBagConstraints.WEST;
		gbc_LabelExtTemeratureMax.gridx = 5;
		gbc_LabelExtTemeratureMax.gridy = 13;
		mPnlInfoCenter.add(mLabelExtTemeratureMax, gbc_LabelExtTemeratureMax);

		pnlInfoEnd.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		pnlInfoEnd.setVisible(false);
		java.awt.GridBagLayout gbl_pnlInfoEnd = new java.awt.GridBagLayout();
		gbl_pnlInfoEnd.columnWidths = new int[] { 147, 147, 147, 0 };
		gbl_pnlInfoEnd.rowHeights = new int[] { 28, 0 };
		gbl_pnlInfoEnd.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_pnlInfoEnd.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pnlInfoEnd.setLayout(gbl_pnlInfoEnd);

		mBtnPrint = new javax.swing.JButton();
		mBtnPrint.setVisible(false);
		mBtnPrint.setText("Print");
		mBtnPrint.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewNPS2400.this.onBtnPrintActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		pnlInfoEnd.add(mBtnPrint, gridBagConstraints);

		pnlStatus.add(pnlInfoEnd, java.awt.BorderLayout.SOUTH);

		mTabbedPane.addTab("Status", pnlStatus);

		// Logger tab. onRefreshInfo forwards every info snapshot to this chart before it updates
		// the labels.
		mPnlChart = new PnlChart();
		mTabbedPane.addTab("Logger", mPnlChart);

		pnlSettings.setLayout(new BorderLayout());

		mPnlSettingsCenter.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		mPnlSettingsCenter.setMinimumSize(new java.awt.Dimension(380, 400));
		java.awt.GridBagLayout gbl_jPanelSettingsCenter = new java.awt.GridBagLayout();
		gbl_jPanelSettingsCenter.columnWidths = new int[] { 8, 0, 60, 60, 60, 60, 0 };
		gbl_jPanelSettingsCenter.rowHeights = new int[] { 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24, 0, 0, 24 };
		gbl_jPanelSettingsCenter.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_jPanelSettingsCenter.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		mPnlSettingsCenter.setLayout(gbl_jPanelSettingsCenter);

		JLabel lblPoutMax = new JLabel();
		lblPoutMax.setFont(fontSettingsTitle);
		lblPoutMax.setText("Pout max [Watts]:");
		GridBagConstraints gbc_lblPoutMax = new GridBagConstraints();
		gbc_lblPoutMax.fill = GridBagConstraints.BOTH;
		gbc_lblPoutMax.insets = new Insets(0, 0, 5, 5);
		gbc_lblPoutMax.gridx = 1;
		gbc_lblPoutMax.gridy = 0;
		mPnlSettingsCenter.add(lblPoutMax, gbc_lblPoutMax);

		mComboBoxPoutMax = new JComboBox<String>();
		mComboBoxPoutMax.setFont(fontSettingsValue);
		// Index 2, 2400 W, stays selected until a device or a file sets another value.
		mComboBoxPoutMax.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "1500W", "2000W", "2400W" }));
		mComboBoxPoutMax.setSelectedIndex(2);
		GridBagConstraints gbc_mComboBoxPoutMax = new GridBagConstraints();
		gbc_mComboBoxPoutMax.insets = new Insets(0, 0, 5, 0);
		gbc_mComboBoxPoutMax.gridwidth = 4;
		gbc_mComboBoxPoutMax.fill = GridBagConstraints.BOTH;
		gbc_mComboBoxPoutMax.gridx = 2;
		gbc_mComboBoxPoutMax.gridy = 0;
		mPnlSettingsCenter.add(mComboBoxPoutMax, gbc_mComboBoxPoutMax);

		JLabel lblVinMinAlarm = new JLabel();
		lblVinMinAlarm.setFont(fontSettingsTitle);
		lblVinMinAlarm.setText("Vin min alarm [Volts]:");
		GridBagConstraints gbc_lblVinMinAlarm = new GridBagConstraints();
		gbc_lblVinMinAlarm.fill = GridBagConstraints.BOTH;
		gbc_lblVinMinAlarm.insets = new Insets(0, 0, 5, 5);
		gbc_lblVinMinAlarm.gridx = 1;
		gbc_lblVinMinAlarm.gridy = 1;
		mPnlSettingsCenter.add(lblVinMinAlarm, gbc_lblVinMinAlarm);

		mSpinnerVinMinAlarm = new JSpinner();
		mSpinnerVinMinAlarm.setFont(fontSettingsValue);
		// Integer model with a range of 330 to 530 V, read by getModelSettings through
		// Number.intValue. refreshSettings can still write values outside the range, because
		// SpinnerNumberModel.setValue does not check bounds.
		mSpinnerVinMinAlarm.setModel(new SpinnerNumberModel(340, 330, 530, 1));
		GridBagConstraints gbc_mSpinnerVinMinAlarm = new GridBagConstraints();
		gbc_mSpinnerVinMinAlarm.insets = new Insets(0, 0, 5, 0);
		gbc_mSpinnerVinMinAlarm.gridwidth = 4;
		gbc_mSpinnerVinMinAlarm.fill = GridBagConstraints.BOTH;
		gbc_mSpinnerVinMinAlarm.gridx = 2;
		gbc_mSpinnerVinMinAlarm.gridy = 1;
		mPnlSettingsCenter.add(mSpinnerVinMinAlarm, gbc_mSpinnerVinMinAlarm);

		JLabel lblVinMaxAlarm = new JLabel();
		lblVinMaxAlarm.setFont(fontSettingsTitle);
		lblVinMaxAlarm.setText("Vin max alarm [Volts]:");
		GridBagConstraints gbc_lblVinMaxAlarm = new GridBagConstraints();
		gbc_lblVinMaxAlarm.fill = GridBagConstraints.BOTH;
		gbc_lblVinMaxAlarm.insets = new Insets(0, 0, 5, 5);
		gbc_lblVinMaxAlarm.gridx = 1;
		gbc_lblVinMaxAlarm.gridy = 2;
		mPnlSettingsCenter.add(lblVinMaxAlarm, gbc_lblVinMaxAlarm);

		mSpinnerVinMaxAlarm = new JSpinner();
		mSpinnerVinMaxAlarm.setFont(fontSettingsValue);
		// Same integer scheme as the minimum alarm, with a range of 330 to 580 V; setLimits never
		// rebuilds either Vin spinner.
		mSpinnerVinMaxAlarm.setModel(new SpinnerNumberModel(570, 330, 580, 1));
		GridBagConstraints gbc_mSpinnerVinMaxAlarm = new GridBagConstraints();
		gbc_mSpinnerVinMaxAlarm.insets = new Insets(0, 0, 5, 0);
		gbc_mSpinnerVinMaxAlarm.gridwidth = 4;
		gbc_mSpinnerVinMaxAlarm.fill = GridBagConstraints.BOTH;
		gbc_mSpinnerVinMaxAlarm.gridx = 2;
		gbc_mSpinnerVinMaxAlarm.gridy = 2;
		mPnlSettingsCenter.add(mSpinnerVinMaxAlarm, gbc_mSpinnerVinMaxAlarm);

		JLabel lblVout = new JLabel();
		lblVout.setFont(fontSettingsTitle);
		lblVout.setText("Vout [Volts]:");
		GridBagConstraints gbc_lblVout = new GridBagConstraints();
		gbc_lblVout.fill = GridBagConstraints.BOTH;
		gbc_lblVout.insets = new Insets(0, 0, 5, 5);
		gbc_lblVout.gridx = 1;
		gbc_lblVout.gridy = 3;
		mPnlSettingsCenter.add(lblVout, gbc_lblVout);

		mSpinnerVout = new JSpinner();
		mSpinnerVout.setFont(fontSettingsValue);
		// Must stay a Double model, because getModelSettings casts its value to Double. setLimits
		// swaps in a model built from double values, with the connected model's range and a 0.01
		// step.
		mSpinnerVout.setModel(new SpinnerNumberModel(0.0, 0.0, 185.0, 0.0));
		GridBagConstraints gbc_mSpinnerVout = new GridBagConstraints();
		gbc_mSpinnerVout.insets = new Insets(0, 0, 5, 0);
		gbc_mSpinnerVout.gridwidth = 4;
		gbc_mSpinnerVout.fill = GridBagConstraints.BOTH;
		gbc_mSpinnerVout.gridx = 2;
		gbc_mSpinnerVout.gridy = 3;
		mPnlSettingsCenter.add(mSpinnerVout, gbc_mSpinnerVout);

		JLabel lblIoutAlarm = new JLabel();
		lblIoutAlarm.setFont(fontSettingsTitle);
		lblIoutAlarm.setText("Iout alarm [Amp]:");
		GridBagConstraints gbc_lblIoutAlarm = new GridBagConstraints();
		gbc_lblIoutAlarm.fill = GridBagConstraints.BOTH;
		gbc_lblIoutAlarm.insets = new Insets(0, 0, 5, 5);
		gbc_lblIoutAlarm.gridx = 1;
		gbc_lblIoutAlarm.gridy = 4;
		mPnlSettingsCenter.add(lblIoutAlarm, gbc_lblIoutAlarm);

		mSpinnerIoutMaxAlarm = new JSpinner();
		mSpinnerIoutMaxAlarm.setFont(fontSettingsValue);
		// Both Iout spinners start as Double models. setLimits later gives them the model's
		// current range with a 0.1 step.
		mSpinnerIoutMaxAlarm.setModel(new SpinnerNumberModel(0.0, 0.0, 100.0, 0.0));
		GridBagConstraints gbc_mSpinnerIoutMaxAlarm = new GridBagConstraints();
		gbc_mSpinnerIoutMaxAlarm.insets = new Insets(0, 0, 5, 0);
		gbc_mSpinnerIoutMaxAlarm.gridwidth = 4;
		gbc_mSpinnerIoutMaxAlarm.fill = GridBagConstraints.BOTH;
		gbc_mSpinnerIoutMaxAlarm.gridx = 2;
		gbc_mSpinnerIoutMaxAlarm.gridy = 4;
		mPnlSettingsCenter.add(mSpinnerIoutMaxAlarm, gbc_mSpinnerIoutMaxAlarm);

		JLabel lblIoutNominal = new JLabel();
		lblIoutNominal.setFont(fontSettingsTitle);
		lblIoutNominal.setText("Iout nominal [Amp]:");
		GridBagConstraints gbc_lblIoutNominal = new GridBagConstraints();
		gbc_lblIoutNominal.fill = GridBagConstraints.BOTH;
		gbc_lblIoutNominal.insets = new Insets(0, 0, 5, 5);
		gbc_lblIoutNominal.gridx = 1;
		gbc_lblIoutNominal.gridy = 5;
		mPnlSettingsCenter.add(lblIoutNominal, gbc_lblIoutNominal);

		mSpinnerIoutMax = new JSpinner();
		mSpinnerIoutMax.setFont(fontSettingsValue);
		// Shown as Iout nominal, but getModelSettings stores it as iout_max and refreshSettings
		// fills it from getIout_max.
		mSpinnerIoutMax.setModel(new SpinnerNumberModel(0.0, 0.0, 100.0, 0.0));
		GridBagConstraints gbc_mSpinnerIoutMax = new GridBagConstraints();
		gbc_mSpinnerIoutMax.insets = new Insets(0, 0, 5, 0);
		gbc_mSpinnerIoutMax.gridwidth = 4;
		gbc_mSpinnerIoutMax.fill = GridBagConstraints.BOTH;
		gbc_mSpinnerIoutMax.gridx = 2;
		gbc_mSpinnerIoutMax.gridy = 5;
		mPnlSettingsCenter.add(mSpinnerIoutMax, gbc_mSpinnerIoutMax);

		JLabel lblRemoteShutdownPolarity = new JLabel();
		lblRemoteShutdownPolarity.setFont(fontSettingsTitle);
		lblRemoteShutdownPolarity.setText("Remote shutdown polarity:");
		GridBagConstraints gbc_lblRemoteShutdownPolarity = new GridBagConstraints();
		gbc_lblRemoteShutdownPolarity.fill = GridBagConstraints.BOTH;
		gbc_lblRemoteShutdownPolarity.insets = new Insets(0, 0, 5, 5);
		gbc_lblRemoteShutdownPolarity.gridx = 1;
		gbc_lblRemoteShutdownPolarity.gridy = 6;
		mPnlSettingsCenter.add(lblRemoteShutdownPolarity, gbc_lblRemoteShutdownPolarity);

		mRadioRemoteShutdownHigh = new JRadioButton();
		mRadioRemoteShutdownHigh.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioRemoteShutdownHigh = new GridBagConstraints();
		gbc_mRadioRemoteShutdownHigh.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioRemoteShutdownHigh.gridwidth = 2;
		gbc_mRadioRemoteShutdownHigh.insets = new Insets(0, 0, 5, 5);
		gbc_mRadioRemoteShutdownHigh.gridx = 2;
		gbc_mRadioRemoteShutdownHigh.gridy = 6;
		mPnlSettingsCenter.add(mRadioRemoteShutdownHigh, gbc_mRadioRemoteShutdownHigh);
		// High is the default. getModelSettings stores true for High, and refreshSettings selects
		// High for true.
		mRadioRemoteShutdownHigh.setSelected(true);
		mBtnGroupRemoteShutdown.add(mRadioRemoteShutdownHigh);
		mRadioRemoteShutdownHigh.setText("High");

		mRadioRemoteShutdownLow = new JRadioButton();
		mRadioRemoteShutdownLow.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioRemoteShutdownLow = new GridBagConstraints();
		gbc_mRadioRemoteShutdownLow.insets = new Insets(0, 0, 5, 0);
		gbc_mRadioRemoteShutdownLow.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioRemoteShutdownLow.gridwidth = 2;
		gbc_mRadioRemoteShutdownLow.gridx = 4;
		gbc_mRadioRemoteShutdownLow.gridy = 6;
		mPnlSettingsCenter.add(mRadioRemoteShutdownLow, gbc_mRadioRemoteShutdownLow);
		mBtnGroupRemoteShutdown.add(mRadioRemoteShutdownLow);
		mRadioRemoteShutdownLow.setText("Low");

		JLabel lblBuzzer = new JLabel();
		lblBuzzer.setFont(fontSettingsTitle);
		lblBuzzer.setText("Buzzer:");
		GridBagConstraints gbc_lblBuzzer = new GridBagConstraints();
		gbc_lblBuzzer.fill = GridBagConstraints.BOTH;
		gbc_lblBuzzer.insets = new Insets(0, 0, 5, 5);
		gbc_lblBuzzer.gridx = 1;
		gbc_lblBuzzer.gridy = 7;
		mPnlSettingsCenter.add(lblBuzzer, gbc_lblBuzzer);

		mRadioBuzzerEnabled = new JRadioButton();
		mRadioBuzzerEnabled.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioBuzzerEnabled = new GridBagConstraints();
		gbc_mRadioBuzzerEnabled.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioBuzzerEnabled.gridwidth = 2;
		gbc_mRadioBuzzerEnabled.insets = new Insets(0, 0, 5, 5);
		gbc_mRadioBuzzerEnabled.gridx = 2;
		gbc_mRadioBuzzerEnabled.gridy = 7;
		mPnlSettingsCenter.add(mRadioBuzzerEnabled, gbc_mRadioBuzzerEnabled);
		mBtnGroupBuzzerEnable.add(mRadioBuzzerEnabled);
		mRadioBuzzerEnabled.setSelected(true);
		mRadioBuzzerEnabled.setText("Enabled");

		mRadioBuzzerDisabled = new JRadioButton();
		mRadioBuzzerDisabled.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioBuzzerDisabled = new GridBagConstraints();
		gbc_mRadioBuzzerDisabled.insets = new Insets(0, 0, 5, 0);
		gbc_mRadioBuzzerDisabled.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioBuzzerDisabled.gridwidth = 2;
		gbc_mRadioBuzzerDisabled.gridx = 4;
		gbc_mRadioBuzzerDisabled.gridy = 7;
		mPnlSettingsCenter.add(mRadioBuzzerDisabled, gbc_mRadioBuzzerDisabled);
		mBtnGroupBuzzerEnable.add(mRadioBuzzerDisabled);
		mRadioBuzzerDisabled.setText("Disabled");

		JLabel lblTemperatureUnit = new JLabel();
		lblTemperatureUnit.setFont(fontSettingsTitle);
		lblTemperatureUnit.setText("Temperature unit:");
		GridBagConstraints gbc_lblTemperatureUnit = new GridBagConstraints();
		gbc_lblTemperatureUnit.fill = GridBagConstraints.BOTH;
		gbc_lblTemperatureUnit.insets = new Insets(0, 0, 5, 5);
		gbc_lblTemperatureUnit.gridx = 1;
		gbc_lblTemperatureUnit.gridy = 8;
		mPnlSettingsCenter.add(lblTemperatureUnit, gbc_lblTemperatureUnit);

		mRadioTemperatureUnitC = new JRadioButton();
		mRadioTemperatureUnitC.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioTemperatureUnitC = new GridBagConstraints();
		gbc_mRadioTemperatureUnitC.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioTemperatureUnitC.gridwidth = 2;
		gbc_mRadioTemperatureUnitC.insets = new Insets(0, 0, 5, 5);
		gbc_mRadioTemperatureUnitC.gridx = 2;
		gbc_mRadioTemperatureUnitC.gridy = 8;
		mPnlSettingsCenter.add(mRadioTemperatureUnitC, gbc_mRadioTemperatureUnitC);
		mBtnGroupTemperatureUnit.add(mRadioTemperatureUnitC);
		// Celsius is the default and maps to temp_unit 0. Any other value from the device selects
		// Fahrenheit.
		mRadioTemperatureUnitC.setSelected(true);
		mRadioTemperatureUnitC.setText("\u00B0C");

		mRadioTemperatureUnitF = new JRadioButton();
		mRadioTemperatureUnitF.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioTemperatureUnitF = new GridBagConstraints();
		gbc_mRadioTemperatureUnitF.insets = new Insets(0, 0, 5, 0);
		gbc_mRadioTemperatureUnitF.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioTemperatureUnitF.gridwidth = 2;
		gbc_mRadioTemperatureUnitF.gridx = 4;
		gbc_mRadioTemperatureUnitF.gridy = 8;
		mPnlSettingsCenter.add(mRadioTemperatureUnitF, gbc_mRadioTemperatureUnitF);
		mBtnGroupTemperatureUnit.add(mRadioTemperatureUnitF);
		mRadioTemperatureUnitF.setText("\u00B0F");

		JLabel lblOperatingMode = new JLabel();
		lblOperatingMode.setFont(fontSettingsTitle);
		lblOperatingMode.setText("Operating mode:");
		GridBagConstraints gbc_lblOperatingMode = new GridBagConstraints();
		gbc_lblOperatingMode.fill = GridBagConstraints.BOTH;
		gbc_lblOperatingMode.insets = new Insets(0, 0, 5, 5);
		gbc_lblOperatingMode.gridx = 1;
		gbc_lblOperatingMode.gridy = 9;
		mPnlSettingsCenter.add(lblOperatingMode, gbc_lblOperatingMode);

		mComboBoxOperationMode = new JComboBox<String>();
		// The index order OVERBOOST, CONSTANT CURRENT, BATTERY CHARGER is the mode number written
		// to settings.
		mComboBoxOperationMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "OVERBOOST", "CONSTANT CURRENT", "BATTERY CHARGER" }));
		// Fires on a user choice and also on setSelectedIndex calls from refreshSettings and
		// setLimits, so the battery fields follow every mode change.
		mComboBoxOperationMode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisableBatteryFields();
			}
			
		});
		mComboBoxOperationMode.setFont(fontSettingsValue);
		GridBagConstraints gbc_mComboBoxOperationMode = new GridBagConstraints();
		gbc_mComboBoxOperationMode.insets = new Insets(0, 0, 5, 0);
		gbc_mComboBoxOperationMode.gridwidth = 4;
		gbc_mComboBoxOperationMode.fill = GridBagConstraints.BOTH;
		gbc_mComboBoxOperationMode.gridx = 2;
		gbc_mComboBoxOperationMode.gridy = 9;
		mPnlSettingsCenter.add(mComboBoxOperationMode, gbc_mComboBoxOperationMode);

		JLabel lblWiring = new JLabel();
		lblWiring.setText("Wiring:");
		lblWiring.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblWiring = new GridBagConstraints();
		gbc_lblWiring.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblWiring.insets = new Insets(0, 0, 5, 5);
		gbc_lblWiring.gridx = 1;
		gbc_lblWiring.gridy = 10;
		mPnlSettingsCenter.add(lblWiring, gbc_lblWiring);

		mComboBoxWiring = new JComboBox<String>();
		mComboBoxWiring.setFont(new Font("SansSerif", Font.BOLD, 16));
		// Index 0 is 3-PHASES and index 1 is 2-PHASES; the index is stored as wiring.
		mComboBoxWiring.setModel(new DefaultComboBoxModel<String>(new String[] {"3-PHASES", "2-PHASES"}));
		GridBagConstraints gbc_ComboBoxWiring = new GridBagConstraints();
		gbc_ComboBoxWiring.insets = new Insets(0, 0, 5, 0);
		gbc_ComboBoxWiring.gridwidth = 4;
		gbc_ComboBoxWiring.fill = GridBagConstraints.BOTH;
		gbc_ComboBoxWiring.gridx = 2;
		gbc_ComboBoxWiring.gridy = 10;
		mPnlSettingsCenter.add(mComboBoxWiring, gbc_ComboBoxWiring);

		mLblBatteryChemistry = new JLabel();
		mLblBatteryChemistry.setText("Battery chemistry:");
		mLblBatteryChemistry.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryChemistry = new GridBagConstraints();
		gbc_lblBatteryChemistry.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryChemistry.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryChemistry.gridx = 1;
		gbc_lblBatteryChemistry.gridy = 11;
		mPnlSettingsCenter.add(mLblBatteryChemistry, gbc_lblBatteryChemistry);

		mComboBoxBatteryChemistry = new JComboBox<String>();
		// A chemistry change re-runs the enable rules, because the nominal and charge voltage
		// fields depend on the chemistry.
		mComboBoxBatteryChemistry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableBatteryFields();
			}
		});
		// All battery fields start disabled. enableDisableBatteryFields enables them only in
		// BATTERY CHARGER mode.
		mComboBoxBatteryChemistry.setEnabled(false);
		// The item order is the batt_type index stored in settings and selected by
		// refreshSettings.
		mComboBoxBatteryChemistry.setModel(new DefaultComboBoxModel<String>(new String[] {"LEAD ACID", "NICKEL", "LITHIUM LiFePO4"}));
		mComboBoxBatteryChemistry.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_ComboBoxBatteryChemistry = new GridBagConstraints();
		gbc_ComboBoxBatteryChemistry.insets = new Insets(0, 0, 5, 0);
		gbc_ComboBoxBatteryChemistry.gridwidth = 4;
		gbc_ComboBoxBatteryChemistry.fill = GridBagConstraints.HORIZONTAL;
		gbc_ComboBoxBatteryChemistry.gridx = 2;
		gbc_ComboBoxBatteryChemistry.gridy = 11;
		mPnlSettingsCenter.add(mComboBoxBatteryChemistry, gbc_ComboBoxBatteryChemistry);

		JLabel lblBatteryVoltage = new JLabel();
		lblBatteryVoltage.setFont(fontSettingsTitle);
		lblBatteryVoltage.setText("Battery nominal voltage [Volts]:");
		GridBagConstraints gbc_lblBatteryVoltage = new GridBagConstraints();
		gbc_lblBatteryVoltage.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryVoltage.gridx = 1;
		gbc_lblBatteryVoltage.gridy = 12;
		mPnlSettingsCenter.add(lblBatteryVoltage, gbc_lblBatteryVoltage);

		mComboBoxBatteryNomVoltage = new JComboBox<>();
		mComboBoxBatteryNomVoltage.setEnabled(false);
		mComboBoxBatteryNomVoltage.setFont(fontSettingsValue);

		// Restrict the nominal voltage choice to the values allowed by the current model
		mComboBoxBatteryNomVoltage.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = mComboBoxBatteryNomVoltage.getSelectedIndex();
				// Keeps the choice within the voltages allowed for mCurrentModel. A
				// setSelectedIndex here fires this listener once more, but the new index is
				// allowed by then, so it stops after one extra pass. Model 15 and the values -1
				// and -2 fall to the default case and accept any choice.
				switch(mCurrentModel) {
				// Model value 0 keeps 12V and 24V as chosen; anything else becomes 12V.
				case 0: {
					if ((index != 0) && (index != 1)) {
						mComboBoxBatteryNomVoltage.setSelectedIndex(0);
					}
					break;
				}
				// Model 5 allows only 48V, index 2, so every other choice snaps back to it.
				case 5: {
					if (index != 2) {
						mComboBoxBatteryNomVoltage.setSelectedIndex(2);
					}
					break;
				}
				// Model 10 keeps 60V or 72V, indexes 3 and 4, and turns any other choice into 60V.
				case 10: {
					if ((index != 3) && (index != 4)) {
						mComboBoxBatteryNomVoltage.setSelectedIndex(3);
					}
					break;
				}
				default:
					break;
				}				
			}
		});
		// setLimits applies the same rules to the current selection whenever a model is handled.
		mComboBoxBatteryNomVoltage.setModel(new DefaultComboBoxModel<String>(new String[] { "12V", "24V", "48V", "60V", "72V" }));		
		GridBagConstraints gbc_mComboBoxBatteryVoltage = new GridBagConstraints();
		gbc_mComboBoxBatteryVoltage.insets = new Insets(0, 0, 5, 0);
		gbc_mComboBoxBatteryVoltage.gridwidth = 4;
		gbc_mComboBoxBatteryVoltage.fill = GridBagConstraints.BOTH;
		gbc_mComboBoxBatteryVoltage.gridx = 2;
		gbc_mComboBoxBatteryVoltage.gridy = 12;
		mPnlSettingsCenter.add(mComboBoxBatteryNomVoltage, gbc_mComboBoxBatteryVoltage);

		mLblBatteryChargeVoltage = new JLabel();
		mLblBatteryChargeVoltage.setText("Battery charge voltage [Volts]:");
		mLblBatteryChargeVoltage.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblBatteryChargeVoltage = new GridBagConstraints();
		gbc_lblBatteryChargeVoltage.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryChargeVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblBatteryChargeVoltage.gridx = 1;
		gbc_lblBatteryChargeVoltage.gridy = 13;
		mPnlSettingsCenter.add(mLblBatteryChargeVoltage, gbc_lblBatteryChargeVoltage);

		mSpinnerBatteryChargeVoltage = new JSpinner();
		mSpinnerBatteryChargeVoltage.setEnabled(false);
		mSpinnerBatteryChargeVoltage.setFont(fontSettingsValue);

		// Double model from 12.8 to 56 V in 0.1 steps. setLimits narrows it for models 0, 5 and 10
		// and leaves it as it is for other models.
		mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(12.8, 12.8, 56, 0.1));		
		GridBagConstraints gbc_SpinnerBatteryChargeVoltage = new GridBagConstraints();
		gbc_SpinnerBatteryChargeVoltage.insets = new Insets(0, 0, 5, 0);
		gbc_SpinnerBatteryChargeVoltage.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerBatteryChargeVoltage.gridwidth = 4;
		gbc_SpinnerBatteryChargeVoltage.gridx = 2;
		gbc_SpinnerBatteryChargeVoltage.gridy = 13;
		mPnlSettingsCenter.add(mSpinnerBatteryChargeVoltage, gbc_SpinnerBatteryChargeVoltage);

		JLabel lblBatteryCapacity = new JLabel();
		lblBatteryCapacity.setFont(fontSettingsTitle);
		lblBatteryCapacity.setText("Battery capacity [Ah]:");
		GridBagConstraints gbc_lblBatteryCapacity = new GridBagConstraints();
		gbc_lblBatteryCapacity.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryCapacity.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryCapacity.gridx = 1;
		gbc_lblBatteryCapacity.gridy = 14;
		mPnlSettingsCenter.add(lblBatteryCapacity, gbc_lblBatteryCapacity);

		mSpinnerBatteryCapacity = new JSpinner();
		mSpinnerBatteryCapacity.setEnabled(false);
		mSpinnerBatteryCapacity.setFont(fontSettingsValue);
		// Must stay an Integer model, because getModelSettings casts its value to Integer. For the
		// same reason setLimits casts the clamped capacity to int before it rebuilds the model.
		mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(0, 0, 1000, 1));
		GridBagConstraints gbc_mSpinnerBatteryCapacity = new GridBagConstraints();
		gbc_mSpinnerBatteryCapacity.insets = new Insets(0, 0, 5, 0);
		gbc_mSpinnerBatteryCapacity.gridwidth = 4;
		gbc_mSpinnerBatteryCapacity.fill = GridBagConstraints.BOTH;
		gbc_mSpinnerBatteryCapacity.gridx = 2;
		gbc_mSpinnerBatteryCapacity.gridy = 14;
		mPnlSettingsCenter.add(mSpinnerBatteryCapacity, gbc_mSpinnerBatteryCapacity);

		JLabel lblBatteryChargeMode = new JLabel();
		lblBatteryChargeMode.setFont(fontSettingsTitle);
		lblBatteryChargeMode.setText("Battery charge Mode:");
		GridBagConstraints gbc_lblBatteryChargeMode = new GridBagConstraints();
		gbc_lblBatteryChargeMode.fill = GridBagConstraints.BOTH;
		gbc_lblBatteryChargeMode.insets = new Insets(0, 0, 5, 5);
		gbc_lblBatteryChargeMode.gridx = 1;
		gbc_lblBatteryChargeMode.gridy = 15;
		mPnlSettingsCenter.add(lblBatteryChargeMode, gbc_lblBatteryChargeMode);

		mComboBoxBatteryChargeMode = new JComboBox<String>();
		mComboBoxBatteryChargeMode.setEnabled(false);
		mComboBoxBatteryChargeMode.setFont(fontSettingsValue);
		// NORMAL is index 0 and FAST index 1, the values stored as batt_charge_mode.
		mComboBoxBatteryChargeMode.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "NORMAL", "FAST" }));
		GridBagConstraints gbc_mComboBoxBatteryChargeMode = new GridBagConstraints();
		gbc_mComboBoxBatteryChargeMode.insets = new Insets(0, 0, 5, 0);
		gbc_mComboBoxBatteryChargeMode.gridwidth = 4;
		gbc_mComboBoxBatteryChargeMode.fill = GridBagConstraints.BOTH;
		gbc_mComboBoxBatteryChargeMode.gridx = 2;
		gbc_mComboBoxBatteryChargeMode.gridy = 15;
		mPnlSettingsCenter.add(mComboBoxBatteryChargeMode, gbc_mComboBoxBatteryChargeMode);

		JLabel lblActivateRelayOn = new JLabel();
		lblActivateRelayOn.setFont(fontSettingsTitle);
		lblActivateRelayOn.setText("Activate relay on:");
		GridBagConstraints gbc_lblActivateRelayOn = new GridBagConstraints();
		gbc_lblActivateRelayOn.fill = GridBagConstraints.BOTH;
		gbc_lblActivateRelayOn.insets = new Insets(0, 0, 5, 5);
		gbc_lblActivateRelayOn.gridx = 1;
		gbc_lblActivateRelayOn.gridy = 16;
		mPnlSettingsCenter.add(lblActivateRelayOn, gbc_lblActivateRelayOn);

		// Only the DC OK checkbox sits in this one-row GridLayout panel in column 2. The other
		// three relay boxes take columns 3 to 5 of the grid directly.
		JPanel pnlActivateRelayOn = new JPanel();
		pnlActivateRelayOn.setLayout(new java.awt.GridLayout(1, 0));
		GridBagConstraints gbc_pnlActivateRelayOn = new GridBagConstraints();
		gbc_pnlActivateRelayOn.fill = GridBagConstraints.BOTH;
		gbc_pnlActivateRelayOn.insets = new Insets(0, 0, 5, 5);
		gbc_pnlActivateRelayOn.gridx = 2;
		gbc_pnlActivateRelayOn.gridy = 16;
		mPnlSettingsCenter.add(pnlActivateRelayOn, gbc_pnlActivateRelayOn);

		mCheckBoxRelayOnDcOk = new JCheckBox();
		mCheckBoxRelayOnDcOk.setFont(fontSettingsValue);
		pnlActivateRelayOn.add(mCheckBoxRelayOnDcOk);
		mCheckBoxRelayOnDcOk.setSelected(true);
		mCheckBoxRelayOnDcOk.setText("DC OK");

		mCheckBoxRelayOnTempOk = new JCheckBox();
		mCheckBoxRelayOnTempOk.setFont(fontSettingsValue);
		GridBagConstraints gbc_mCheckBoxRelayOnTempOk = new GridBagConstraints();
		gbc_mCheckBoxRelayOnTempOk.insets = new Insets(0, 0, 5, 5);
		gbc_mCheckBoxRelayOnTempOk.gridx = 3;
		gbc_mCheckBoxRelayOnTempOk.gridy = 16;
		mPnlSettingsCenter.add(mCheckBoxRelayOnTempOk, gbc_mCheckBoxRelayOnTempOk);
		mCheckBoxRelayOnTempOk.setText("Temp. OK");

		mCheckBoxRelayOnIoutOk = new JCheckBox();
		mCheckBoxRelayOnIoutOk.setFont(fontSettingsValue);
		GridBagConstraints gbc_mCheckBoxRelayOnIoutOk = new GridBagConstraints();
		gbc_mCheckBoxRelayOnIoutOk.insets = new Insets(0, 0, 5, 5);
		gbc_mCheckBoxRelayOnIoutOk.gridx = 4;
		gbc_mCheckBoxRelayOnIoutOk.gridy = 16;
		mPnlSettingsCenter.add(mCheckBoxRelayOnIoutOk, gbc_mCheckBoxRelayOnIoutOk);
		mCheckBoxRelayOnIoutOk.setText("Iout OK");

		mCheckBoxRelayOnAcOk = new JCheckBox();
		mCheckBoxRelayOnAcOk.setFont(fontSettingsValue);
		GridBagConstraints gbc_mCheckBoxRelayOnAcOk = new GridBagConstraints();
		gbc_mCheckBoxRelayOnAcOk.insets = new Insets(0, 0, 5, 0);
		gbc_mCheckBoxRelayOnAcOk.gridx = 5;
		gbc_mCheckBoxRelayOnAcOk.gridy = 16;
		mPnlSettingsCenter.add(mCheckBoxRelayOnAcOk, gbc_mCheckBoxRelayOnAcOk);
		mCheckBoxRelayOnAcOk.setText("AC OK");

		JLabel lblLockSettings = new JLabel();
		lblLockSettings.setFont(fontSettingsTitle);
		lblLockSettings.setText("Lock Settings:");
		GridBagConstraints gbc_lblLockSettings = new GridBagConstraints();
		gbc_lblLockSettings.fill = GridBagConstraints.BOTH;
		gbc_lblLockSettings.insets = new Insets(0, 0, 5, 5);
		gbc_lblLockSettings.gridx = 1;
		gbc_lblLockSettings.gridy = 17;
		mPnlSettingsCenter.add(lblLockSettings, gbc_lblLockSettings);

		mRadioLockSettingsEnabled = new JRadioButton();
		mRadioLockSettingsEnabled.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioLockSettingsEnabled = new GridBagConstraints();
		gbc_mRadioLockSettingsEnabled.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioLockSettingsEnabled.gridwidth = 2;
		gbc_mRadioLockSettingsEnabled.insets = new Insets(0, 0, 5, 5);
		gbc_mRadioLockSettingsEnabled.gridx = 2;
		gbc_mRadioLockSettingsEnabled.gridy = 17;
		mPnlSettingsCenter.add(mRadioLockSettingsEnabled, gbc_mRadioLockSettingsEnabled);
		mBtnGroupLockSettingsEnable.add(mRadioLockSettingsEnabled);
		mRadioLockSettingsEnabled.setSelected(true);
		mRadioLockSettingsEnabled.setText("Enabled");

		mRadioLockSettingsDisabled = new JRadioButton();
		mRadioLockSettingsDisabled.setFont(fontSettingsValue);
		GridBagConstraints gbc_mRadioLockSettingsDisabled = new GridBagConstraints();
		gbc_mRadioLockSettingsDisabled.insets = new Insets(0, 0, 5, 0);
		gbc_mRadioLockSettingsDisabled.fill = GridBagConstraints.HORIZONTAL;
		gbc_mRadioLockSettingsDisabled.gridwidth = 2;
		gbc_mRadioLockSettingsDisabled.gridx = 4;
		gbc_mRadioLockSettingsDisabled.gridy = 17;
		mPnlSettingsCenter.add(mRadioLockSettingsDisabled, gbc_mRadioLockSettingsDisabled);
		mBtnGroupLockSettingsEnable.add(mRadioLockSettingsDisabled);
		mRadioLockSettingsDisabled.setText("Disabled");

		// The settings grid is wrapped in a scroll pane, but print() paints mPnlSettingsCenter
		// itself rather than the scroll pane.
		pnlSettings.add(new JScrollPane(mPnlSettingsCenter), java.awt.BorderLayout.CENTER);
		// Besides building the date and time controls, this call starts the timer that displays
		// the device clock.
		JPanel pnlDateAndTime = getPnlDateAndTime();
		pnlDateAndTime.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Date and Time", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelDateAndTime = new GridBagConstraints();
		gbc_panelDateAndTime.gridwidth = 5;
		gbc_panelDateAndTime.fill = GridBagConstraints.BOTH;
		gbc_panelDateAndTime.gridx = 1;
		gbc_panelDateAndTime.gridy = 18;
		mPnlSettingsCenter.add(pnlDateAndTime, gbc_panelDateAndTime);

		pnlSettingsEnd.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		java.awt.GridBagLayout gbl_pnlSettingsEnd = new java.awt.GridBagLayout();
		gbl_pnlSettingsEnd.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gbl_pnlSettingsEnd.rowHeights = new int[] { 28, 0 };
		gbl_pnlSettingsEnd.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_pnlSettingsEnd.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pnlSettingsEnd.setLayout(gbl_pnlSettingsEnd);

		mBtnSettingsPrint = new javax.swing.JButton();
		mBtnSettingsPrint.setVisible(false);
		mBtnSettingsPrint.setText("Print");
		mBtnSettingsPrint.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewNPS2400.this.onBtnSettingsPrintActionPerformed(evt);
			}
		});

		mBtnSettingsWriteToFile = new javax.swing.JButton();
		mBtnSettingsWriteToFile.setText("Write to file");
		mBtnSettingsWriteToFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewNPS2400.this.onBtnSettingsWriteToFileActionPerformed(evt);
			}
		});

		mBtnReadSettingsFromDevice = new javax.swing.JButton();
		mBtnReadSettingsFromDevice.setText("Read from device");
		// The device buttons start disabled. enableDisableButtons enables them once onDeviceFound
		// sets mIsDeviceConnected.
		mBtnReadSettingsFromDevice.setEnabled(false);
		mBtnReadSettingsFromDevice.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewNPS2400.this.onBtnReadSettingsFromDeviceActionClick();
			}
		});

		GridBagConstraints gbc_mBtnReadSettingsFromDevice = new GridBagConstraints();
		gbc_mBtnReadSettingsFromDevice.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnReadSettingsFromDevice.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnReadSettingsFromDevice.gridx = 0;
		gbc_mBtnReadSettingsFromDevice.gridy = 0;
		pnlSettingsEnd.add(mBtnReadSettingsFromDevice, gbc_mBtnReadSettingsFromDevice);

		mBtnSettingsReadFromFile = new javax.swing.JButton();
		mBtnSettingsReadFromFile.setText("Read from file");
		mBtnSettingsReadFromFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewNPS2400.this.onBtnSettingsReadFromFileActionPerformed(evt);
			}
		});

		mBtnSettingsWriteToDevice = new javax.swing.JButton();
		mBtnSettingsWriteToDevice.setText("Write to device");
		mBtnSettingsWriteToDevice.setEnabled(false);
		mBtnSettingsWriteToDevice.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ViewNPS2400.this.onBtnSettingsWriteToDeviceActionPerformed(evt);
			}
		});

		GridBagConstraints gbc_mBtnSettingsWriteToDevice = new GridBagConstraints();
		gbc_mBtnSettingsWriteToDevice.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnSettingsWriteToDevice.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnSettingsWriteToDevice.gridx = 1;
		gbc_mBtnSettingsWriteToDevice.gridy = 0;
		pnlSettingsEnd.add(mBtnSettingsWriteToDevice, gbc_mBtnSettingsWriteToDevice);

		GridBagConstraints gbc_mBtnSettingsReadFromFile = new GridBagConstraints();
		gbc_mBtnSettingsReadFromFile.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnSettingsReadFromFile.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnSettingsReadFromFile.gridx = 2;
		gbc_mBtnSettingsReadFromFile.gridy = 0;
		pnlSettingsEnd.add(mBtnSettingsReadFromFile, gbc_mBtnSettingsReadFromFile);

		GridBagConstraints gbc_mBtnSettingsWriteToFile = new GridBagConstraints();
		gbc_mBtnSettingsWriteToFile.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnSettingsWriteToFile.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnSettingsWriteToFile.gridx = 3;
		gbc_mBtnSettingsWriteToFile.gridy = 0;
		pnlSettingsEnd.add(mBtnSettingsWriteToFile, gbc_mBtnSettingsWriteToFile);
		
		mCheckBoxReadSettingsOnConnection = new JCheckBox("Read on connection");
		// The starting state comes from CfgSw, and every change is written back to CfgSw at once.
		mCheckBoxReadSettingsOnConnection.setSelected(CfgSw.isReadSettingOnConnection());
		mCheckBoxReadSettingsOnConnection.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CfgSw.setReadSettingOnConnection(mCheckBoxReadSettingsOnConnection.isSelected());
			}
		});
		GridBagConstraints gbc_CheckBoxReadSettingsOnConnection = new GridBagConstraints();
		gbc_CheckBoxReadSettingsOnConnection.insets = new Insets(0, 0, 0, 5);
		gbc_CheckBoxReadSettingsOnConnection.gridx = 4;
		gbc_CheckBoxReadSettingsOnConnection.gridy = 0;
		pnlSettingsEnd.add(mCheckBoxReadSettingsOnConnection, gbc_CheckBoxReadSettingsOnConnection);
		
		GridBagConstraints gbc_mBtnSettingsPrint = new GridBagConstraints();
		gbc_mBtnSettingsPrint.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnSettingsPrint.gridx = 5;
		gbc_mBtnSettingsPrint.gridy = 0;
		pnlSettingsEnd.add(mBtnSettingsPrint, gbc_mBtnSettingsPrint);

		pnlSettings.add(pnlSettingsEnd, java.awt.BorderLayout.SOUTH);

		mTabbedPane.addTab("Settings", pnlSettings);

		pnlLogs.setLayout(new BorderLayout());

		pnlLogsCenter.setLayout(new GridLayout(1, 0));

		// Anonymous model used only so that getColumnClass reports String for each column. Only
		// the log callbacks add or remove rows.
		mTableLogsModel = new DefaultTableModel(
				new Object[][] {},
				new String[] { "Description", "Value", "Time" }) {
			private static final long serialVersionUID = -6560776513140788831L;
			Class[] columnTypes = new Class[] { String.class, String.class, String.class, String.class };

			@Override
			public Class getColumnClass(int columnIndex) {
				return columnTypes[columnIndex];
			}
		};

		mTableLogs.setModel(mTableLogsModel);
		mTableLogs.setRowHeight(24);
		mTableLogs.setShowGrid(true);
		// Caps the Value column at 100 pixels, so Description and Time share the rest of the
		// width.
		mTableLogs.getColumnModel().getColumn(1).setMaxWidth(100);
		scrollPaneLogs.setViewportView(mTableLogs);

		pnlLogsCenter.add(scrollPaneLogs);
		pnlLogs.add(pnlLogsCenter, BorderLayout.CENTER);

		pnlLogsEnd.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		java.awt.GridBagLayout gbl_pnlLogsEnd = new java.awt.GridBagLayout();
		gbl_pnlLogsEnd.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		gbl_pnlLogsEnd.rowHeights = new int[] { 28, 0 };
		gbl_pnlLogsEnd.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_pnlLogsEnd.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pnlLogsEnd.setLayout(gbl_pnlLogsEnd);

		mBtnLogsReadFromFile = new javax.swing.JButton();
		mBtnLogsReadFromFile.setText("Read from file");
		mBtnLogsReadFromFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onBtnLogsReadFromFileActionPerformed(evt);
			}
		});

		mBtnLogsReadFromDevice = new javax.swing.JButton();
		mBtnLogsReadFromDevice.setText("Read from device");
		mBtnLogsReadFromDevice.setEnabled(false);
		mBtnLogsReadFromDevice.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onBtnLogsReadFromDeviceActionClick();
			}
		});

		GridBagConstraints gbc_mBtnLogsReadFromDevice = new GridBagConstraints();
		gbc_mBtnLogsReadFromDevice.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnLogsReadFromDevice.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnLogsReadFromDevice.gridx = 0;
		gbc_mBtnLogsReadFromDevice.gridy = 0;
		pnlLogsEnd.add(mBtnLogsReadFromDevice, gbc_mBtnLogsReadFromDevice);

		GridBagConstraints gbc_mBtnLogsReadFromFile = new GridBagConstraints();
		gbc_mBtnLogsReadFromFile.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnLogsReadFromFile.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnLogsReadFromFile.gridx = 1;
		gbc_mBtnLogsReadFromFile.gridy = 0;
		pnlLogsEnd.add(mBtnLogsReadFromFile, gbc_mBtnLogsReadFromFile);

		mBtnLogsWriteToFile = new javax.swing.JButton();
		mBtnLogsWriteToFile.setText("Write to file");
		mBtnLogsWriteToFile.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onBtnLogsWriteToFileActionPerformed(evt);
			}
		});
		GridBagConstraints gbc_mBtnLogsWriteToFile = new GridBagConstraints();
		gbc_mBtnLogsWriteToFile.insets = new Insets(0, 0, 0, 5);
		gbc_mBtnLogsWriteToFile.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnLogsWriteToFile.gridx = 2;
		gbc_mBtnLogsWriteToFile.gridy = 0;
		pnlLogsEnd.add(mBtnLogsWriteToFile, gbc_mBtnLogsWriteToFile);

		pnlLogs.add(pnlLogsEnd, java.awt.BorderLayout.SOUTH);

		mBtnLogsPrint = new javax.swing.JButton();
		mBtnLogsPrint.setVisible(false);
		mBtnLogsPrint.setText("Print");
		mBtnLogsPrint.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onBtnLogsPrintActionPerformed(evt);
			}
		});

		JPanel pnlCommStatus = new JPanel();
		pnlCommStatus.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(pnlCommStatus, BorderLayout.NORTH);
		GridBagLayout gbl_pnlCommStatus = new GridBagLayout();
		gbl_pnlCommStatus.columnWidths = new int[]{256, 0, 0};
		gbl_pnlCommStatus.rowHeights = new int[]{64, 0};
		gbl_pnlCommStatus.columnWeights = new double[]{0.0, 1.0, 0.0};
		gbl_pnlCommStatus.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		pnlCommStatus.setLayout(gbl_pnlCommStatus);
		
		// The class-path URL goes into an HTML img tag, the same way the connection callbacks swap
		// it. The starting icon is the one onUsbToSerialLost also shows.
		final String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-fault-fault.png").toString();
		mLblStatus = new JLabel("<html><img src=\""+iconPath+"\" width=256 height=64></html>");
		GridBagConstraints gbc_LblStatus = new GridBagConstraints();
		gbc_LblStatus.insets = new Insets(0, 0, 0, 5);
		gbc_LblStatus.anchor = GridBagConstraints.NORTHWEST;
		gbc_LblStatus.gridx = 2;
		gbc_LblStatus.gridy = 0;
		pnlCommStatus.add(mLblStatus, gbc_LblStatus);
		
		// The logo path comes from the brand configuration in CfgSw.
		final String iconPath2 = CfgSw.getBrand().getBigLogoPath();
		mLblIxnorel = new JLabel("<html><img src=\""+iconPath2+"\" ></html>");
		GridBagConstraints gbc_LblIcon = new GridBagConstraints();
		gbc_LblIcon.insets = new Insets(0, 0, 0, 5);
		gbc_LblIcon.anchor = GridBagConstraints.NORTHWEST;
		gbc_LblIcon.gridx = 0;
		gbc_LblIcon.gridy = 0;
		pnlCommStatus.add(mLblIxnorel, gbc_LblIcon);
		
		mCheckBoxReadLogsOnConnection = new JCheckBox("Read on connection");
		mCheckBoxReadLogsOnConnection.setSelected(CfgSw.isReadLogOnConnection());
		mCheckBoxReadLogsOnConnection.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CfgSw.setReadLogOnConnection(mCheckBoxReadLogsOnConnection.isSelected());
			}
		});
		mBtnLogsEraseAll = new JButton();
		// Shown only in developer or service mode. The service mode button changes this visibility
		// at run time.
		mBtnLogsEraseAll.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
		mBtnLogsEraseAll.setText("Erase all");
		mBtnLogsEraseAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnLogsEraseAllClick();
			}
		});
		
		mBtnLogsExportExcel = new JButton();
		mBtnLogsExportExcel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnLogsExportToExcelActionPerformed(e);
			}
		});
		mBtnLogsExportExcel.setText("Export to excel");
		GridBagConstraints gbc_BtnLogsExportExcel = new GridBagConstraints();
		gbc_BtnLogsExportExcel.insets = new Insets(0, 0, 0, 5);
		gbc_BtnLogsExportExcel.gridx = 3;
		gbc_BtnLogsExportExcel.gridy = 0;
		pnlLogsEnd.add(mBtnLogsExportExcel, gbc_BtnLogsExportExcel);
		GridBagConstraints gbc_BtnLogsEraseAll = new GridBagConstraints();
		gbc_BtnLogsEraseAll.insets = new Insets(0, 0, 0, 5);
		gbc_BtnLogsEraseAll.gridx = 4;
		gbc_BtnLogsEraseAll.gridy = 0;
		pnlLogsEnd.add(mBtnLogsEraseAll, gbc_BtnLogsEraseAll);
		GridBagConstraints gbc_CheckBoxReadLogsOnConnection = new GridBagConstraints();
		gbc_CheckBoxReadLogsOnConnection.fill = GridBagConstraints.HORIZONTAL;
		gbc_CheckBoxReadLogsOnConnection.insets = new Insets(0, 0, 0, 5);
		gbc_CheckBoxReadLogsOnConnection.gridx = 5;
		gbc_CheckBoxReadLogsOnConnection.gridy = 0;
		pnlLogsEnd.add(mCheckBoxReadLogsOnConnection, gbc_CheckBoxReadLogsOnConnection);
		GridBagConstraints gbc_mBtnLogsPrint = new GridBagConstraints();
		gbc_mBtnLogsPrint.fill = java.awt.GridBagConstraints.BOTH;
		gbc_mBtnLogsPrint.gridx = 6;
		gbc_mBtnLogsPrint.gridy = 0;
		pnlLogsEnd.add(mBtnLogsPrint, gbc_mBtnLogsPrint);

		mTabbedPane.addTab("Logs", pnlLogs);
		
		JScrollPane scrollInfo = new JScrollPane();
		scrollInfo.setViewportView(pnlInfo);
		mTabbedPane.addTab("Info", scrollInfo);
		GridBagLayout gbl_pnlInfo = new GridBagLayout();
		gbl_pnlInfo.columnWidths = new int[]{20, 0, 32, 0, 0, 0, 0, 0};
		gbl_pnlInfo.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_pnlInfo.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gbl_pnlInfo.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		pnlInfo.setLayout(gbl_pnlInfo);
		
		JLabel lblFwVersion = new JLabel("FW version:");
		lblFwVersion.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblFwVersion = new GridBagConstraints();
		gbc_lblFwVersion.fill = GridBagConstraints.BOTH;
		gbc_lblFwVersion.insets = new Insets(0, 0, 5, 5);
		gbc_lblFwVersion.gridx = 1;
		gbc_lblFwVersion.gridy = 0;
		pnlInfo.add(lblFwVersion, gbc_lblFwVersion);
		
		// Until a device reports, the label shows dots and the bundled firmware version; developer
		// mode adds that firmware's date and time.
		mLblFwVersion = new JLabel("... (latest available "+Info.getFwNps2400Info().getVersion()+")");
		if (CfgSw.isDevelopperMode()) {
			mLblFwVersion.setText("... (latest available "+Info.getFwNps2400Info().getVersion()+" "+Info.getFwNps2400Info().getDate()+" "+Info.getFwNps2400Info().getTime()+")");
		}
		mLblFwVersion.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblFwVersion = new GridBagConstraints();
		gbc_LblFwVersion.fill = GridBagConstraints.BOTH;
		gbc_LblFwVersion.insets = new Insets(0, 0, 5, 5);
		gbc_LblFwVersion.gridx = 2;
		gbc_LblFwVersion.gridy = 0;
		pnlInfo.add(mLblFwVersion, gbc_LblFwVersion);
		
		mBtnFwUpdate = new JButton("Update");
		mBtnFwUpdate.setEnabled(false);
		mBtnFwUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnInfoUpdateActionPerformed();
			}
		});
		GridBagConstraints gbc_BtnFwUpdate = new GridBagConstraints();
		gbc_BtnFwUpdate.fill = GridBagConstraints.BOTH;
		gbc_BtnFwUpdate.insets = new Insets(0, 0, 5, 5);
		gbc_BtnFwUpdate.gridx = 3;
		gbc_BtnFwUpdate.gridy = 0;
		pnlInfo.add(mBtnFwUpdate, gbc_BtnFwUpdate);
		
		JLabel lblName = new JLabel("Name:");
		lblName.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.fill = GridBagConstraints.BOTH;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 1;
		gbc_lblName.gridy = 1;
		pnlInfo.add(lblName, gbc_lblName);
		
		mLblName = new JLabel("....");
		mLblName.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblName = new GridBagConstraints();
		gbc_LblName.fill = GridBagConstraints.BOTH;
		gbc_LblName.insets = new Insets(0, 0, 5, 5);
		gbc_LblName.gridx = 2;
		gbc_LblName.gridy = 1;
		pnlInfo.add(mLblName, gbc_LblName);
		
		mBtnChangeName = new JButton("Change");
		mBtnChangeName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnChangeNameClick();
			}
		});
		mBtnChangeName.setEnabled(false);
		GridBagConstraints gbc_BtnChangeName = new GridBagConstraints();
		gbc_BtnChangeName.fill = GridBagConstraints.BOTH;
		gbc_BtnChangeName.insets = new Insets(0, 0, 5, 5);
		gbc_BtnChangeName.gridx = 3;
		gbc_BtnChangeName.gridy = 1;
		pnlInfo.add(mBtnChangeName, gbc_BtnChangeName);
		
		mLblInfoStaticSerialNumber = new JLabel("Serial number:");
		// The serial number row is visible in developer or service mode. onRefreshInfo later sets
		// its visibility from developer mode or a non-empty serial instead.
		mLblInfoStaticSerialNumber.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
		mLblInfoStaticSerialNumber.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_LblStaticSerialNumber = new GridBagConstraints();
		gbc_LblStaticSerialNumber.fill = GridBagConstraints.BOTH;
		gbc_LblStaticSerialNumber.insets = new Insets(0, 0, 5, 5);
		gbc_LblStaticSerialNumber.gridx = 1;
		gbc_LblStaticSerialNumber.gridy = 2;
		pnlInfo.add(mLblInfoStaticSerialNumber, gbc_LblStaticSerialNumber);
		
		mLblInfoSerialNumber = new JLabel("....");
		mLblInfoSerialNumber.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
		mLblInfoSerialNumber.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_LblSerialNumber = new GridBagConstraints();
		gbc_LblSerialNumber.fill = GridBagConstraints.BOTH;
		gbc_LblSerialNumber.insets = new Insets(0, 0, 5, 5);
		gbc_LblSerialNumber.gridx = 2;
		gbc_LblSerialNumber.gridy = 2;
		pnlInfo.add(mLblInfoSerialNumber, gbc_LblSerialNumber);
		
		mBtnChangeSerial = new JButton("Change");
		mBtnChangeSerial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnChangeSerialClick();
			}
		});
		mBtnChangeSerial.setEnabled(false);
		mBtnChangeSerial.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
		GridBagConstraints gbc_BtnChangeSerial = new GridBagConstraints();
		gbc_BtnChangeSerial.fill = GridBagConstraints.BOTH;
		gbc_BtnChangeSerial.insets = new Insets(0, 0, 5, 5);
		gbc_BtnChangeSerial.gridx = 3;
		gbc_BtnChangeSerial.gridy = 2;
		pnlInfo.add(mBtnChangeSerial, gbc_BtnChangeSerial);
		
		JLabel lblServiceMode = new JLabel("Service mode:");
		lblServiceMode.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblServiceModeTitle = new GridBagConstraints();
		gbc_lblServiceModeTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblServiceModeTitle.fill = GridBagConstraints.BOTH;
		gbc_lblServiceModeTitle.gridx = 1;
		gbc_lblServiceModeTitle.gridy = 3;
		pnlInfo.add(lblServiceMode, gbc_lblServiceModeTitle);
		
		mLblServiceMode = new JLabel("Disabled");
		if (CfgSw.isServiceMode()) {
			mLblServiceMode.setText("Enabled");
		}
		mLblServiceMode.setFont(new Font("SansSerif", Font.BOLD, 16));
		GridBagConstraints gbc_lblServiceModeValue = new GridBagConstraints();
		gbc_lblServiceModeValue.insets = new Insets(0, 0, 5, 5);
		gbc_lblServiceModeValue.fill = GridBagConstraints.BOTH;
		gbc_lblServiceModeValue.gridx = 2;
		gbc_lblServiceModeValue.gridy = 3;
		pnlInfo.add(mLblServiceMode, gbc_lblServiceModeValue);
		
		mBtnServiceModeEnable = new JButton("Enable");
		if (CfgSw.isServiceMode()) {
			mBtnServiceModeEnable.setText("Disable");
		}
		// Toggles service mode in CfgSw and shows or hides the Erase all, serial number and
		// calibration controls to match, so every branch must keep the same set of controls.
		mBtnServiceModeEnable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Leaving service mode needs no confirmation and hides every control that is only
				// for service mode.
				if (CfgSw.isServiceMode()) {
					mBtnServiceModeEnable.setText("Enable");
					mLblServiceMode.setText("Disabled");
					CfgSw.setServiceMode(false);
					mBtnLogsEraseAll.setVisible(false);
					mLblInfoStaticSerialNumber.setVisible(false);
					mLblInfoSerialNumber.setVisible(false);
					mBtnChangeSerial.setVisible(false);
					mBtnCalibrateU.setVisible(false);
					mBtnCalibrateI.setVisible(false);
				}else {
					// Entering service mode takes a YES on the warning, then the fixed string in
					// the input dialog. The dialog opens with the word password already filled in.
					int result = JOptionPane.showConfirmDialog(ViewNPS2400.this,"Misuse of service mode may cause device malfunctioning\r\nContinue?", "Service mode", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (result != JOptionPane.YES_OPTION) {
						return;
					}
					// A null result means the user cancelled, and service mode stays as it was.
					String password = JOptionPane.showInputDialog(ViewNPS2400.this,"Enter password", "password");
					if (password == null) {
						return;
					}
					// compareTo returns 0 only for an exact, case-sensitive match.
					if (password.compareTo("<SERVICE_PASSWORD>") == 0) {
						CfgSw.setServiceMode(true);
						mBtnLogsEraseAll.setVisible(true);
						mLblInfoStaticSerialNumber.setVisible(true);
						mLblInfoSerialNumber.setVisible(true);
						mBtnChangeSerial.setVisible(true);
						mBtnCalibrateU.setVisible(true);
						mBtnCalibrateI.setVisible(true);
						mBtnServiceModeEnable.setText("Disable");
						ViewNPS2400.this.mLblServiceMode.setText("Enabled");
					} else {
						// A wrong entry also forces service mode off and hides the same controls
						// before the warning appears.
						ViewNPS2400.this.mLblServiceMode.setText("Disabled");
						CfgSw.setServiceMode(false);
						ViewNPS2400.this.mBtnLogsEraseAll.setVisible(false);
						ViewNPS2400.this.mLblInfoStaticSerialNumber.setVisible(false);
						ViewNPS2400.this.mLblInfoSerialNumber.setVisible(false);
						ViewNPS2400.this.mBtnChangeSerial.setVisible(false);
						ViewNPS2400.this.mBtnCalibrateU.setVisible(false);
						ViewNPS2400.this.mBtnCalibrateI.setVisible(false);
						JOptionPane.showMessageDialog(ViewNPS2400.this,"Wrong password","Warning",JOptionPane.WARNING_MESSAGE);
					}					
				}				
				
			}
		});
		GridBagConstraints gbc_BtnServiceModeEnable = new GridBagConstraints();
		gbc_BtnServiceModeEnable.insets = new Insets(0, 0, 5, 5);
		gbc_BtnServiceModeEnable.fill = GridBagConstraints.BOTH;
		gbc_BtnServiceModeEnable.gridx = 3;
		gbc_BtnServiceModeEnable.gridy = 3;
		pnlInfo.add(mBtnServiceModeEnable, gbc_BtnServiceModeEnable);
		
		mBtnCalibrateU = new JButton("Calibrate U");
		mBtnCalibrateU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Two-point voltage calibration. The handler drives two raw setpoints, has the
				// user type the voltage measured at each, and reads back the device's averaged
				// readings. From these it derives slope and offset for both the reading scale and
				// the setpoint scale.
				double u1,u2;
				/*Drive U at the minimum setting and read the measured voltage.*/
				int setU1 = 512;
				// setU1, setU2 and setI are raw values passed to onSetDigitalSetpoints. Only their
				// difference, setU2 - setU1 = 2816, enters the setpoint slope.
				int setU2 = 3328;
				int setI = 2730;
				// Every early exit below shows a message and calls onCalibrationEnable(false)
				// before returning. The success path ends with the same call.
				if (!mListenerCtrl.onCalibrationEnable(true)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				if (!mListenerCtrl.onSetDigitalSetpoints(setU1,setI)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				// A cancelled dialog returns null, and parseDouble(null) throws, so cancelling
				// lands in the Not a number branch and aborts.
				try {
					String strU1 = JOptionPane.showInputDialog(ViewNPS2400.this, "", "Enter voltage measured on output connector", JOptionPane.QUESTION_MESSAGE);
					u1 = Double.parseDouble(strU1);
				}catch(Exception e) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Not a number", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				// Read after the user has answered, so the device has held the setpoint for as
				// long as the dialog stayed open.
				ModelDigitalMeasurements meas1 = mListenerCtrl.onGetDigitalMeasurements();
				if (meas1 == null) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				
				/*Drive U at the maximum setting and read the measured voltage.*/
				if (!mListenerCtrl.onSetDigitalSetpoints(setU2,setI)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				try {
					String strU2 = JOptionPane.showInputDialog(ViewNPS2400.this, "", "Enter voltage measured on output connector", JOptionPane.QUESTION_MESSAGE);
					u2 = Double.parseDouble(strU2);
				}catch(Exception e) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Not a number", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				ModelDigitalMeasurements meas2 = mListenerCtrl.onGetDigitalMeasurements();
				if (meas2 == null) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				/*
				dU = u2 - u1
				dReading = Reading2-Reading1
				ReadingSlope = dU / dReading
				ReadingOffset = u2 - ReadingSlope*Reading2
				SetSlope = dU / dSet
				SetOffset = u2 - SetSlope*Set2*/
				double uDelta = u2 - u1;
				// Worked example: u1 = 12.0 and u2 = 48.0 with readings 1000 and 4000 give uDelta
				// 36 and readSlope 36/3000 = 0.012. Then readOffset = 48 - 0.012*4000 = 0,
				// setSlope = 36/2816 ≈ 0.012784 and setOffset = 48 - 0.012784*3328 ≈ 5.455.
				double readSlope = uDelta / (meas2.getVoutAverage()-meas1.getVoutAverage());
				double readOffset = u2 - (readSlope*meas2.getVoutAverage());
				double setSlope = uDelta / (setU2-setU1);
				double setOffset = u2 - setSlope*setU2;
				String strOut = "";
				String lineSeparator = "\r\n";
				strOut += "readSlope:  "+ (float)readSlope+lineSeparator;
				strOut += "readOffset: "+ (float)readOffset+lineSeparator;
				strOut += "setSlope:   "+ (float)setSlope+lineSeparator;
				strOut += "setOffset:  "+ (float)setOffset+lineSeparator;
				// The values are logged, then written as floats in this order: slots 2 and 3 for
				// the reading, slots 6 and 7 for the setpoint. A failure stops before the
				// remaining slots are written.
				System.out.println(strOut);
				
				/*Program the EEPROM with the values*/
				if (!mListenerCtrl.onSetEepromCalibration(2, (float)readSlope)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				if (!mListenerCtrl.onSetEepromCalibration(3, (float)readOffset)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				if (!mListenerCtrl.onSetEepromCalibration(6, (float)setSlope)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				if (!mListenerCtrl.onSetEepromCalibration(7, (float)setOffset)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);

					return;
				}
				// Turning calibration off is the last step, and its failure is reported like the
				// others.
				if (!mListenerCtrl.onCalibrationEnable(false)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				
			}
		});	
		mBtnCalibrateU.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
		GridBagConstraints gbc_BtnCalibrateU = new GridBagConstraints();
		gbc_BtnCalibrateU.insets = new Insets(0, 0, 5, 5);
		gbc_BtnCalibrateU.gridx = 4;
		gbc_BtnCalibrateU.gridy = 3;
		pnlInfo.add(mBtnCalibrateU, gbc_BtnCalibrateU);
		
		mBtnCalibrateI = new JButton("Calibrate I");
		mBtnCalibrateI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// One-point current calibration. The no-load current is taken as 0 A, and the
				// user's meter gives a second point with a load applied. Only the reading slope
				// and offset are derived; no setpoint calibration is written.
				double i1,i2;
				// setU and setI are raw setpoints, and the same pair is sent before both readings.
				int setU = 2048;
				int setI = 2730;
				if (!mListenerCtrl.onCalibrationEnable(true)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				if (!mListenerCtrl.onSetDigitalSetpoints(setU,setI)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				/*     Ask the user to remove any loads from the output*/
				try {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Remove any load form the output. Click OK to continue.");
					// The no-load point is fixed at 0 A; the surrounding try only wraps the
					// message dialog.
					i1 = 0;
				}catch(Exception e) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Not a number", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				// This reading is taken after the user confirms that the output has no load.
				ModelDigitalMeasurements meas1 = mListenerCtrl.onGetDigitalMeasurements();
				if (meas1 == null) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				/*     Read the current with a load applied*/
				if (!mListenerCtrl.onSetDigitalSetpoints(setU,setI)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				// Cancelling the input dialog makes parseDouble(null) throw, which aborts the same
				// way as a bad number.
				try {
					String strI2 = JOptionPane.showInputDialog(ViewNPS2400.this, "", "Apply a load to the output. Enter the current measured on the output", JOptionPane.QUESTION_MESSAGE);
					i2 = Double.parseDouble(strI2);
				}catch(Exception e) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Not a number", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				ModelDigitalMeasurements meas2 = mListenerCtrl.onGetDigitalMeasurements();
				if (meas2 == null) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				/*
				dI = i2 - i1
				dReading = Reading2-Reading1
				ReadingSlope = dI / dReading
				ReadingOffset = i2 - ReadingSlope*Reading2*/
				double iDelta = i2 - i1;
				// Worked example: a reading of 20 with no load and 2020 at a measured 50 A give
				// readSlope = 50/2000 = 0.025 and readOffset = 50 - 0.025*2020 = -0.5.
				double readSlope = iDelta / (meas2.getIoutAverage()-meas1.getIoutAverage());
				double readOffset = i2 - (readSlope*meas2.getIoutAverage());
				String strOut = "";
				String lineSeparator = "\r\n";
				strOut += "readSlope:  "+ (float)readSlope+lineSeparator;
				strOut += "readOffset: "+ (float)readOffset+lineSeparator;
				System.out.println(strOut);
				/*Program EEPROM with the values*/
				if (!mListenerCtrl.onSetEepromCalibration(0, (float)readSlope)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				// The slope goes to slot 0 and the offset to slot 1, then calibration mode is
				// turned off.
				if (!mListenerCtrl.onSetEepromCalibration(1, (float)readOffset)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}
				if (!mListenerCtrl.onCalibrationEnable(false)) {
					JOptionPane.showMessageDialog(ViewNPS2400.this, "Comm error", "", JOptionPane.WARNING_MESSAGE);
					mListenerCtrl.onCalibrationEnable(false);
					return;
				}				
			}
		});
		mBtnCalibrateI.setVisible(CfgSw.isDevelopperMode() || CfgSw.isServiceMode());
		GridBagConstraints gbc_BtnCalibrateI = new GridBagConstraints();
		gbc_BtnCalibrateI.insets = new Insets(0, 0, 5, 5);
		gbc_BtnCalibrateI.gridx = 5;
		gbc_BtnCalibrateI.gridy = 3;
		pnlInfo.add(mBtnCalibrateI, gbc_BtnCalibrateI);
		
		JLabel lblSetU = new JLabel("Set U");
		lblSetU.setFont(new Font("SansSerif", Font.ITALIC, 16));
		lblSetU.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_lblSetU = new GridBagConstraints();
		gbc_lblSetU.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblSetU.insets = new Insets(0, 0, 5, 5);
		gbc_lblSetU.gridx = 1;
		gbc_lblSetU.gridy = 4;
		pnlInfo.add(lblSetU, gbc_lblSetU);
		
		final JSpinner spinnerSetU = new JSpinner();
		
		// Volts from 0 to 200 in 0.01 steps, sent as a float through onSetOutputVoltage. The
		// onSetOutputVoltage callback of this view only prints what it receives.
		spinnerSetU.setModel(new SpinnerNumberModel(0., 0., 200.,0.01));
		spinnerSetU.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_spinnerSetU = new GridBagConstraints();
		gbc_spinnerSetU.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinnerSetU.insets = new Insets(0, 0, 5, 5);
		gbc_spinnerSetU.gridx = 2;
		gbc_spinnerSetU.gridy = 4;
		pnlInfo.add(spinnerSetU, gbc_spinnerSetU);
		
		JButton btnSetU = new JButton("Set U");
		btnSetU.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mListenerCtrl.onSetOutputVoltage(((Number)spinnerSetU.getValue()).floatValue());				
			}
		});
		btnSetU.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_btnSetU = new GridBagConstraints();
		gbc_btnSetU.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSetU.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetU.gridx = 3;
		gbc_btnSetU.gridy = 4;
		pnlInfo.add(btnSetU, gbc_btnSetU);
		
		JLabel lblSetI = new JLabel("Set I");
		lblSetI.setFont(new Font("SansSerif", Font.ITALIC, 16));
		lblSetI.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_lblSetI = new GridBagConstraints();
		gbc_lblSetI.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblSetI.insets = new Insets(0, 0, 5, 5);
		gbc_lblSetI.gridx = 1;
		gbc_lblSetI.gridy = 5;
		pnlInfo.add(lblSetI, gbc_lblSetI);
		
		final JSpinner spinnerSetI = new JSpinner();
		
		// Amps from 0 to 150 in 0.1 steps, sent as a float through onSetOutputCurrent.
		spinnerSetI.setModel(new SpinnerNumberModel(0., 0., 150.,0.1));
		spinnerSetI.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_spinnerSetI = new GridBagConstraints();
		gbc_spinnerSetI.fill = GridBagConstraints.HORIZONTAL;
		gbc_spinnerSetI.insets = new Insets(0, 0, 5, 5);
		gbc_spinnerSetI.gridx = 2;
		gbc_spinnerSetI.gridy = 5;
		pnlInfo.add(spinnerSetI, gbc_spinnerSetI);
		
		JButton btnSetI = new JButton("Set I");
		btnSetI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mListenerCtrl.onSetOutputCurrent(((Number)spinnerSetI.getValue()).floatValue());				
			}
		});
		btnSetI.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_btnSetI = new GridBagConstraints();
		gbc_btnSetI.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSetI.insets = new Insets(0, 0, 5, 5);
		gbc_btnSetI.gridx = 3;
		gbc_btnSetI.gridy = 5;
		pnlInfo.add(btnSetI, gbc_btnSetI);
		
		JLabel lblGetMeas = new JLabel("Get measurements");
		lblGetMeas.setFont(new Font("SansSerif", Font.ITALIC, 16));
		lblGetMeas.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_lblGetMeas = new GridBagConstraints();
		gbc_lblGetMeas.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblGetMeas.insets = new Insets(0, 0, 5, 5);
		gbc_lblGetMeas.gridx = 1;
		gbc_lblGetMeas.gridy = 6;
		pnlInfo.add(lblGetMeas, gbc_lblGetMeas);
		
		mLblViewGetMeas = new JLabel("");

		mLblViewGetMeas.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_lblViewGetMEas = new GridBagConstraints();
		gbc_lblViewGetMEas.insets = new Insets(0, 0, 5, 5);
		gbc_lblViewGetMEas.gridx = 2;
		gbc_lblViewGetMEas.gridy = 6;
		pnlInfo.add(mLblViewGetMeas, gbc_lblViewGetMEas);
		
		JButton btnGetMeas = new JButton("Get measurements");
		btnGetMeas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The result arrives through onGetMeasurements(ModelGetMeasurements), which writes
				// it into mLblViewGetMeas.
				mListenerCtrl.onGetMeasurements();				
			}
		});
		btnGetMeas.setVisible(CfgSw.isDevelopperMode() || mIsEnableSetCommands);
		GridBagConstraints gbc_btnGetMeas = new GridBagConstraints();
		gbc_btnGetMeas.insets = new Insets(0, 0, 5, 5);
		gbc_btnGetMeas.gridx = 3;
		gbc_btnGetMeas.gridy = 6;
		pnlInfo.add(btnGetMeas, gbc_btnGetMeas);
		
		JLabel lblEraseCounters = new JLabel("Erase counters");
		lblEraseCounters.setFont(new Font("SansSerif", Font.ITALIC, 16));
		// Erasing the counters is offered only in developer mode, not in service mode.
		lblEraseCounters.setVisible(CfgSw.isDevelopperMode());
		GridBagConstraints gbc_lblEraseCounters = new GridBagConstraints();
		gbc_lblEraseCounters.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblEraseCounters.insets = new Insets(0, 0, 5, 5);
		gbc_lblEraseCounters.gridx = 1;
		gbc_lblEraseCounters.gridy = 7;
		pnlInfo.add(lblEraseCounters, gbc_lblEraseCounters);
		
		JButton btnEraseCounters = new JButton("Erase");
		btnEraseCounters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnEraseCountersClick();
			}
		});
		btnEraseCounters.setVisible(CfgSw.isDevelopperMode());
		GridBagConstraints gbc_btnEraseCounters = new GridBagConstraints();
		gbc_btnEraseCounters.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnEraseCounters.insets = new Insets(0, 0, 5, 5);
		gbc_btnEraseCounters.gridx = 3;
		gbc_btnEraseCounters.gridy = 7;
		pnlInfo.add(btnEraseCounters, gbc_btnEraseCounters);
		
		// The developer tools panel is always built, but it becomes a tab only when CfgSw enables
		// developer tools.
		JPanel pnlDevTools = new JPanel();
		GridBagLayout gbl_pnlDevTools = new GridBagLayout();
		gbl_pnlDevTools.columnWidths = new int[]{0, 74, 0};
		gbl_pnlDevTools.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_pnlDevTools.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlDevTools.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		pnlDevTools.setLayout(gbl_pnlDevTools);
		JButton btnReadData = new JButton("Read data");
		btnReadData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnReadDataClick();
			}
		});
		GridBagConstraints gbc_btnReadData = new GridBagConstraints();
		gbc_btnReadData.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnReadData.gridx = 0;
		gbc_btnReadData.gridy = 0;
		pnlDevTools.add(btnReadData, gbc_btnReadData);
		JButton btnSetVoltage1 = new JButton("Set voltage");
		btnSetVoltage1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends the spinner's integer value. The second Set voltage row below does the
				// same with its own spinner.
				mListenerCtrl.onSetVoltage(((Number)mSpinneSetVoltage1.getValue()).intValue());
			}
		});
		
		JButton btnReadSettings = new JButton("Read settings");
		btnReadSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Requests the EEPROM settings with argument -1, as the Read data button does for
				// device data.
				mListenerCtrl.onGetEepromSettings(-1);				
			}
		});
		GridBagConstraints gbc_btnReadSettings = new GridBagConstraints();
		gbc_btnReadSettings.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnReadSettings.gridx = 0;
		gbc_btnReadSettings.gridy = 1;
		pnlDevTools.add(btnReadSettings, gbc_btnReadSettings);
		
		JButton btnReadWriteCounters = new JButton("Read EEPROM write counters");
		btnReadWriteCounters.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mListenerCtrl.onGetEepromWriteCounter();				
			}
		});
		GridBagConstraints gbc_btnReadWriteCounters = new GridBagConstraints();
		gbc_btnReadWriteCounters.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnReadWriteCounters.gridx = 0;
		gbc_btnReadWriteCounters.gridy = 2;
		pnlDevTools.add(btnReadWriteCounters, gbc_btnReadWriteCounters);
		
		JButton btnReadDigitalValues = new JButton("Read digital measurements");
		btnReadDigitalValues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Prints the string form of the measurements to standard output, or null when the
				// controller returns none.
				System.out.println("Got measurements:\r\n"+mListenerCtrl.onGetDigitalMeasurements());
			}
		});
		GridBagConstraints gbc_btnReadDigitalValues = new GridBagConstraints();
		gbc_btnReadDigitalValues.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnReadDigitalValues.gridx = 0;
		gbc_btnReadDigitalValues.gridy = 3;
		pnlDevTools.add(btnReadDigitalValues, gbc_btnReadDigitalValues);
		
		JButton btnEraseEeepromBank = new JButton("Erase EEPROM bank");
		btnEraseEeepromBank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The erase button passes true and the write button below passes false, each with
				// its own bank number.
				mListenerCtrl.onEepromWriteEraseBank(true,((Number)mSpinnerEraseEepromBank.getValue()).intValue());
			}
		});
		GridBagConstraints gbc_btnEraseEeepromBank = new GridBagConstraints();
		gbc_btnEraseEeepromBank.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnEraseEeepromBank.gridx = 0;
		gbc_btnEraseEeepromBank.gridy = 4;
		pnlDevTools.add(btnEraseEeepromBank, gbc_btnEraseEeepromBank);
		
		mSpinnerEraseEepromBank = new JSpinner();
		mSpinnerEraseEepromBank.setModel(new SpinnerNumberModel(0, 0, 7, 1));
		
		GridBagConstraints gbc_SpinnerEraseEepromBank = new GridBagConstraints();
		gbc_SpinnerEraseEepromBank.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerEraseEepromBank.gridx = 1;
		gbc_SpinnerEraseEepromBank.gridy = 4;
		pnlDevTools.add(mSpinnerEraseEepromBank, gbc_SpinnerEraseEepromBank);
		
		JButton btnWriteEerpomBank = new JButton("Write EEPROM bank");
		btnWriteEerpomBank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mListenerCtrl.onEepromWriteEraseBank(false,((Number)mSpinnerWriteEepromBank.getValue()).intValue());
			}
		});
		GridBagConstraints gbc_btnWriteEerpomBank = new GridBagConstraints();
		gbc_btnWriteEerpomBank.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnWriteEerpomBank.gridx = 0;
		gbc_btnWriteEerpomBank.gridy = 5;
		pnlDevTools.add(btnWriteEerpomBank, gbc_btnWriteEerpomBank);
		
		mSpinnerWriteEepromBank = new JSpinner();
		mSpinnerWriteEepromBank.setModel(new SpinnerNumberModel(0, 0, 7, 1));

		GridBagConstraints gbc_SpinnerWriteEepromBank = new GridBagConstraints();
		gbc_SpinnerWriteEepromBank.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinnerWriteEepromBank.gridx = 1;
		gbc_SpinnerWriteEepromBank.gridy = 5;
		pnlDevTools.add(mSpinnerWriteEepromBank, gbc_SpinnerWriteEepromBank);
		
		GridBagConstraints gbc_btnSetVoltage1 = new GridBagConstraints();
		gbc_btnSetVoltage1.fill = GridBagConstraints.HORIZONTAL;
		gbc_btnSetVoltage1.anchor = GridBagConstraints.NORTH;
		gbc_btnSetVoltage1.gridx = 0;
		gbc_btnSetVoltage1.gridy = 6;
		pnlDevTools.add(btnSetVoltage1, gbc_btnSetVoltage1);
		
		mSpinneSetVoltage1 = new JSpinner();
		mSpinneSetVoltage1.setModel(new SpinnerNumberModel(160, 0, 200, 1));
		GridBagConstraints gbc_SpinneSetVoltage1 = new GridBagConstraints();
		gbc_SpinneSetVoltage1.fill = GridBagConstraints.HORIZONTAL;
		gbc_SpinneSetVoltage1.gridx = 1;
		gbc_SpinneSetVoltage1.gridy = 6;
		pnlDevTools.add(mSpinneSetVoltage1, gbc_SpinneSetVoltage1);
		// The second Set voltage row exists only when developer tools are enabled, so
		// mSpinneSetVoltage2 stays null otherwise.
		if (CfgSw.isEnableDevelopperTools()) {
			mTabbedPane.addTab("Developper tools", null, pnlDevTools, null);
			
			JButton btnSetVoltage2 = new JButton("Set voltage");
			btnSetVoltage2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					mListenerCtrl.onSetVoltage(((Number)mSpinneSetVoltage2.getValue()).intValue());
				}
			});
			GridBagConstraints gbc_btnSetVoltage2 = new GridBagConstraints();
			gbc_btnSetVoltage2.fill = GridBagConstraints.HORIZONTAL;
			gbc_btnSetVoltage2.gridx = 0;
			gbc_btnSetVoltage2.gridy = 7;
			pnlDevTools.add(btnSetVoltage2, gbc_btnSetVoltage2);
			
			mSpinneSetVoltage2 = new JSpinner();
			mSpinneSetVoltage2.setModel(new SpinnerNumberModel(120, 0, 200, 1));
			GridBagConstraints gbc_SpinneSetVoltage2 = new GridBagConstraints();
			gbc_SpinneSetVoltage2.fill = GridBagConstraints.HORIZONTAL;
			gbc_SpinneSetVoltage2.gridx = 1;
			gbc_SpinneSetVoltage2.gridy = 7;
			pnlDevTools.add(mSpinneSetVoltage2, gbc_SpinneSetVoltage2);
		}
		
		getContentPane().add(mTabbedPane, java.awt.BorderLayout.CENTER);
		
		// Sizes the frame from the preferred sizes once every tab is in place.
		pack();
	}

	/**
	 * Enables the battery fields from the current text of the mode and chemistry combos. Outside
	 * BATTERY CHARGER mode all five fields are disabled. In that mode chemistry, capacity and
	 * charge mode are enabled, nominal voltage only for LEAD ACID or LITHIUM LiFePO4, and charge
	 * voltage only for NICKEL. Example: BATTERY CHARGER with NICKEL enables charge voltage and
	 * disables nominal voltage.
	 */
	private void enableDisableBatteryFields() {
		// compareToIgnoreCase against the item text ties this method to the combo labels, not
		// their indexes.
		boolean isBatCh=((String)mComboBoxOperationMode.getSelectedItem()).compareToIgnoreCase("BATTERY CHARGER")==0;
		boolean isLeadAcid=((String)mComboBoxBatteryChemistry.getSelectedItem()).compareToIgnoreCase("LEAD ACID")==0;
		boolean isNickel=((String)mComboBoxBatteryChemistry.getSelectedItem()).compareToIgnoreCase("NICKEL")==0;
		boolean isLithium_LiFePO4=((String)mComboBoxBatteryChemistry.getSelectedItem()).compareToIgnoreCase("LITHIUM LiFePO4")==0;

		mComboBoxBatteryChemistry.setEnabled(isBatCh);
		mComboBoxBatteryNomVoltage.setEnabled((isBatCh && isLeadAcid) || (isBatCh && isLithium_LiFePO4));
		mSpinnerBatteryChargeVoltage.setEnabled(isBatCh && isNickel);
		mSpinnerBatteryCapacity.setEnabled(isBatCh);
		mComboBoxBatteryChargeMode.setEnabled(isBatCh);
	}

	/**
	 * Builds the Date and Time box placed at the foot of the settings grid and starts a repeating
	 * timer that keeps its device-time label current.
	 */
	private JPanel getPnlDateAndTime(){
		JPanel pnlDateAndTime = new JPanel();
		pnlDateAndTime.setFont(new Font("SansSerif", Font.PLAIN, 16));
		GridBagLayout gbl_pnlDateAndTime = new GridBagLayout();
		gbl_pnlDateAndTime.columnWidths = new int[]{160, 0, 0, 0};
		gbl_pnlDateAndTime.rowHeights = new int[]{0, 0, 0};
		gbl_pnlDateAndTime.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_pnlDateAndTime.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		pnlDateAndTime.setLayout(gbl_pnlDateAndTime);

		JLabel lblDeviceDateAndTime = new JLabel("Device date and Time:");
		lblDeviceDateAndTime.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblDeviceDateAndTime = new GridBagConstraints();
		gbc_lblDeviceDateAndTime.fill = GridBagConstraints.VERTICAL;
		gbc_lblDeviceDateAndTime.anchor = GridBagConstraints.WEST;
		gbc_lblDeviceDateAndTime.insets = new Insets(0, 0, 0, 5);
		gbc_lblDeviceDateAndTime.gridx = 0;
		gbc_lblDeviceDateAndTime.gridy = 0;
		pnlDateAndTime.add(lblDeviceDateAndTime, gbc_lblDeviceDateAndTime);

		mLblCurrentDeviceDateAndTime = new JLabel("");
		GridBagConstraints gbc_LblCurrentDeviceDateAndTime = new GridBagConstraints();
		gbc_LblCurrentDeviceDateAndTime.fill = GridBagConstraints.BOTH;
		gbc_LblCurrentDeviceDateAndTime.insets = new Insets(0, 0, 0, 5);
		gbc_LblCurrentDeviceDateAndTime.gridx = 1;
		gbc_LblCurrentDeviceDateAndTime.gridy = 0;
		pnlDateAndTime.add(mLblCurrentDeviceDateAndTime, gbc_LblCurrentDeviceDateAndTime);

		mBtnSyncDeviceRtcWithPc = new JButton("Sync with PC");
		GridBagConstraints gbc_BtnSyncDeviceRtcWithPc = new GridBagConstraints();
		gbc_BtnSyncDeviceRtcWithPc.fill = GridBagConstraints.BOTH;
		gbc_BtnSyncDeviceRtcWithPc.insets = new Insets(0, 0, 0, 0);
		gbc_BtnSyncDeviceRtcWithPc.gridx = 2;
		gbc_BtnSyncDeviceRtcWithPc.gridy = 0;
		pnlDateAndTime.add(mBtnSyncDeviceRtcWithPc, gbc_BtnSyncDeviceRtcWithPc);
		mBtnSyncDeviceRtcWithPc.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnSyncRtcWithPcClick();
			}
		});

		JLabel lblAdjustDateAndTime = new JLabel("Adjust date and time:");
		lblAdjustDateAndTime.setFont(new Font("SansSerif", Font.ITALIC, 16));
		GridBagConstraints gbc_lblAdjustDateAndTime = new GridBagConstraints();
		gbc_lblAdjustDateAndTime.fill = GridBagConstraints.VERTICAL;
		gbc_lblAdjustDateAndTime.anchor = GridBagConstraints.WEST;
		gbc_lblAdjustDateAndTime.insets = new Insets(0, 0, 0, 5);
		gbc_lblAdjustDateAndTime.gridx = 0;
		gbc_lblAdjustDateAndTime.gridy = 1;
		pnlDateAndTime.add(lblAdjustDateAndTime, gbc_lblAdjustDateAndTime);

		mSpinnerDate = new JSpinner();
		GridBagConstraints gbc_SpinnerDate = new GridBagConstraints();
		gbc_SpinnerDate.fill = GridBagConstraints.BOTH;
		gbc_SpinnerDate.insets = new Insets(0, 0, 0, 5);
		gbc_SpinnerDate.gridx = 1;
		gbc_SpinnerDate.gridy = 1;
		pnlDateAndTime.add(mSpinnerDate, gbc_SpinnerDate);
		mSpinnerDate.setModel(new SpinnerDateModel());
		// Time is edited first as hours, minutes and seconds, then as day/month/year.
		mSpinnerDate.setEditor(new JSpinner.DateEditor(mSpinnerDate, "HH'h':mm'm':ss's' - dd/MM/yyyy"));

		mBtnWriteRtcToDevice = new JButton("Write time to device");
		GridBagConstraints gbc_BtnWriteRtcToDevice = new GridBagConstraints();
		gbc_BtnWriteRtcToDevice.fill = GridBagConstraints.BOTH;
		gbc_BtnWriteRtcToDevice.gridx = 2;
		gbc_BtnWriteRtcToDevice.gridy = 1;
		pnlDateAndTime.add(mBtnWriteRtcToDevice, gbc_BtnWriteRtcToDevice);
		mBtnWriteRtcToDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBtnWriteRtcToDeviceCLick();
			}
		});

		//init timer
		new Timer(100, new ActionListener() {
			// Runs on the event thread every 100 ms and is never stopped here. The device clock is
			// received only now and then, so the display adds the time passed since then. Example:
			// a counter of 5000 received 2350 ms ago gives 5000 + 2350/1000 = 5002, because the
			// long division drops the fraction.
			@Override
			public void actionPerformed(ActionEvent e) {
				if(mDisplayTime) {
					Rtc rtc = new Rtc(mRtc.getRtcCounter() + ((System.currentTimeMillis() - mRtcTimeMillis) / 1000));
					mLblCurrentDeviceDateAndTime.setText(rtc.toString(0));
				}else {
					mLblCurrentDeviceDateAndTime.setText("...");
				}
			}}
		).start();

		return pnlDateAndTime;
	}

	/**
	 * Writes the spinner's date to the device clock. It does not touch mRtc, which changes only
	 * when onSetRtc or onDeviceVersionReceived deliver a clock.
	 */
	private void onBtnWriteRtcToDeviceCLick() {
		Rtc rtc=new Rtc();
		rtc.setDate(((SpinnerDateModel)mSpinnerDate.getModel()).getDate());
		mListenerCtrl.onWriteRtc(rtc);
	}

	/**
	 * Sends the PC's local time as read when the button is pressed.
	 */
	private void onBtnSyncRtcWithPcClick() {
		Calendar cal=new GregorianCalendar();
		Rtc rtc=new Rtc();
		rtc.setDate(cal.getTime());
		mListenerCtrl.onWriteRtc(rtc);
	}

	/**
	 * Only asks the controller; the values come back through onRefreshSettings.
	 */
	private void onBtnReadSettingsFromDeviceActionClick() {
		mListenerCtrl.onLoadSettingsFromDevice();
	}

	/**
	 * Sends the settings as they appear on screen, built by getModelSettings.
	 */
	private void onBtnSettingsWriteToDeviceActionPerformed(java.awt.event.ActionEvent evt) {
		mListenerCtrl.onWriteSettingsToDevice(getModelSettings());
	}

	private void onBtnSettingsReadFromFileActionPerformed(java.awt.event.ActionEvent evt) {
		// The save dialog uses the same FILE_PATH_SETTINGS key, so both open in the last settings
		// folder. A null file means the chooser was cancelled.
		final File file = FileChooser.openFile(ViewNPS2400.this, mPrefs, "FILE_PATH_SETTINGS", "XML file", "xml");
		if (file == null)
			return;
		mListenerCtrl.onLoadSettingsFromFile(file);
	}

	private void onBtnSettingsWriteToFileActionPerformed(java.awt.event.ActionEvent evt) {
		final File file = FileChooser.saveFile(ViewNPS2400.this, mPrefs, "FILE_PATH_SETTINGS", "XML file", "xml");
		if (file == null)
			return;
		mListenerCtrl.onSaveSettingsToFile(file, getModelSettings());
	}

	private void onBtnLogsReadFromDeviceActionClick() {
		// The three log file buttons are disabled only when onGetLogs accepts the request, and
		// onGetLogsCompleted enables them again. A false return changes nothing.
		if (mListenerCtrl.onGetLogs()) {
			mBtnLogsReadFromDevice.setEnabled(false);
			mBtnLogsReadFromFile.setEnabled(false);
			mBtnLogsWriteToFile.setEnabled(false);
		}
	}

	private void onBtnLogsReadFromFileActionPerformed(java.awt.event.ActionEvent evt) {
		// The write and Excel export dialogs use the same FILE_PATH_LOGS key, so all three share
		// one remembered folder.
		final File file = FileChooser.openFile(ViewNPS2400.this, mPrefs, "FILE_PATH_LOGS", "XML file", "xml");
		if (file == null)
			return;
		mListenerCtrl.onLoadLogsFromFile(file);
	}

	private void onBtnLogsWriteToFileActionPerformed(java.awt.event.ActionEvent evt) {
		final File file = FileChooser.saveFile(ViewNPS2400.this, mPrefs, "FILE_PATH_LOGS", "XML file", "xml");
		if (file == null)
			return;
		mListenerCtrl.onSaveLogsToFile(file);
	}

	private void onBtnLogsExportToExcelActionPerformed(java.awt.event.ActionEvent evt) {
		// Same folder key as the XML log files, but with the xls extension filter.
		final File file = FileChooser.saveFile(ViewNPS2400.this, mPrefs, "FILE_PATH_LOGS", "Excel file", "xls");

		if(file==null)
			return;
		mListenerCtrl.onExportLogsToExcel(file);
	}

	/**
	 * The button is visible only in developer or service mode; this handler passes the request
	 * straight on.
	 */
	private void onBtnLogsEraseAllClick() {
		mListenerCtrl.onEraseAllLogs();
	}

	private void onBtnEraseCountersClick() {
		mListenerCtrl.onEraseCounters();
	}

	/**
	 * Asks for confirmation, chooses the firmware stream and hands it to updateDevice. Any No or
	 * cancel returns before the device is touched. onUpgradeError calls this method again when the
	 * user chooses to retry.
	 */
	private void onBtnInfoUpdateActionPerformed() {
		InputStream inputStream;
		int result = JOptionPane.showConfirmDialog(ViewNPS2400.this,
				"Write new firmware to the device?",
				"", JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION)
			return;

		// The bundled firmware is sent, except in developer mode, where a chosen HEX file is
		// sent instead and cancelling the chooser aborts the whole update.
		if (CfgSw.isDevelopperMode()) {
			// In developer mode a HEX file chosen by the user replaces the bundled firmware.
			// Cancelling the chooser, or a file that cannot be opened, aborts the update.
			final File file = FileChooser.openFile(ViewNPS2400.this, mPrefs, "FILE_PATH_UPDATE", "HEX file", "hex");
			if (file == null)
				return;
			try {
				inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}else {
			inputStream = Info.getFwNps2400InputStream();
			// With no device version known, the version check is skipped. Here and in
			// onDeviceVersionReceived the dialogs read a.isNewer(b) as b being newer than a, so
			// this asks before replacing firmware that is newer than the bundled one.
			if (mDeviceFwVersion != null) {
				if (Info.getFwNps2400Info().getVersion().isNewer(mDeviceFwVersion)) {
					result = JOptionPane.showConfirmDialog(ViewNPS2400.this,
							"The device firmware is newer then the latest available by ACME. Continue?",
							"", JOptionPane.YES_NO_OPTION);
					if (result != JOptionPane.YES_OPTION)
						return;
				}
			}
		}
		// Both branches reach this point with an open stream.
		updateDevice(inputStream);
	}

	/**
	 * Puts the window into update state and starts the transfer. The bootstrap flag is set first,
	 * so enableDisableButtons keeps Update off until onUpgradeCompleted or onUpgradeError clears
	 * it.
	 */
	private void updateDevice(InputStream inputStream) {
		mIsBootstrapLoader = true;
		mBtnFwUpdate.setEnabled(false);
		mBtnChangeName.setEnabled(false);
		mBtnChangeSerial.setEnabled(false);
		// Disabling the tabbed pane stops tab switching during the transfer.
		mTabbedPane.setEnabled(false);
		// Progress callbacks go through invokeLater, so they run on the event thread only after
		// this method returns, and by then mProgressBar exists.
		mListenerCtrl.onDeviceUpdgrade(inputStream);

		mInfoDialog = new JDialog(ViewNPS2400.this, "Firmware download in progress");
		mProgressBar = new JProgressBar(0, 100);
		mInfoDialog.setContentPane(mProgressBar);

		// The dialog is not modal, and the user cannot close it; the completion and error
		// callbacks hide it.
		mInfoDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		mInfoDialog.setMinimumSize(new Dimension(500, 50));
		mInfoDialog.pack();
		mInfoDialog.setLocationRelativeTo(ViewNPS2400.this);
		mInfoDialog.setVisible(true);
	}

	/**
	 * The input dialog opens with the current name, and null means cancel. The label stays blank
	 * until onSetName or onRefreshInfo writes a name again.
	 */
	private void onBtnChangeNameClick() {
		String name = (String) JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(ViewNPS2400.this), "New name:",
				"Change NPS2400 name", JOptionPane.PLAIN_MESSAGE, null, null, mLblName.getText());
		if (name != null) {
			mLblName.setText("");
			mListenerCtrl.onWriteNameToDevice(name);
		}
	}

	/**
	 * Same flow for the serial number. Its label stays empty until onSetSerial or onRefreshInfo
	 * fills it.
	 */
	private void onBtnChangeSerialClick() {
		String serial = (String) JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(ViewNPS2400.this), "New serial:",
				"Change NPS2400 serial", JOptionPane.PLAIN_MESSAGE, null, null, mLblInfoSerialNumber.getText());
		if (serial != null) {
			mLblInfoSerialNumber.setText("");
			mListenerCtrl.onWriteSerialToDevice(serial);
		}
	}

	/**
	 * Requests device data with argument -1.
	 */
	private void onBtnReadDataClick() {
		mListenerCtrl.onLoadDataFromDevice(-1);
	}

	/**
	 * Prints the Status panel through this class's print method. mPrintPanel is set only after the
	 * user accepts the print dialog, but before pj.print(), which is when print(Graphics, ...)
	 * reads it.
	 */
	private void onBtnPrintActionPerformed(java.awt.event.ActionEvent evt) {
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(this);
		if (pj.printDialog()) {
			try {
				mPrintPanel = mPnlInfoCenter;
				pj.print();
			} catch (PrinterException pe) {
				System.out.println("Error printing: " + pe);
			}
		}
	}

	/**
	 * Uses JTable's own printing, so rows are split across pages, whereas print() scales the
	 * panels onto a single page.
	 */
	private void onBtnLogsPrintActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			mTableLogs.print();
		} catch (PrinterException ex) {
			Logger.getLogger(ViewNPS2400.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Same as the Status print, with the settings grid as mPrintPanel.
	 */
	private void onBtnSettingsPrintActionPerformed(java.awt.event.ActionEvent evt) {
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(this);
		if (pj.printDialog()) {
			try {
				mPrintPanel = mPnlSettingsCenter;
				pj.print();
			} catch (PrinterException pe) {
				System.out.println("Error printing: " + pe);
			}
		}
	}

	/**
	 * Posts the value to the event thread, where the bar clamps anything outside 0 to 100. If no
	 * update has started yet, mProgressBar is null and the value is dropped.
	 */
	@Override
	public void onUpgradeState(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (mProgressBar != null)
					mProgressBar.setValue(value);
			}
		});

	}

	/**
	 * Hides the progress dialog, reports success, then leaves update state.
	 */
	@Override
	public void onUpgradeCompleted() {
		final Component instance = this;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (mInfoDialog != null)
					mInfoDialog.setVisible(false);
				// The message dialog is modal, so the tabs stay disabled until the user clicks OK.
				JOptionPane.showMessageDialog(instance, "Upgrade Completed", "", JOptionPane.INFORMATION_MESSAGE);
				mTabbedPane.setEnabled(true);
				// Cleared before enableDisableButtons, so Update comes back if USB is still
				// present.
				mIsBootstrapLoader = false;
				enableDisableButtons();
			}
		});
	}

    /**
     * Hides the dialog and offers a retry. Update state is left before the retry, so
     * enableDisableButtons works from the real connection flags.
     */
    @Override
    public void onUpgradeError() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Hide dialog
                if (mInfoDialog != null) {
                    mInfoDialog.setVisible(false);
                }

                // This question is modal, and it is answered before the tabs are enabled again.
                int result = JOptionPane.showConfirmDialog(ViewNPS2400.this, "Upgrade Error, please check connection between " +
                        "PC and device. Retry?", "", JOptionPane.YES_NO_OPTION);

                mTabbedPane.setEnabled(true);

                mIsBootstrapLoader = false;
                enableDisableButtons();

                // If yes, retry
                if (result == JOptionPane.YES_OPTION) {
                    // A retry restarts the full flow, including the confirmation and, in developer
                    // mode, the file chooser.
                    onBtnInfoUpdateActionPerformed();
                }
            }
        });
    }

    /**
     * The counter and its receipt time are stored together on the event thread, where the timer
     * reads them, so the timer never pairs a new counter with an old time. This does not set
     * mDisplayTime; the display starts only in onDeviceVersionReceived.
     */
    @Override
    public void onSetRtc(final Rtc rtc) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mRtc = rtc;
                mRtcTimeMillis = System.currentTimeMillis();
            }
        });
    }

    /**
     * Copies one info snapshot into the Status tab and the chart on the event thread. It also
     * enables the name and serial buttons, because a snapshot means a device is answering.
     */
    @Override
    public void onRefreshInfo(final ModelDeviceInfo info) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {

                mPnlChart.onInfoReceived(info);

                // Show serial number only in developer mode or when it is set
                mLblInfoSerialNumber.setVisible(CfgSw.isDevelopperMode() || info.getSerial().length() > 0);
                mBtnChangeSerial.setVisible(CfgSw.isDevelopperMode() || info.getSerial().length() > 0);
                mLblInfoStaticSerialNumber.setVisible(CfgSw.isDevelopperMode() || info.getSerial().length() > 0);

                // Show average and statistics
                mLblInfoDeviceAveragePower.setText(String.format("%.0fW", info.getAveragePower()));
                // The averages are rounded to whole watts and amps, and the average temperature to
                // one decimal in Celsius only.
                mLblInfoDeviceAverageCurrent.setText(String.format("%.0fA", info.getAverageCurrent()));
                mLblInfoDeviceAverageTemp.setText(String.format("%.1fC", info.getAverageTemp()));
                mLblInfoDevicePowerCycles.setText(info.getPowerCycles() + "cycles");
                mLblInfoDeviceOperatingTime.setText("" + DataConvert.getStringTimeFromSeconds(info.getOperatingTime()));
                mLblInfoDeviceFanOperatingTime.setText("" + DataConvert.getStringTimeFromSeconds(info.getFanOperatingTime()));
                mLblInfoFanSpeed.setText(info.getFanSpeed() + "");

                // Show live information's
                mLblInfoDeviceVin.setText(String.format("%.0fV", info.getCurrentVin()));
                // The bars take int values, so readings are truncated: 24.97 V puts the bar at 24
                // while the label reads 24.97V.
                mProgressBarInfoVin.setValue((int) info.getCurrentVin());
                mLblInfoDeviceVout.setText(String.format("%.2fV", info.getCurrentVout()));
                mProgressBarInfoVout.setValue((int) info.getCurrentVout());
                mLblInfoDeviceIout.setText(String.format("%.1fA", info.getCurrentIout()));
                mProgressBarInfoIout.setValue((int) info.getCurrentIout());
                // Power is computed here as Vout times Iout, not read from the device. For
                // example, 24.5 V at 40.2 A gives 984.9, shown as 985W with the bar at 984.
                mLblInfoDevicePower.setText(String.format("%.0fW", info.getCurrentVout() * info.getCurrentIout()));
                mProgressBarInfoPower.setValue((int) (info.getCurrentVout() * info.getCurrentIout()));
                // Shows Celsius next to its Fahrenheit conversion from DataConvert.
                mLblInfoDeviceTemperature.setText(String.format("%.1f°C / %.1f°F", info.getCurrentTemp(), DataConvert.celsiusToFahreneit(info.getCurrentTemp())));
                mProgressBarInfoTemperature.setValue((int) info.getCurrentTemp());

                // External temperature sensor
                double extTemp = info.getCurrentExtTemp();

                // Any negative reading counts as no external sensor, and the bar is then set to 0.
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
				// The name and serial labels are filled last, after the buttons are enabled.
				mBtnChangeSerial.setEnabled(true);
				mLblName.setText(info.getName());
                mLblInfoSerialNumber.setText(info.getSerial());
            }
        });
    }

	/**
	 * The USB adapter is present but no device yet: sets the flag, lets enableDisableButtons turn
	 * Update on, and shows the middle connection icon.
	 */
	@Override
	public void onUsbToSerialFound() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                mIsUsbConnected = true;
                enableDisableButtons();

                String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-check-fault.png").toString();
                mLblStatus.setText("<html><img src=\"" + iconPath + "\" width=256 height=64></html>");
                System.out.println("Waiting for device connection");
            }
        });
	}

    /**
     * Clears only the USB flag and shows the no-connection icon; the device flag keeps its value.
     */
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

    /**
     * Enables the device buttons and shows the fully connected icon. Work that depends on the
     * model waits for onDeviceVersionReceived.
     */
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

    /**
     * Resets everything tied to the device: firmware version, clock display, buttons, labels and
     * model limits.
     */
    @Override
    public void onDeviceLost() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // With the version gone, onBtnInfoUpdateActionPerformed skips its version check
                // until a new device reports.
                mDeviceFwVersion = null;
                mIsDeviceConnected = false;
                // Stops the clock display, and the timer shows three dots again.
                mDisplayTime = false;
                enableDisableButtons();

                String iconPath = getClass().getResource("/com/ixnorel/nps2400/resources/conn-check-fault.png").toString();
                mLblStatus.setText("<html><img src=\"" + iconPath + "\" width=256 height=64></html>");

                System.out.println("Device connection lost");

                // Set labels to the not connected state
                setLabelsNotConnected();

                // Reset current model
                mCurrentModel = -1;

                // -1 falls to the unknown-model case in setLimits, which opens the widest ranges.
                // Because mCurrentModel is -1 rather than -2, no settings request is made, and
                // later models show a message when they clamp a value.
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
		
        // Clamps currentvalue to the range and returns it, telling the user when a value changes.
        // The message is skipped while mCurrentModel is -2, before any model has been handled.
        // Example: Vout 30.0 under model 0, range 11.5 to 29, returns 29.0 with a message. A value
        // equal to a limit counts as inside.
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

	    // The current spinner values are read before any model is replaced, and clamped before the
	    // new models are built. SpinnerNumberModel's constructor throws IllegalArgumentException
	    // when its value lies outside its minimum and maximum.
	    double voutValue = ((Number) mSpinnerVout.getValue()).doubleValue();
		double ioutMaxAlarmValue = ((Number) mSpinnerIoutMaxAlarm.getValue()).doubleValue();
    	double ioutMaxValue = ((Number) mSpinnerIoutMax.getValue()).doubleValue();

    	int batteryChargeCapacity = ((Number) mSpinnerBatteryCapacity.getValue()).intValue();
    	double batteryChargeVoltage = ((Number) mSpinnerBatteryChargeVoltage.getValue()).doubleValue();

		double fvoutMin,fvoutMax, fioutMin, fioutMax;
		// Each known model sets the Vout and Iout ranges and, except model 15, the battery limits.
		// Model 0, for example, gives spinners of 11.5 to 29 V and 5 to 100 A, and bars of 11 to
		// 29 V and 0 to 100 A.
		switch(deviceModel) {
		case 0:
			fvoutMin = 11.5;
			fvoutMax = 29.0;
			fioutMin = 5.0;
			fioutMax = 100.0;
			mIsBatteryChargerEnabled = true;

            // Same nominal-voltage rule as the combo listener: model 0 keeps 12V or 24V and moves
            // any other choice to 12V.
            int batteryVoltage = mComboBoxBatteryNomVoltage.getSelectedIndex();

            if ((batteryVoltage != 0) && (batteryVoltage != 1)) {
                mComboBoxBatteryNomVoltage.setSelectedIndex(0);
            }

            // Adjust battery charge capacity
            batteryChargeCapacity = (int) adjustValue("Battery capacity", batteryChargeCapacity, 50, 1000);
            // Capacity of 50 to 1000 Ah for this model, rebuilt as an Integer model so that
            // getModelSettings can still cast it.
            mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(batteryChargeCapacity, 50, 1000, 1));

            // Battery charge voltage
			batteryChargeVoltage = adjustValue("Battery charge voltage", batteryChargeVoltage, 12.8, 29);
            // Charge voltage range of 12.8 to 29 V in 0.1 steps.
            mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(batteryChargeVoltage,12.8, 29, 0.1));

            break;
		// Model 5: Vout 23 to 56 V and Iout 3 to 50 A, with nominal voltage forced to 48V,
		// capacity 25 to 500 Ah and charge voltage 25.6 to 56 V.
		case 5:
			fvoutMin = 23.0;
			fvoutMax = 56.0;
			fioutMin = 3.0;
			fioutMax = 50.0;
			mIsBatteryChargerEnabled = true;

            batteryVoltage = mComboBoxBatteryNomVoltage.getSelectedIndex();

            if ((batteryVoltage != 2)) {
                mComboBoxBatteryNomVoltage.setSelectedIndex(2);
            }

            // Adjust battery charge capacity
            batteryChargeCapacity = (int) adjustValue("Battery capacity", batteryChargeCapacity, 25, 500);
            mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(batteryChargeCapacity, 25, 500, 1));

            // Battery charge voltage
            batteryChargeVoltage = adjustValue("Battery charge voltage", batteryChargeVoltage, 25.6, 56);
            mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(batteryChargeVoltage,25.6, 56, 0.1));

            break;
		// Model 10: Vout 50 to 87 V and Iout 2 to 33 A, with nominal voltage 60V or 72V, capacity
		// 15 to 300 Ah and charge voltage 50 to 87 V.
		case 10:
			fvoutMin = 50.0;
			fvoutMax = 87;
			fioutMin = 2.0;
			fioutMax = 33.0;
			mIsBatteryChargerEnabled = true;

            batteryVoltage = mComboBoxBatteryNomVoltage.getSelectedIndex();

            if ((batteryVoltage != 3) && (batteryVoltage != 4)) {
                mComboBoxBatteryNomVoltage.setSelectedIndex(3);
            }

            // Adjust battery charge capacity
            batteryChargeCapacity = (int) adjustValue("Battery capacity", batteryChargeCapacity, 15, 300);
            mSpinnerBatteryCapacity.setModel(new SpinnerNumberModel(batteryChargeCapacity, 15, 300, 1));

            // Battery charge voltage
			batteryChargeVoltage = adjustValue("Battery charge voltage", batteryChargeVoltage, 50, 87);
            mSpinnerBatteryChargeVoltage.setModel(new SpinnerNumberModel(batteryChargeVoltage,50.0, 87.0, 0.1));

            break;
		// Model 15: Vout 85 to 182 V and Iout 2 to 14 A. The battery charger is unavailable, and
		// the battery spinners are left as they are.
		case 15:
			fvoutMin = 85.0;
			fvoutMax = 182;
			fioutMin = 2.0;
			fioutMax = 14.0;
			mIsBatteryChargerEnabled = false;
			break;
		// With no model or an unknown one, the widest range of all models is allowed (11.5-182V,
		// 2-100A) so no user value is clamped without need.
		default:  // unknown or no model
			fvoutMin = 11.5;
			fvoutMax = 182.0;
			fioutMin = 2.0;
			fioutMax = 100.0;
			mIsBatteryChargerEnabled = true;
			break;
		}
	    	
 	    // Verify battery charger mode vs NPS model
        if (!mIsBatteryChargerEnabled && (mComboBoxOperationMode.getSelectedIndex() == ModelDeviceSettings.MODE_BATTERY_CHARGER)) {
            // Reached only when the model does not allow charging and the combo is on the battery
            // charger index. Selecting overboost then fires the mode listener, which disables the
            // battery fields.
            JOptionPane.showMessageDialog(ViewNPS2400.this, "Battery charger mode not available for this model. " +
            		"Mode has been set to overboost");
            mComboBoxOperationMode.setSelectedIndex(ModelDeviceSettings.MODE_OVERBOOST);
        }
        
	    // Adjust all boxes (Vout, Iout Low &High) if current value is outside Min-Max limits
		voutValue = adjustValue("Vout", voutValue, fvoutMin, fvoutMax);	
		// Both Iout spinners share one range, so the alarm and nominal current are clamped the
		// same way.
		ioutMaxAlarmValue = adjustValue("Iout Alarm", ioutMaxAlarmValue, fioutMin, fioutMax);
		ioutMaxValue = adjustValue("Iout Max", ioutMaxValue, fioutMin, fioutMax);

		// Steps are 0.01 V for Vout and 0.1 A for both current spinners.
		mSpinnerVout.setModel(new SpinnerNumberModel(voutValue,fvoutMin, fvoutMax, 0.01));
    	mSpinnerIoutMaxAlarm.setModel(new SpinnerNumberModel(ioutMaxAlarmValue, fioutMin, fioutMax, 0.1));
    	mSpinnerIoutMax.setModel(new SpinnerNumberModel(ioutMaxValue, fioutMin, fioutMax, 0.1));

    	// Adjust display limits
    	mProgressBarInfoVout.setMinimum((int) fvoutMin);
    	// The bar limits are truncated to int, so 11.5 V gives an 11 V minimum and an 11V label.
    	mLabelVoutMin.setText(((int) fvoutMin) + "V");
    	mProgressBarInfoVout.setMaximum((int) fvoutMax);
    	mLabelVoutMax.setText(((int) fvoutMax) + "V");
        // The current bar always starts at 0 A; only its maximum follows the model.
        mProgressBarInfoIout.setMinimum(0);
        mLabelIoutMin.setText("0A");
        mProgressBarInfoIout.setMaximum((int) fioutMax);
        mLabelIoutMax.setText(((int) fioutMax) + "A");

        // Request settings
        if (mCurrentModel == -2) {
            // Runs only while mCurrentModel is still -2, before any model has been stored. The
            // settings this request brings back reach refreshSettings, whose setLimits call no
            // longer asks again because the model is stored just below.
            mListenerCtrl.onLoadSettingsFromDevice();
        }

        // Stored last, so adjustValue stays silent during the very first call, and the combo
        // listener uses the new model from now on.
        mCurrentModel = deviceModel;
	}


  /**
   * Handles the device's first report: firmware version, model number, clock and build
   * information. It shows the version, starts the clock display, applies the model limits, may
   * offer a firmware update, then acts on the read-on-connection checkboxes.
   */
  @Override
  public void onDeviceVersionReceived(final Version aVersion,
                                      final int model,
                                      final TimeStamp aRtc,
                                      final String aBuildDate,
                                      final String aBuildTime) {

    // Stored on the calling thread, ahead of the work queued for the event thread.
    mDeviceFwVersion = aVersion;
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The build date and time appear only in developer mode, and only when the device sent a
        // non-empty build date.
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
        // The clock counter and receipt time are set together; mDisplayTime then lets the timer
        // show them.
        mRtc = aRtc.getRtc();
        mRtcTimeMillis = System.currentTimeMillis();
        mDisplayTime = true;

        System.out.println(aRtc);
        // The limits are applied before the model name is shown. On the first report this call
        // also requests the device settings.
        setLimits((model));
        // The model number indexes ModelStrings.MODEL_STRINGS directly, so it must be a valid
        // index into that array.
        mLblInfoModel.setText("" + ModelStrings.MODEL_STRINGS[model]);

        // If the bundled firmware is newer and the user accepts, the update starts and the
        // read-on-connection steps are skipped for this report.
        if (aVersion.isNewer(Info.getFwNps2400Info().getVersion())) {
          int result = JOptionPane
            .showConfirmDialog(ViewNPS2400.this,
                               "A newer firmware is available, would you like to update it now?",
                               "NPS2400 firmware update",
                               JOptionPane.YES_NO_OPTION);
          if (result == JOptionPane.YES_OPTION) {
            updateDevice(Info.getFwNps2400InputStream());
            return;
          }
        }

        // Settings and logs are each fetched only when their checkbox is ticked.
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

  /**
   * Writes the measurement text straight into the label on the Info tab.
   */
  @Override
  public void onGetMeasurements(ModelGetMeasurements aMeas) {
     mLblViewGetMeas.setText(aMeas.toString());
  }

  /**
   * Maps the connection flags to buttons. Update needs USB and no update in progress. The device
   * buttons follow mIsDeviceConnected. The name and serial buttons are only turned off here;
   * onRefreshInfo turns them on.
   */
  private void enableDisableButtons() {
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

    // Restores the firmware text that initComponents shows before any device has reported.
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
    // Zero lies below the Vin minimum and any Vout minimum above 0, so those bars clamp to their
    // minimum and show empty.
    mProgressBarInfoVin.setValue(0);
    mProgressBarInfoVout.setValue(0);
    mProgressBarInfoIout.setValue(0);
    mProgressBarInfoPower.setValue(0);
    mProgressBarInfoTemperature.setValue(0);
    mProgressBarInfoExtTemperature.setValue(0);

  }

  /**
   * Empties the log table on the event thread by removing the first row until none remain.
   */
  @Override
  public void onClearLogs() {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        while (mTableLogsModel.getRowCount() > 0) {
          mTableLogsModel.removeRow(0);
        }
        // Repaints the frame so the emptied table is drawn at once.
        ViewNPS2400.this.repaint();
      }
    });
  }

  /**
   * Appends one row on the event thread. Queued runnables run in order, so entries posted from one
   * thread keep their order.
   */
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

  /**
   * Ends a log read from the device by enabling the three log buttons that
   * onBtnLogsReadFromDeviceActionClick disabled.
   */
  @Override
  public void onGetLogsCompleted() {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        ViewNPS2400.this.mBtnLogsReadFromDevice.setEnabled(true);
        ViewNPS2400.this.mBtnLogsReadFromFile.setEnabled(true);
        ViewNPS2400.this.mBtnLogsWriteToFile.setEnabled(true);
      }
    });

  }

  /**
   * Posts the settings to the event thread, where refreshSettings copies them into the Settings
   * tab.
   */
  @Override
  public void onRefreshSettings(final ModelDeviceSettings aSettings) {
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        refreshSettings(aSettings);
      }
    });
  }

  /**
   * Copies each setting into its control, then calls setLimits for the current model. That call
   * clamps the values just written to the model and rebuilds the spinner ranges.
   */
  private void refreshSettings(ModelDeviceSettings aSettings) {
    // General
    switch (aSettings.getPout_max()) {
    // A pout_max other than 1500, 2000 or 2400 leaves the combo as it was.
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

    // SpinnerNumberModel.setValue does not check bounds, so device values are shown as given. For
    // Vout, Iout and the battery values, the setLimits call at the end brings them back into
    // range.
    mSpinnerVinMinAlarm.setValue(aSettings.getVin_min_alarm());
    mSpinnerVinMaxAlarm.setValue(aSettings.getVin_max_alarm());

    mSpinnerVout.setValue(aSettings.getVout());
    mSpinnerIoutMaxAlarm.setValue(aSettings.getIout_alarm());
    mSpinnerIoutMax.setValue(aSettings.getIout_max());

    // true means High polarity, matching getModelSettings.
    if (aSettings.getRemote_shut_polarity()) {
      mRadioRemoteShutdownHigh.setSelected(true);
    }
    else {
      mRadioRemoteShutdownLow.setSelected(true);
    }

    if (aSettings.getBuzzer_enable()) {
      mRadioBuzzerEnabled.setSelected(true);
      mRadioBuzzerDisabled.setSelected(false);
    }
    else {
      mRadioBuzzerEnabled.setSelected(false);
      mRadioBuzzerDisabled.setSelected(true);
    }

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

    // Each index setter below throws IllegalArgumentException for an index outside its combo's
    // items. The mode is set before the chemistry, and both fire enableDisableBatteryFields.
    mComboBoxOperationMode.setSelectedIndex(aSettings.getMode());
    mComboBoxWiring.setSelectedIndex(aSettings.getWiring());

    mComboBoxBatteryChemistry.setSelectedIndex(aSettings.getBatt_type());
    // This fires the nominal-voltage listener, which may replace the device's index with one that
    // mCurrentModel allows.
    mComboBoxBatteryNomVoltage.setSelectedIndex(aSettings.getBatt_nom_voltage());
    mSpinnerBatteryChargeVoltage.setValue(aSettings.getBatt_charge_voltage());
    mSpinnerBatteryCapacity.setValue(aSettings.getBatt_cap());
    mComboBoxBatteryChargeMode.setSelectedIndex(aSettings.getBatt_charge_mode());

    mCheckBoxRelayOnDcOk.setSelected(aSettings.isRelayOnDcOk());
    mCheckBoxRelayOnIoutOk.setSelected(aSettings.isRelayOnIoutOk());
    mCheckBoxRelayOnAcOk.setSelected(aSettings.isRelayOnAcOk());
    mCheckBoxRelayOnTempOk.setSelected(aSettings.isRelayOnTempOk());

    // Runs with the model already stored, so each clamped value produces a message, unless no
    // model has been handled yet.
    setLimits(mCurrentModel);
  }

  /**
   * Builds a new settings object from the current state of the Settings tab, used both for the
   * device and for files. Combos are stored as indexes, radios as booleans or 0 and 1.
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
    // No selection, index -1, also maps to 2400 W.
    default :
      settings.setPout_max(2400);
      break;
    }

    // The alarm thresholds are whole volts, taken through intValue.
    settings.setVin_min_alarm(((Number)mSpinnerVinMinAlarm.getValue()).intValue());
    settings.setVin_max_alarm(((Number)mSpinnerVinMaxAlarm.getValue()).intValue());

    // Direct casts: the Vout spinner must hold a Double and the capacity spinner an
    // Integer, or a ClassCastException is thrown. The other spinners are read through Number and
    // accept any numeric model.
    settings.setVout((Double) mSpinnerVout.getValue());
    // The Iout values are read through Number, so any numeric spinner model works here.
    settings.setIout_max(((Number)mSpinnerIoutMax.getValue()).doubleValue());
    settings.setIout_alarm(((Number)mSpinnerIoutMaxAlarm.getValue()).doubleValue());
    // Language is always written as 0; no control sets it.
    settings.setLang(0);
    settings.setRemote_shut_polarity(mRadioRemoteShutdownHigh.isSelected());

    // temp_unit is 1 for Fahrenheit and 0 otherwise.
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

  /**
   * Printable callback shared by both panel print buttons. Only page 0 exists; the panel in
   * mPrintPanel is scaled evenly to fit 90% of the imageable area and painted once.
   */
  @Override
  public int print(Graphics aGraphics, PageFormat aPageFormat, int aPageIndex)
    throws PrinterException {

    // Any page index above 0 ends the job after a single page.
    if (aPageIndex > 0) {
      return Printable.NO_SUCH_PAGE;
    }
    // The scale and translate calls below need the Graphics2D view of the graphics.
    Graphics2D g2d = (Graphics2D) aGraphics;
    // The size comes from mPrintPanel, which must be set and laid out before printing, and it is
    // what gets painted.
    double dWidth = aPageFormat.getImageableWidth() / mPrintPanel.getWidth();
    double dHeight = aPageFormat.getImageableHeight() / mPrintPanel.getHeight();
    // Example: an imageable area of 468 by 648 and a panel of 800 by 720 pixels give dWidth 0.585
    // and dHeight 0.9. Times 0.9 these become 0.5265 and 0.81, and the smaller one, 0.5265, is
    // used so the whole panel fits.
    double dResize = Math.min(dWidth * 0.9, dHeight * 0.9);
    g2d.scale(dResize, dResize);
    // This translate comes after the scale, so the imageable origin is divided by it and only
    // the 50 panel pixels of margin are scaled. With imageable X 72 the panel starts at
    // 72 + 50 * 0.5265, about 98 page units.
    g2d.translate(aPageFormat.getImageableX() / dResize + 50.0,
                  aPageFormat.getImageableY() / dResize + 50.0);
    // Only sets the color that clearRect would use; the panel's own paint decides what is drawn.
    g2d.setBackground(Color.WHITE);
    mPrintPanel.paint(g2d);
    return Printable.PAGE_EXISTS;
  }

  /**
   * Writes the reported name into the label on the Info tab.
   */
  @Override
  public void onSetName(String aName) {
    mLblName.setText(aName);
  }

  /**
   * Writes the reported serial number into its label on the Info tab.
   */
  @Override
  public void onSetSerial(String aString) {
    mLblInfoSerialNumber.setText(aString);
  }
}
