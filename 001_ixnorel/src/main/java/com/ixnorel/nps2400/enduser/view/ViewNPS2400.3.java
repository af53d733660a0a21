package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.ctrl.ICtrlNPS2400;
import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.Info;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Main window. It forwards user actions to the controller, shows device time and firmware
 * progress, and prints the info or settings panel.
 */
public class ViewNPS2400 extends JFrame implements IViewNPS2400, Printable {

	private ICtrlNPS2400 mListenerCtrl = null;


	private boolean mIsBootstrapLoader;
	private JPanel mPnlSettingsCenter;
	private JPanel mPnlInfoCenter;

	private JPanel mPrintPanel = null;
	JDialog mInfoDialog = null;
	JProgressBar mProgressBar = null;

	private final Preferences mPrefs;

	private JTabbedPane mTabbedPane;

	private JSpinner mSpinnerBatteryCapacity, mSpinnerBatteryChargeVoltage;
	private JComboBox<String> mComboBoxOperationMode;
	private JComboBox<String> mComboBoxBatteryChemistry;
	private JComboBox<String> mComboBoxBatteryNomVoltage;
	private JComboBox<String> mComboBoxBatteryChargeMode;

	private void enableDisableBatteryFields() {
		// The selected items are cast to String and matched case-insensitively against fixed
		// labels. These labels must match the combo box entries, and a null selection throws.
		boolean isBatCh=((String)mComboBoxOperationMode.getSelectedItem()).compareToIgnoreCase("BATTERY CHARGER")==0;
		boolean isLeadAcid=((String)mComboBoxBatteryChemistry.getSelectedItem()).compareToIgnoreCase("LEAD ACID")==0;
		boolean isNickel=((String)mComboBoxBatteryChemistry.getSelectedItem()).compareToIgnoreCase("NICKEL")==0;
		boolean isLithium_LiFePO4=((String)mComboBoxBatteryChemistry.getSelectedItem()).compareToIgnoreCase("LITHIUM LiFePO4")==0;

		mComboBoxBatteryChemistry.setEnabled(isBatCh);
		// Nominal voltage applies only in charger mode for lead acid or LiFePO4. Charge voltage is
		// editable only for nickel.
		mComboBoxBatteryNomVoltage.setEnabled((isBatCh && isLeadAcid) || (isBatCh && isLithium_LiFePO4));
		mSpinnerBatteryChargeVoltage.setEnabled(isBatCh && isNickel);
		mSpinnerBatteryCapacity.setEnabled(isBatCh);
		mComboBoxBatteryChargeMode.setEnabled(isBatCh);
	}



	private JButton mBtnLogsReadFromDevice, mBtnLogsReadFromFile, mBtnLogsWriteToFile;
	private JTable mTableLogs;


	private Rtc mRtc;
	private long mRtcTimeMillis;
	private boolean mDisplayTime=false;


	private JLabel mLblCurrentDeviceDateAndTime;
	private JButton mBtnSyncDeviceRtcWithPc;
	private JSpinner mSpinnerDate;
	private JButton mBtnWriteRtcToDevice;
	private JLabel mLblName;
	private JLabel mLblInfoSerialNumber;
	private JButton mBtnChangeName;
	private JButton mBtnChangeSerial;
	private JButton mBtnFwUpdate;
	private Version mDeviceFwVersion;


	private JPanel getPnlDateAndTime(){
		JPanel pnlDateAndTime = new JPanel();
		pnlDateAndTime.setFont(new Font("SansSerif", Font.PLAIN, 16));
		GridBagLayout gbl_pnlDateAndTime = new GridBagLayout();
		// Column 0 keeps a 160 px minimum for the captions. Column 1 absorbs extra width.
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
		// Shows 24-hour time followed by day/month/year.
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
			@Override
			public void actionPerformed(ActionEvent e) {
				// This timer fires every 100 ms on the Swing thread and is never stopped, so the
				// label refreshes for the life of the frame.
				if(mDisplayTime) {
					// Device time is extrapolated locally rather than polled: the last read
					// counter plus whole seconds elapsed since mRtcTimeMillis. For example, a
					// counter of 1000 read 2500 ms ago shows as 1002, because integer division
					// drops the 500 ms. mRtc must be non-null whenever mDisplayTime is true.
					Rtc rtc = new Rtc(mRtc.getRtcCounter() + ((System.currentTimeMillis() - mRtcTimeMillis) / 1000));
					mLblCurrentDeviceDateAndTime.setText(rtc.toString(0));
				}else {
					mLblCurrentDeviceDateAndTime.setText("...");
				}
			}}
		).start();

		return pnlDateAndTime;
	}

	private void onBtnWriteRtcToDeviceCLick() {
		Rtc rtc=new Rtc();
		// The spinner date is taken as entered, in the PC's local time.
		rtc.setDate(((SpinnerDateModel)mSpinnerDate.getModel()).getDate());
		mListenerCtrl.onWriteRtc(rtc);
	}

	private void onBtnSyncRtcWithPcClick() {
		// Uses the PC's current local time in the default time zone.
		Calendar cal=new GregorianCalendar();
		Rtc rtc=new Rtc();
		rtc.setDate(cal.getTime());
		mListenerCtrl.onWriteRtc(rtc);
	}



	private void onBtnReadSettingsFromDeviceActionClick() {
		mListenerCtrl.onLoadSettingsFromDevice();
	}

	private void onBtnSettingsWriteToDeviceActionPerformed(java.awt.event.ActionEvent evt) {
		mListenerCtrl.onWriteSettingsToDevice(getModelSettings());
	}

	private void onBtnSettingsReadFromFileActionPerformed(java.awt.event.ActionEvent evt) {
		// The chooser is keyed in mPrefs by FILE_PATH_SETTINGS. Logs use FILE_PATH_LOGS, which the
		// Excel export shares.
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
		// Buttons are disabled only if the controller accepts the request. If it refuses, they
		// stay usable.
		if (mListenerCtrl.onGetLogs()) {
			mBtnLogsReadFromDevice.setEnabled(false);
			mBtnLogsReadFromFile.setEnabled(false);
			mBtnLogsWriteToFile.setEnabled(false);
		}
	}

	private void onBtnLogsReadFromFileActionPerformed(java.awt.event.ActionEvent evt) {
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
		final File file = FileChooser.saveFile(ViewNPS2400.this, mPrefs, "FILE_PATH_LOGS", "Excel file", "xls");

		if(file==null)
			return;
		mListenerCtrl.onExportLogsToExcel(file);
	}

	private void onBtnLogsEraseAllClick() {
		mListenerCtrl.onEraseAllLogs();
	}

	private void onBtnEraseCountersClick() {
		mListenerCtrl.onEraseCounters();
	}

	private void onBtnInfoUpdateActionPerformed() {
		InputStream inputStream;
		int result = JOptionPane.showConfirmDialog(ViewNPS2400.this,
				"Write new firmware to the device?",
				"", JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION)
			return;

		// The bundled firmware is the default. In developer mode a chosen HEX file replaces it,
		// and cancelling the chooser aborts the whole update.
		inputStream = Info.getFwNps2400InputStream();
		if (CfgSw.isDevelopperMode()) {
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
			// The extra confirmation is asked only when the device version is known and the
			// version check trips. Otherwise the update proceeds after the first yes.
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
		updateDevice(inputStream);
	}

	/**
	 * Sets bootstrap mode and disables the update, name, serial and tab controls before handing
	 * the stream to the controller. This keeps the user from starting other device operations
	 * during the download.
	 */
	private void updateDevice(InputStream inputStream) {
		mIsBootstrapLoader = true;
		mBtnFwUpdate.setEnabled(false);
		mBtnChangeName.setEnabled(false);
		mBtnChangeSerial.setEnabled(false);
		mTabbedPane.setEnabled(false);
		mListenerCtrl.onDeviceUpdgrade(inputStream);

		mInfoDialog = new JDialog(ViewNPS2400.this, "Firmware download in progress");
		// The bar runs from 0 to 100, so onUpgradeState values are read on that scale.
		mProgressBar = new JProgressBar(0, 100);
		mInfoDialog.setContentPane(mProgressBar);

		// The progress dialog cannot be closed by the user. Only onUpgradeCompleted hides it.
		mInfoDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		mInfoDialog.setMinimumSize(new Dimension(500, 50));
		mInfoDialog.pack();
		mInfoDialog.setLocationRelativeTo(ViewNPS2400.this);
		mInfoDialog.setVisible(true);
	}


	private void onBtnChangeNameClick() {
		String name = (String) JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(ViewNPS2400.this), "New name:",
				"Change NPS2400 name", JOptionPane.PLAIN_MESSAGE, null, null, mLblName.getText());
		// A null result means the dialog was cancelled, so nothing is written. An empty string is
		// still sent to the device.
		if (name != null) {
			mLblName.setText("");
			mListenerCtrl.onWriteNameToDevice(name);
		}
	}

	private void onBtnChangeSerialClick() {
		String serial = (String) JOptionPane.showInputDialog(SwingUtilities.getWindowAncestor(ViewNPS2400.this), "New serial:",
				"Change NPS2400 serial", JOptionPane.PLAIN_MESSAGE, null, null, mLblInfoSerialNumber.getText());
		// A null result means the dialog was cancelled, so nothing is written. An empty string is
		// still sent.
		if (serial != null) {
			mLblInfoSerialNumber.setText("");
			mListenerCtrl.onWriteSerialToDevice(serial);
		}
	}

	private void onBtnReadDataClick() {
		mListenerCtrl.onLoadDataFromDevice(-1);
	}

	private void onBtnPrintActionPerformed(java.awt.event.ActionEvent evt) {
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setPrintable(this);
		if (pj.printDialog()) {
			try {
				// The panel is chosen just before printing, so this one Printable serves both the
				// info and the settings pages.
				mPrintPanel = mPnlInfoCenter;
				pj.print();
			} catch (PrinterException pe) {
				System.out.println("Error printing: " + pe);
			}
		}
	}

	private void onBtnLogsPrintActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			mTableLogs.print();
		} catch (PrinterException ex) {
			Logger.getLogger(ViewNPS2400.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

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

	@Override
	public void onUpgradeState(final int value) {
		// Controller callbacks may come from any thread, so the UI change is posted to the Swing
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Progress can be reported while mProgressBar is still null. Those updates are
				// simply dropped.
				if (mProgressBar != null)
					mProgressBar.setValue(value);
			}
		});

	}


	@Override
	public void onUpgradeCompleted() {
		// Captured here because inside the Runnable "this" refers to the Runnable, not the frame.
		final Component instance = this;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (mInfoDialog != null)
					mInfoDialog.setVisible(false);
				JOptionPane.showMessageDialog(instance, "Upgrade Completed", "", JOptionPane.INFORMATION_MESSAGE);
				mTabbedPane.setEnabled(true);
				mIsBootstrapLoader = false;
				enableDisableButtons();
			}
		});
	}




}
