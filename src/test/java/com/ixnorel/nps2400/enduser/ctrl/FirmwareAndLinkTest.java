/*
 * Runs the controller against scripted devices: a device fixture for the firmware upgrade and
 * USB-loss cases, and a socket thread from startDevice that answers only the version and info
 * requests, for the info-length and no-answer cases. Each test waits on the Swing thread for
 * labels, option panes and console lines through SwingDriver, so waitForConsole is only used after
 * teeConsole. Developer mode is global state, and close resets it after each test along with the
 * fixture.
 */
package com.ixnorel.nps2400.enduser.ctrl;

import static com.ixnorel.test.SwingDriver.answerFileChooser;
import static com.ixnorel.test.SwingDriver.answerOptionPane;
import static com.ixnorel.test.SwingDriver.clickLater;
import static com.ixnorel.test.SwingDriver.onEdt;
import static com.ixnorel.test.SwingDriver.showsLabel;
import static com.ixnorel.test.SwingDriver.teeConsole;
import static com.ixnorel.test.SwingDriver.waitFor;
import static com.ixnorel.test.SwingDriver.waitForConsole;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixnorel.nps2400.enduser.model.CfgSw;
import com.ixnorel.nps2400.enduser.model.ModelNPS2400;
import com.ixnorel.nps2400.enduser.view.ViewNPS2400;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import jd2xx.JD2XX;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Firmware upgrades through the bootloader, and the link's failure paths.
 */
public class FirmwareAndLinkTest
{
	/**
	 * Each test gets a fresh folder, removed after it, to hold the hex file the developer-mode
	 * test writes.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Only the fixture-based tests set this; the socket tests build their own controller and leave
	 * it null, which close checks.
	 */
	private DeviceFixture mApp;

	@After
	public void close() throws Exception
	{
		// Developer mode is static, so it is reset here whether or not the test turned it on;
		// otherwise it would carry into the next test.
		CfgSw.setIsDevelopperMode(false);
		if (mApp != null)
		{
			mApp.close();
		}
	}

	/**
	 * Label lookups run on the Swing thread, and a label matches when its text contains the given
	 * text, so a fragment such as an icon name is enough.
	 */
	private boolean shows(ViewNPS2400 view, String text) throws Exception
	{
		return onEdt(() -> showsLabel(view, text));
	}

	@Test
	public void olderDeviceIsOfferedTheBundledFirmware() throws Exception
	{
		// This must come before waitForConsole, which reads the buffer it starts; without it that
		// buffer is null.
		teeConsole();
		mApp = new DeviceFixture(1, 3);
		// answerOptionPane blocks until a pane shows, answers it and returns its message, so the
		// prompts are checked in the order the program raises them.
		assertEquals("A newer firmware is available, would you like to update it now?", answerOptionPane(JOptionPane.YES_OPTION));
		waitForConsole("Writing 12bytes @ 0x1080");
		assertEquals("Upgrade Completed", answerOptionPane(JOptionPane.OK_OPTION));
		waitFor("the upgraded device", () -> shows(mApp.mView, "1.4 (latest available 1.4)"));
	}

	@Test
	public void developerModeSendsAChosenHexFile() throws Exception
	{
		CfgSw.setIsDevelopperMode(true);
		mApp = new DeviceFixture(1, 4);
		mApp.waitForInfo();
		// an image holding only the info block: version 1.7, key, and the two strings it points to
		File hex = mFolder.newFile("custom.hex");
		Files.write(hex.toPath(), (":0C10800001070100F9B434459010A010E5\r\n" + ":0C1090004D6172202035203230333100D9\r\n"
				+ ":0910A00030383A31353A3432009F\r\n" + ":00000001FF\r\n").getBytes());
		// The click is queued on the Swing thread because the button opens a modal pane, which
		// would otherwise block this thread before it could answer.
		clickLater(mApp.mView, "Update");
		assertEquals("Write new firmware to the device?", answerOptionPane(JOptionPane.YES_OPTION));
		answerFileChooser(hex);
		assertEquals("Upgrade Completed", answerOptionPane(JOptionPane.OK_OPTION));
		// The expected text joins the version and the two build strings that the chosen image's
		// info block holds, so it shows the device now runs that image.
		waitFor("the upgraded device", () -> shows(mApp.mView, "1.7 built on Mar  5 2031 @ 08:15:42"));
	}

	/**
	 * The JUnit timeout bounds the direct requests below; unlike waitFor, with its 20 seconds,
	 * they have no limit of their own.
	 */
	@Test(timeout = 60000)
	public void stoppedDeviceIsShownLost() throws Exception
	{
		teeConsole();
		mApp = new DeviceFixture(1, 4);
		waitFor("the connected status", () -> shows(mApp.mView, "conn-check-check.png"));
		mApp.mDevice.close();
		waitForConsole("USB adapter connection lost");
		waitFor("the lost status", () -> shows(mApp.mView, "conn-fault-fault.png"));

		// requests that wait for their answer get it at once
		assertNull(mApp.mCtrl.onGetDigitalMeasurements());
		assertFalse(mApp.mCtrl.onSetDigitalSetpoints(512, 2730));
		assertFalse(mApp.mCtrl.onCalibrationEnable(false));
		assertFalse(mApp.mCtrl.onSetEepromCalibration(0, 1f));
	}

	/**
	 * Starts a device on the server that answers the version (1.4, model 5) and the info with a
	 * record of the length, and no other request; joins a controller to it, with the model and
	 * the view, as the program joins them.
	 */
	private static CtrlNPS2400 startDevice(ServerSocket server, int infoLength, ModelNPS2400 model, ViewNPS2400 view) throws Exception
	{
		Thread device = new Thread(() -> {
			// the first connection only names the device
			try (Socket named = server.accept(); Socket socket = server.accept())
			{
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				int value;
				// read returns -1 when the controller closes its end, which ends the loop and,
				// with it, the thread.
				while ((value = in.read()) >= 0)
				{
					if (value == 0xFE)
					{
						// ENQ is echoed back unchanged.
						out.write(0xFE);
					}
					else if (value == 0xFC)
					{
						// The request is assumed to carry no payload: after the command byte, the
						// two reads drop the length byte and the closing ETX.
						int cmd = in.read();
						in.read();
						in.read();
						// Every other command, such as the measurement and calibration requests,
						// gets no reply; unansweredRequestsReturnNoResult relies on this.
						if (cmd != 0x10 && cmd != 0x11)
						{
							continue;
						}
						// version 1.4, model 5, NPS2400, time stamp; then the info record
						byte[] reply = cmd == 0x10 ? new byte[] { 1, 4, 5, 0x10, 0, 0, 0, 0 } : new byte[infoLength];
						out.write(new byte[] { (byte) 0xFC, (byte) cmd, (byte) reply.length });
						out.write(reply);
						out.write(0xFD);
					}
				}
			}
			catch (Exception e)
			{
			}
		});
		// The thread is a daemon, so if it is still blocked in accept or read it cannot keep the
		// JVM alive after the test.
		device.setDaemon(true);
		device.start();
		JD2XX.DeviceInfo deviceInfo = DeviceFixture.deviceInfo("OTHER", server.getLocalPort());
		CtrlNPS2400 ctrl = new CtrlNPS2400(deviceInfo);
		// The listeners are joined both ways before start, so the model and view already hear what
		// the controller reports from its first exchange.
		model.addCtrlListener(ctrl);
		ctrl.addModelListener(model);
		ctrl.addViewListener(view);
		view.addCtrlListener(ctrl);
		ctrl.start();
		return ctrl;
	}

	@Test
	public void infoReplyOfAnotherLengthDropsTheDevice() throws Exception
	{
		teeConsole();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			ModelNPS2400 model = new ModelNPS2400();
			ViewNPS2400 view = new ViewNPS2400("2.5", "POWERMASTER-NPS2400");
			// The reply is 169 bytes, one short of the 170-byte record that the other socket test
			// sends and the controller accepts.
			startDevice(server, 169, model, view);
			waitForConsole("Device connection lost");
			// This lost status differs from the USB-adapter loss in stoppedDeviceIsShownLost,
			// which shows conn-fault-fault.png.
			waitFor("the lost status", () -> shows(view, "conn-check-fault.png"));
			// The short record is never stored, so the model still has no info.
			assertEquals(null, model.getInfo());
			view.dispose();
		}
	}

	@Test(timeout = 60000)
	public void unansweredRequestsReturnNoResult() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			ModelNPS2400 model = new ModelNPS2400();
			ViewNPS2400 view = new ViewNPS2400("2.5", "POWERMASTER-NPS2400");
			CtrlNPS2400 ctrl = startDevice(server, 170, model, view);
			// Waiting for the info first makes sure the link is up, so the null and false results
			// below come from unanswered requests.
			waitFor("the device info", () -> model.getInfo() != null);
			assertNull(ctrl.onGetDigitalMeasurements());
			assertFalse(ctrl.onCalibrationEnable(true));
			view.dispose();
		}
	}

	@Test
	public void nameAndSerialAreRejectedBeforeAnyInfo() throws Exception
	{
		ModelNPS2400 model = new ModelNPS2400();
		// The controller has no device info and is never started; the model holds no info, so both
		// writes are refused.
		CtrlNPS2400 ctrl = new CtrlNPS2400(null);
		ctrl.addModelListener(model);
		assertFalse(ctrl.onWriteNameToDevice("BENCH"));
		assertFalse(ctrl.onWriteSerialToDevice("SN"));
	}
}
