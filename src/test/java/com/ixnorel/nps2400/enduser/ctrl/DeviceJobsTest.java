/*
 * Exercises the NPS2400 program's device jobs through one DeviceFixture shared by every test. The
 * fixture is built once, after developer mode, developer tools, read-on-connection and service
 * mode are set in CfgSw. Most tests call CtrlNPS2400 handlers directly or click view buttons, then
 * wait for the model, the view's labels or the teed console to reflect the device's answer.
 * Several tests put back what they change, such as the output voltage of 48 V or jd2xx.devices, so
 * later tests see the same device. Tests that need another device, like the full program start or
 * service mode, build their own and close it in finally.
 */
package com.ixnorel.nps2400.enduser.ctrl;

import static com.ixnorel.test.SwingDriver.answerFileChooser;
import static com.ixnorel.test.SwingDriver.answerOptionPane;
import static com.ixnorel.test.SwingDriver.clickLater;
import static com.ixnorel.test.SwingDriver.find;
import static com.ixnorel.test.SwingDriver.labelText;
import static com.ixnorel.test.SwingDriver.onEdt;
import static com.ixnorel.test.SwingDriver.showsLabel;
import static com.ixnorel.test.SwingDriver.teeConsole;
import static com.ixnorel.test.SwingDriver.waitFor;
import static com.ixnorel.test.SwingDriver.waitForConsole;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.TimeStamp;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.Nps2400;
import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.ModelDeviceSettings;
import com.ixnorel.nps2400.enduser.view.TraceCtrl;
import com.ixnorel.nps2400.enduser.view.ViewNPS2400;

import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.traces.painters.TracePainterDisc;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.Nps2400Device;

/**
 * Every device job of the main program, through its controller, model and view, against the
 * device stand-in. The program runs in developer mode with the developer tools.
 */
public class DeviceJobsTest
{
	/**
	 * Static, so a single device and controller serve the whole class; it is opened in connect and
	 * closed in disconnect.
	 */
	private static DeviceFixture sApp;

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@BeforeClass
	public static void connect() throws Exception
	{
		teeConsole();
		// The flags are set before the fixture exists, so the controller reads settings and logs
		// as soon as it connects.
		CfgSw.setIsDevelopperMode(true);
		CfgSw.setIsEnableDevelopperTools(true);
		CfgSw.setReadSettingOnConnection(true);
		CfgSw.setReadLogOnConnection(true);
		CfgSw.setServiceMode(false);
		sApp = new DeviceFixture(1, 4);
		// Blocks until the model holds device info, so no test starts against an unanswered
		// connection.
		sApp.waitForInfo();
	}

	@AfterClass
	public static void disconnect() throws Exception
	{
		sApp.close();
		CfgSw.setIsDevelopperMode(false);
		CfgSw.setIsEnableDevelopperTools(false);
	}

	private static boolean shows(String text) throws Exception
	{
		// Labels are read on the event dispatch thread.
		return onEdt(() -> showsLabel(sApp.mView, text));
	}

	@Test
	public void connectionShowsTheDeviceAndPollsItsInfo() throws Exception
	{
		// the program itself, as its main joins it, on a device of its own
		Nps2400Device device = new Nps2400Device(0, 1, 4, 5);
		Thread thread = new Thread(() -> device.serve());
		thread.setDaemon(true);
		thread.start();
		CfgSw.setDontCheckForUpdates(true);
		// Updates are turned off so the startup shows the main window without an update check.
		// deviceInfo also repoints jd2xx.devices at this device.
		new Nps2400(DeviceFixture.deviceInfo("NPS2400", device.getPort()), "2.5");
		ViewNPS2400[] view = new ViewNPS2400[1];
		try
		{
			waitFor("the main window", () -> {
				for (Window window : Window.getWindows())
				{
					// Skips the shared fixture's window to find the one this start opened.
					if (window instanceof ViewNPS2400 && window != sApp.mView && window.isShowing())
					{
						view[0] = (ViewNPS2400) window;
					}
				}
				return view[0] != null;
			});
			waitFor("the connected status", () -> showsLabel(view[0], "conn-check-check.png"));
			waitFor("the model, firmware and output voltage",
					() -> showsLabel(view[0], "48V") && showsLabel(view[0], "1.4 built on ") && showsLabel(view[0], "48.00V"));
			String first = onEdt(() -> labelText(view[0], "h 00m "));
			// The uptime label containing h 00m changes once the program polls the device again.
			waitFor("the next poll", () -> !first.equals(labelText(view[0], "h 00m ")));
		}
		finally
		{
			device.close();
			if (view[0] != null)
			{
				view[0].dispose();
			}
			// deviceInfo repointed jd2xx.devices, so it is set back to the shared device for later
			// tests.
			System.setProperty("jd2xx.devices", "NPS2400@" + sApp.mDevice.getPort());
		}
	}

	@Test
	public void loggerPlotsAndSavesTheReadingsAsTabSeparatedRows() throws Exception
	{
		// the Environmental temperature trace starts unticked, so off the chart
		ZoomableChart chart = onEdt(() -> find(sApp.mView, ZoomableChart.class, null));
		assertEquals(5, (int) onEdt(() -> chart.getTraces().size()));
		JCheckBox enable = onEdt(() -> find(sApp.mView, JCheckBox.class, "Enable"));
		onEdt(() -> {
			enable.setSelected(true);
			return null;
		});
		waitFor("a plotted point", () -> shows("Output voltage=48"));

		File file = new File(mFolder.getRoot(), "readings.xls");
		clickLater(sApp.mView, "Start save to file");
		answerFileChooser(file);
		// Three lines are the header plus two rows of readings.
		waitFor("two rows", () -> file.exists() && Files.readAllLines(file.toPath()).size() >= 3);
		clickLater(sApp.mView, "Stop save to file");
		waitFor("the stopped save", () -> find(sApp.mView, javax.swing.JButton.class, "Start save to file") != null);

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("Time\tMilliseconds\tInput voltage\tOutput voltage\tOutput current\tOutput power\tInternal temperature\tEnvironmental temperature\t",
				lines.get(0));
		String[] row = lines.get(1).split("\t");
		// The columns follow the header: 2 is input voltage, 3 is output voltage and 7 is
		// environmental temperature.
		assertEquals("230", row[2]);
		assertEquals("48", row[3]);
		assertEquals("22", row[7]);

		// the point buttons also reach the trace that has never been on the chart
		TraceCtrl environmental = onEdt(() -> {
			// The TraceCtrl siblings are named after their traces, so the one for Environmental
			// temperature is found by name.
			for (java.awt.Component c : find(sApp.mView, TraceCtrl.class, null).getParent().getComponents())
			{
				if ("Environmental temperature".equals(c.getName()))
				{
					return (TraceCtrl) c;
				}
			}
			return null;
		});
		onEdt(() -> {
			find(sApp.mView, JCheckBox.class, "Show points").doClick();
			find(sApp.mView, javax.swing.JButton.class, "Clear points").doClick();
			find(environmental, JCheckBox.class, null).doClick();
			return null;
		});
		// Ticking its box must add the trace to the chart with the disc painter that Show points
		// set.
		assertTrue(onEdt(() -> chart.getTraces().contains(environmental.getTrace())));
		assertTrue(onEdt(() -> environmental.getTrace().getTracePainters().stream().anyMatch(p -> p instanceof TracePainterDisc)));
	}

	@Test
	public void settingsAreReadWrittenBackAndKeptInFiles() throws Exception
	{
		waitFor("the settings read on connection", () -> sApp.mModel.getSettings() != null);
		// The Vout read on connection is the device's 48 V.
		assertEquals(48.0, onEdt(() -> sApp.mView.getModelSettings().getVout()), 1e-9);

		ModelDeviceSettings settings = onEdt(() -> sApp.mView.getModelSettings());
		settings.setIout_max(40.0);
		sApp.mCtrl.onWriteSettingsToDevice(settings);
		sApp.mCtrl.onLoadSettingsFromDevice();
		// A read replaces the model's settings object, so a new instance means the device
		// answered.
		waitFor("the settings read back", () -> sApp.mModel.getSettings() != settings);
		assertEquals(40.0, sApp.mModel.getSettings().getIout_max(), 1e-9);
		waitFor("the view to show them", () -> sApp.mView.getModelSettings().getIout_max() == 40.0);

		File file = new File(mFolder.getRoot(), "settings.xml");
		sApp.mCtrl.onSaveSettingsToFile(file, settings);
		waitFor("the saved file", () -> file.length() > 0);
		ModelDeviceSettings other = onEdt(() -> sApp.mView.getModelSettings());
		other.setIout_max(20.0);
		// Writes 20 A to the device, so only the file can bring 40 back.
		sApp.mCtrl.onWriteSettingsToDevice(other);
		sApp.mCtrl.onLoadSettingsFromFile(file);
		waitFor("the loaded file", () -> sApp.mModel.getSettings().getIout_max() == 40.0);
		waitFor("the view to show it", () -> sApp.mView.getModelSettings().getIout_max() == 40.0);
	}

	@Test
	public void settingsFollowTheModelAndTheMode() throws Exception
	{
		waitFor("the settings read on connection", () -> sApp.mModel.getSettings() != null);
		// the 48V model allows 23 to 56 V: a file's 80 V is brought down to the limit
		ModelDeviceSettings settings = onEdt(() -> sApp.mView.getModelSettings());
		settings.setVout(80.0);
		sApp.mView.onRefreshSettings(settings);
		assertEquals("Currently Vout is set to 80.0 which is bigger then maximum allowable for the connected model. As a consequence Vout has been adjusted to 56.0",
				answerOptionPane(JOptionPane.OK_OPTION));
		waitFor("the clamped output voltage", () -> sApp.mView.getModelSettings().getVout() == 56.0);

		List<javax.swing.JComboBox<?>> combos = new java.util.ArrayList<javax.swing.JComboBox<?>>();
		onEdt(() -> collectCombos(sApp.mView.getContentPane(), combos));
		// The mode and chemistry combos are told apart by their first item. Mode index 2 enables
		// chemistry and index 0 disables it.
		javax.swing.JComboBox<?> mode = combos.stream().filter(c -> "OVERBOOST".equals(c.getItemAt(0))).findFirst().get();
		javax.swing.JComboBox<?> chemistry = combos.stream().filter(c -> "LEAD ACID".equals(c.getItemAt(0))).findFirst().get();
		for (int index : new int[] { 2, 0 })
		{
			onEdt(() -> {
				mode.setSelectedIndex(index);
				return null;
			});
			assertEquals(index == 2, chemistry.isEnabled());
		}
		sApp.mCtrl.onLoadSettingsFromDevice();
		// Reloading puts the device's 48 V back into the view.
		waitFor("the device's settings", () -> sApp.mView.getModelSettings().getVout() == 48.0);

		// the 24V model takes a 12V or 24V battery: a pick of 48V becomes 12V
		ViewNPS2400 view = onEdt(() -> new ViewNPS2400("2.5", "POWERMASTER-NPS2400"));
		// A controller with no device is enough for the view to take the version report.
		view.addCtrlListener(new CtrlNPS2400(null));
		view.onDeviceVersionReceived(new Version(1, 4), 0, new TimeStamp(0), "", "");
		combos.clear();
		onEdt(() -> collectCombos(view.getContentPane(), combos));
		javax.swing.JComboBox<?> battery = combos.stream().filter(c -> "12V".equals(c.getItemAt(0))).findFirst().get();
		// Picking index 2 is refused, and the combo falls back to index 0.
		assertEquals(0, (int) onEdt(() -> {
			battery.setSelectedIndex(2);
			return battery.getSelectedIndex();
		}));
		view.dispose();
	}

	/**
	 * Walks the component tree depth first, collecting every JComboBox. It returns null so it can
	 * serve as an onEdt callable.
	 */
	private static Object collectCombos(java.awt.Container container, List<javax.swing.JComboBox<?>> combos)
	{
		for (java.awt.Component component : container.getComponents())
		{
			if (component instanceof javax.swing.JComboBox)
			{
				combos.add((javax.swing.JComboBox<?>) component);
			}
			else if (component instanceof java.awt.Container)
			{
				collectCombos((java.awt.Container) component, combos);
			}
		}
		return null;
	}

	@Test
	public void logsAreReadSavedLoadedExportedAndErased() throws Exception
	{
		JTable table = onEdt(() -> find(sApp.mView, JTable.class, null));
		waitFor("the logs read on connection", () -> table.getRowCount() >= 1);
		// The logs were read on connection, and the first entry is the power-on event.
		assertTrue(String.valueOf(table.getValueAt(0, 0)).contains("POWER ON"));

		File xml = new File(mFolder.getRoot(), "logs.xml");
		sApp.mCtrl.onSaveLogsToFile(xml);
		File excel = new File(mFolder.getRoot(), "logs.xls");
		sApp.mCtrl.onExportLogsToExcel(excel);
		waitFor("the export", () -> excel.length() > 0);
		List<String> rows = Files.readAllLines(excel.toPath());
		assertEquals("Description\tValue\tTime", rows.get(0));
		// The export is tab separated: a header row, then the event rows.
		assertTrue(rows.get(1).startsWith("EVENT: POWER ON"));
		// The row count before erasing, which the loaded file must restore.
		int count = table.getRowCount();

		sApp.mCtrl.onEraseAllLogs();
		waitFor("the erased table", () -> table.getRowCount() == 0);
		sApp.mCtrl.onGetLogs();
		// requests are served in turn: once this one is answered, the logs are read
		sApp.mCtrl.onSetOutputVoltage(48f);
		waitForConsole("OutU:48.000V");
		// Still empty, so the device returned no logs after the erase.
		assertEquals(0, (int) onEdt(() -> table.getRowCount()));

		sApp.mCtrl.onLoadLogsFromFile(xml);
		waitFor("the loaded logs", () -> table.getRowCount() == count);
		assertEquals(count, sApp.mModel.getLogs().size());
	}

	@Test
	public void deviceClockIsWrittenAndSyncedWithThePc() throws Exception
	{
		Rtc rtc = new Rtc();
		// GregorianCalendar months start at 0, so this is 2 January 2030 03:04:05. The label is
		// matched up to the tens of seconds.
		rtc.setDate(new GregorianCalendar(2030, 0, 2, 3, 4, 5).getTime());
		sApp.mCtrl.onWriteRtc(rtc);
		waitFor("the written time", () -> shows("02/01/2030 03:04:0"));
		waitFor("the device's time", () -> sApp.mModel.getInfo().getLastAccessTime().get(GregorianCalendar.YEAR) == 2030);

		clickLater(sApp.mView, "Sync with PC");
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		waitFor("the synced time", () -> shows(today));
		// Any year other than 2030 shows the device clock moved to the PC's.
		waitFor("the device's time", () -> sApp.mModel.getInfo().getLastAccessTime().get(GregorianCalendar.YEAR) != 2030);
	}

	@Test
	public void nameAndSerialAreChanged() throws Exception
	{
		clickLater(sApp.mView, "Change");
		// The name has a non-ASCII character, to check that it survives the round trip to the
		// device.
		answerOptionPane("BENCH\u00FE7");
		waitFor("the new name", () -> "BENCH\u00FE7".equals(sApp.mModel.getInfo().getName()) && shows("BENCH\u00FE7"));

		sApp.mCtrl.onWriteSerialToDevice("SN-0042");
		// The serial is written directly through the controller rather than through a dialog.
		waitFor("the new serial", () -> "SN-0042".equals(sApp.mModel.getInfo().getSerial()) && shows("SN-0042"));
	}

	@Test
	public void outputIsSetAndMeasuredAndCountersErased() throws Exception
	{
		sApp.mCtrl.onSetOutputVoltage(24.5f);
		waitForConsole("OutU:24.500V");
		sApp.mCtrl.onSetOutputCurrent(12.5f);
		waitForConsole("OutI:12.5A");
		clickLater(sApp.mView, "Get measurements");
		waitFor("the measurements", () -> shows("OutU:24.500V; OutI:12.5A; intT:25.0"));
		// 24.5 V × 12.5 A = 306.25 W, shown rounded as 306W.
		waitFor("the live output", () -> shows("24.50V") && shows("306W"));

		// The voltage goes back to 48 V for later tests, and the erase resets the power-cycle
		// counter to 0.
		sApp.mCtrl.onSetOutputVoltage(48f);
		clickLater(sApp.mView, "Erase");
		waitFor("the erased counters", () -> sApp.mModel.getInfo().getPowerCycles() == 0 && shows("0cycles"));
	}

	@Test
	public void developerToolsPrintTheirResults() throws Exception
	{
		clickLater(sApp.mView, "Read settings");
		// The settings and data reads print their EEPROM bank, which is checked in the console.
		assertTrue(waitForConsole("Current bank : 2").contains("Settings SecEeprom2"));
		clickLater(sApp.mView, "Read data");
		assertTrue(waitForConsole("Current bank : ").contains("Data Eeprom0"));
		clickLater(sApp.mView, "Read EEPROM write counters");
		waitForConsole("Data write count: ");
		clickLater(sApp.mView, "Read digital measurements");
		waitForConsole("VoutAverage");
		clickLater(sApp.mView, "Erase EEPROM bank");
		waitForConsole("WRITE_OR_ERASE_EEPROM_BANK OK");
		sApp.mCtrl.onGetEepromSettings(-1);
		// After the bank erase, a settings read with -1 shows powerMaximal 0. After the bank is
		// written, it no longer does.
		assertTrue(waitForConsole("Current bank : ").contains("powerMaximal: 0"));
		clickLater(sApp.mView, "Write EEPROM bank");
		waitForConsole("WRITE_OR_ERASE_EEPROM_BANK OK");
		sApp.mCtrl.onGetEepromSettings(-1);
		assertFalse(waitForConsole("Current bank : ").contains("powerMaximal: 0"));

		sApp.mCtrl.onSetVoltage(30);
		sApp.mCtrl.onGetMeasurements();
		waitFor("the voltage set", () -> shows("OutU:30.000V"));
		// Back to 48 V so later tests see the usual output.
		sApp.mCtrl.onSetVoltage(48);
	}

	@Test
	public void voltageAndCurrentAreCalibrated() throws Exception
	{
		clickLater(sApp.mView, "Calibrate U");
		answerOptionPane("10");
		answerOptionPane("30");
		// the stand-in reads back the raw setpoints 512 and 3328
		float readSlope = (float) (20.0 / (3328 - 512));
		waitFor("the voltage calibration", () -> sApp.mModel.getInfo().getVoutMeasCalA() == readSlope);
		assertEquals((float) (30 - readSlope * 3328), sApp.mModel.getInfo().getVoutMeasCalB(), 1e-4);

		sApp.mCtrl.onSetOutputCurrent(10f);
		clickLater(sApp.mView, "Calibrate I");
		// The prompt stays open while the output is raised from 10 A to 40 A, then 30 is entered.
		answerOptionPane(JOptionPane.OK_OPTION);
		// the load: the stand-in's current reading follows the output current
		waitFor("the prompt", () -> com.ixnorel.test.SwingDriver.findShowing(JOptionPane.class, null) != null);
		sApp.mCtrl.onSetOutputCurrent(40f);
		waitForConsole("OutI:40.0A");
		answerOptionPane("30");
		// 30 / (400 − 100) = 0.1, compared in float.
		waitFor("the current calibration", () -> sApp.mModel.getInfo().getIoutMeasCalA() == (float) (30.0 / (400 - 100)));
		sApp.mCtrl.onGetEepromWriteCounter();
		waitForConsole("Data write count");
	}

	@Test
	public void serviceModeNeedsThePasswordAndItsChoicePersists() throws Exception
	{
		// CfgSw keeps its choices in this user preferences node.
		Preferences prefs = Preferences.userRoot().node(CfgSw.class.getName());
		clickLater(sApp.mView, "Enable");
		assertTrue(String.valueOf(answerOptionPane(JOptionPane.YES_OPTION)).startsWith("Misuse of service mode"));
		answerOptionPane("not the password");
		assertEquals("Wrong password", answerOptionPane(JOptionPane.OK_OPTION));
		assertFalse(CfgSw.isServiceMode());
		// The default of true makes a missing key fail, so the false must have been stored.
		assertFalse(prefs.getBoolean("IS_SERVICE_MODE", true));

		CfgSw.setServiceMode(true);
		assertTrue(prefs.getBoolean("IS_SERVICE_MODE", false));
		// A second fixture starts already in service mode, showing Disable instead of Enable.
		DeviceFixture app = new DeviceFixture(1, 4);
		try
		{
			waitFor("the service mode shown", () -> find(app.mView, javax.swing.JButton.class, "Disable") != null);
			clickLater(app.mView, "Disable");
			waitFor("the service mode off", () -> !CfgSw.isServiceMode());
			assertFalse(prefs.getBoolean("IS_SERVICE_MODE", true));
		}
		finally
		{
			app.close();
			// The new fixture repointed jd2xx.devices, so it is set back for the shared device.
			System.setProperty("jd2xx.devices", "NPS2400@" + sApp.mDevice.getPort());
		}
	}

	@Test
	public void readOnConnectionChoicesPersist() throws Exception
	{
		Preferences prefs = Preferences.userRoot().node(CfgSw.class.getName());
		boolean settings = CfgSw.isReadSettingOnConnection();
		boolean logs = CfgSw.isReadLogOnConnection();
		JCheckBox box = onEdt(() -> find(sApp.mView, JCheckBox.class, "Read on connection"));
		for (int i = 0; i < 2; i++)
		{
			onEdt(() -> {
				box.doClick();
				return null;
			});
			// After the first click, exactly one of the two flags differs from its start value;
			// after the second, both match again.
			assertTrue((CfgSw.isReadSettingOnConnection() != settings) ^ (CfgSw.isReadLogOnConnection() != logs) ^ (i == 1));
			// Each default is the opposite of the current flag, so the stored pref must hold the
			// flag's value for the check to pass.
			assertEquals(CfgSw.isReadSettingOnConnection(), prefs.getBoolean("IS_READ_SETTINGS_ON_CONNECTION", !CfgSw.isReadSettingOnConnection()));
			assertEquals(CfgSw.isReadLogOnConnection(), prefs.getBoolean("IS_READ_LOG_ON_CONNECTION", !CfgSw.isReadLogOnConnection()));
		}
	}
}
