/*
 * Controls a device with settable output voltage and current over an FTDI USB serial link, turning
 * requests from other threads into device commands, file work and listener callbacks. Public on*
 * methods wrap each request in a Msg and put it on a bounded queue. The single worker thread
 * started by start() takes one message per pass, handles it and reports results to the view and
 * model listeners. The worker also runs a connection state machine: it opens the port (NO_USB),
 * does an ENQ and version handshake (NO_DEVICE), then in DEVICE_FOUND polls device info whenever
 * the queue stays empty for a second. Device traffic uses escaped STX/ETX frames, one request and
 * one reply at a time, while a firmware upgrade switches the port to a bootloader protocol that
 * streams Intel HEX data blocks. Both listeners must be registered before start(), because the
 * worker calls them directly.
 */
package com.ixnorel.nps2400.enduser.ctrl;

import com.ixnorel.common.lib.DataConvert;
import com.ixnorel.common.lib.QuietWrapper;
import com.ixnorel.common.lib.Rtc;
import com.ixnorel.common.lib.TimeStamp;
import com.ixnorel.common.lib.Version;
import com.ixnorel.nps2400.enduser.model.IModelNPS2400;
import com.ixnorel.nps2400.enduser.model.ModelData;
import com.ixnorel.nps2400.enduser.model.ModelDeviceInfo;
import com.ixnorel.nps2400.enduser.model.ModelDeviceSettings;
import com.ixnorel.nps2400.enduser.model.ModelDigitalMeasurements;
import com.ixnorel.nps2400.enduser.model.ModelGetMeasurements;
import com.ixnorel.nps2400.enduser.model.ModelLogEntry;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputCurrent;
import com.ixnorel.nps2400.enduser.model.ModelSetOutputVoltage;
import com.ixnorel.nps2400.enduser.view.IViewNPS2400;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jd2xx.JD2XX;

public class CtrlNPS2400 implements ICtrlNPS2400, Runnable {
	/**
	 * Set through addViewListener. Every view call in this class is made on the worker thread, so
	 * view callbacks arrive off the caller's thread.
	 */
	private IViewNPS2400 mListenerView = null;
	/**
	 * Holds the current settings, info, name, serial and logs. Caller threads write to it in the
	 * onWrite* and onSave* methods, and the worker later reads those values back when it handles
	 * the queued message.
	 */
	private IModelNPS2400 mListenerModel = null;

	// Segment interface
	private final int UART_FRAME_CHAR_STX = 0xFC;
	private final int UART_FRAME_CHAR_ETX = 0xFD;
	private final int UART_FRAME_CHAR_ENQ = 0xFE;
	private final int UART_FRAME_CHAR_ESC = 0xFF;
	/**
	 * Command codes, sent as the second byte of each frame. Replies are matched to requests only
	 * by order, because the command byte of a reply is never checked.
	 */
	private final int UART_CMD_GET_VERSION_AND_TIME = 0x10;
	private final int UART_CMD_GET_INFO = 0x11;
	private final int UART_CMD_GET_LOG = 0x12;
	private final int UART_CMD_GET_SETTINGS = 0x13;
	private final int UART_CMD_SET_SETTINGS = 0x14;
	private final int UART_CMD_SET_RTC = 0x15;
	private final int UART_CMD_SET_NAME = 0x16;
	private final int UART_CMD_ERASE_LOGS = 0x17;
	private final int UART_CMD_SET_SERIAL = 0x18;
	private final int UART_CMD_GET_EEPROM_DATA = 0x19;
	private final int UART_CMD_ERASE_COUNTERS = 0x1A;
	private final int UART_CMD_SET_VOLTAGE = 0x30;
	private final int UART_CMD_GET_EEPROM_WRITE_COUNT = 0x31;
	private final int UART_CMD_GET_DIGITAL_MEASUREMENTS = 0x32;
	private final int UART_CMD_SET_DIGITAL_SETPOINTS = 0x33;
	private final int UART_CMD_CALIBRATION_ENABLE = 0x35;
	private final int UART_CMD_SET_EEPROM_CALIBRATION = 0x36;
	private final int UART_CMD_GET_EEPROM_SETTINGS = 0x37;
	private final int UART_CMD_WRITE_OR_ERASE_EEPROM_BANK = 0x38;
	private final int UART_CMD_SET_OUTPUT_VOLTAGE = 0x40;
	private final int UART_CMD_SET_OUTPUT_CURRENT = 0x41;
	private final int UART_CMD_GET_MEASUREMENTS = 0x42;

	// Device specification
	private final JD2XX mFtdi;
	/**
	 * When null, the worker opens the port by its description string. Otherwise it opens the port
	 * at this device's location.
	 */
	private final JD2XX.DeviceInfo mDeviceInfo;
	/**
	 * Compared with byte 3 of the version reply. A reply is accepted with length 3, or with length
	 * 4 or at least 8 when this type byte matches; lengths 5 to 7 are never accepted.
	 */
	private final byte DEVICE_TYPE_NPS2400 = 0x10;

	// Send/Receive data block from this queue
	private final BlockingQueue<Msg> mMsgQueue = new ArrayBlockingQueue<Msg>(100);

	// States of the communication sm
	enum COMM_STATE {
		/**
		 * NO_USB means the port is not open, NO_DEVICE means the port is open but the handshake
		 * has not succeeded, and DEVICE_FOUND means framed requests and info polls may run.
		 */
		NO_USB, NO_DEVICE, DEVICE_FOUND
	}

	/**
	 * Moves from NO_USB to NO_DEVICE when the port opens, and from NO_DEVICE to DEVICE_FOUND on an
	 * accepted version reply. It returns to NO_DEVICE on a failed info poll or an upgrade, and to
	 * NO_USB when the purge or ENQ write fails.
	 */
	COMM_STATE mCommState = COMM_STATE.NO_USB;

	// Segment struct
	private class Segment {
		/**
		 * For a received frame this holds whatever byte followed STX, stored without comparing it
		 * to the request.
		 */
		private int mCmd;
		/**
		 * Counts decoded payload bytes. On send it is how many bytes of mBuffer go out before
		 * escaping; on receive it is the length byte read from the wire, in the range 0 to 255.
		 */
		private int mLen;
		private byte mBuffer[];

		Segment() {
			mCmd = 0;
			mLen = 0;
			mBuffer = null;
		}

		Segment(int cmd) {
			mCmd = cmd;
			mLen = 0;
			mBuffer = null;
		}

		Segment(int cmd, int len, byte buffer[]) {
			mCmd = cmd;
			mLen = len;
			mBuffer = buffer;
		}

		public void setCmd(int cmd) {
			mCmd = cmd;
		}

		public void setLen(int len) {
			mLen = len;
		}

		public void setBuffer(byte[] buffer) {
			mBuffer = buffer;
		}

		public int getCmd() {
			return mCmd;
		}

		public int getLen() {
			return mLen;
		}

		public byte[] getBuffer() {
			return mBuffer;
		}

		/**
		 * Names only the ten commands in the switch. Any other code prints with an empty name, for
		 * example "Cmd= , len=2" for a SET_OUTPUT_VOLTAGE frame, while a log frame gives "Cmd=
		 * GET_LOG, len=30".
		 */
		public String toString() {
			String str = "";
			str += "Cmd= ";
			switch (mCmd) {
			case UART_CMD_GET_VERSION_AND_TIME:
				str += "GET_VERSION_AND_TIME";
				break;
			case UART_CMD_GET_INFO:
				str += "GET_INFO";
				break;
			case UART_CMD_GET_LOG:
				str += "GET_LOG";
				break;
			case UART_CMD_GET_SETTINGS:
				str += "GET_SETTINGS";
				break;
			case UART_CMD_SET_SETTINGS:
				str += "SET_SETTINGS";
				break;
			case UART_CMD_SET_RTC:
				str += "SET_RTC";
				break;
			case UART_CMD_SET_NAME:
				str += "SET_NAME";
				break;
			case UART_CMD_SET_SERIAL:
				str += "SET_SERIAL";
				break;
			case UART_CMD_ERASE_LOGS:
				str += "ERASE_LOGS";
				break;
			case UART_CMD_ERASE_COUNTERS:
				str += "ERASE_COUNTERS";
				break;
			}
			str += ", len=" + mLen;
			return str;
		}
	}

	/**
	 * Work item for the worker. mHeader selects the action, and the type of mObject depends on it:
	 * a File for file actions, an Rtc, an InputStream for an upgrade, a boxed Integer or Float, or
	 * a holder object that carries a reply queue.
	 */
	private class Msg {
		/**
		 * These header codes are separate from the UART command codes; only the two switches in
		 * run() dispatch on them.
		 */
		private final static int LOAD_LOGS_FROM_DEVICE = 1;
		private final static int LOAD_SETTING_FROM_DEVICE = 2;
		private final static int WRITE_SETTINGS_TO_DEVICE = 3;
		private final static int UPGRADE_DEVICE = 4;
		private final static int SAVE_SETTINGS_TO_FILE = 10;
		private final static int LOAD_SETTINGS_FROM_FILE = 11;
		private final static int SAVE_LOGS_TO_FILE = 12;
		private final static int LOAD_LOGS_FROM_FILE = 13;
		private final static int WRITE_RTC = 14;
		private final static int WRITE_NAME_TO_DEVICE = 15;
		private final static int ERASE_ALL_LOGS = 16;
		private final static int WRITE_SERIAL_TO_DEVICE = 17;
		private final static int EXPORT_LOGS_TO_EXCEL = 18;
		private final static int LOAD_DATA_FROM_DEVICE = 19;

		private final static int SET_DEVICE_VOLTAGE = 20;
		private final static int GET_EEPROM_WRITE_COUNTER = 21;
		private final static int GET_DIGITAL_MEASUREMENTS = 22;
		private final static int SET_DIGITAL_SETPOINTS = 23;
		private final static int CALIBRATION_ENABLE = 24;
		private final static int SET_EEPROM_CALIBRATION = 25;
		private final static int GET_EEPROM_SETTINGS = 26;
		private final static int WRITE_OR_ERASE_EEPROM_BANK = 27;
		private final static int SET_OUTPUT_VOLTAGE = 28;
		private final static int SET_OUTPUT_CURRENT = 29;
		private final static int GET_MEASUREMENTS = 30;
		private final static int ERASE_COUNTERS = 31;

		private final int mHeader;
		private final Object mObject;

		Msg(int header, Object object) {
			mHeader = header;
			mObject = object;
		}

		public int getHeader() {
			return mHeader;
		}

		public Object getObject() {
			return mObject;
		}
	}

	/**
	 * Only creates the driver handle. The worker opens the port later, in NO_USB state.
	 */
	public CtrlNPS2400(JD2XX.DeviceInfo deviceInfo) {
		mFtdi = new JD2XX();
		mDeviceInfo = deviceInfo;
	}

	public void start() {
		// Runs the endless worker loop on a new thread. All port and file I/O in this class
		// happens there.
		new Thread(this).start();
	}

	/**
	 * Replaces any earlier listener instead of adding a second one.
	 */
	public void addViewListener(IViewNPS2400 listener) {
		mListenerView = listener;
	}

	public void addModelListener(IModelNPS2400 listener) {
		mListenerModel = listener;
	}

	@Override
	public boolean onDeviceUpdgrade(InputStream stream) {
		try {
			// offer with a zero timeout never waits: it returns false at once when all 100 slots
			// are taken. True only means the request was queued. The upgrade runs later on the
			// worker and reports through onUpgradeState, onUpgradeError or onUpgradeCompleted.
			return mMsgQueue.offer(new Msg(Msg.UPGRADE_DEVICE, stream), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onWriteRtc(Rtc rtc) {
		try {
			// The worker reads the Rtc when it handles the message, and only in DEVICE_FOUND.
			// After a reply frame it hands the same object to the view's onSetRtc.
			return mMsgQueue.offer(new Msg(Msg.WRITE_RTC, rtc), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onGetLogs() {
		try {
			// Results come back as view callbacks: onClearLogs, then one onAddLogEntry per entry,
			// then onGetLogsCompleted.
			return mMsgQueue.offer(new Msg(Msg.LOAD_LOGS_FROM_DEVICE, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onLoadSettingsFromDevice() {
		try {
			return mMsgQueue.offer(new Msg(Msg.LOAD_SETTING_FROM_DEVICE, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onWriteSettingsToDevice(ModelDeviceSettings settings) {
		// Set the model settings first for send settings to device
		mListenerModel.onSetSettings(settings);
		try {
			// The message carries no settings. The worker reads them back from the model with
			// getSettings() when it sends them, which is why the model is updated first.
			return mMsgQueue.offer(new Msg(Msg.WRITE_SETTINGS_TO_DEVICE, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onSaveSettingsToFile(File file, ModelDeviceSettings settings) {
		// The settings travel through the model here too: the worker serializes whatever
		// mListenerModel.getSettings() returns at the time it handles the message.
		mListenerModel.onSetSettings(settings);
		try {
			return mMsgQueue.offer(new Msg(Msg.SAVE_SETTINGS_TO_FILE, file), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onLoadSettingsFromFile(File file) {
		try {
			// Loading runs on the worker whatever the connection state is. It replaces the model
			// and view settings only when the file parses to ModelDeviceSettings.
			return mMsgQueue.offer(new Msg(Msg.LOAD_SETTINGS_FROM_FILE, file), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onSaveLogsToFile(File file) {
		try {
			// The worker writes the model's current log list to the file as XML, in any connection
			// state.
			return mMsgQueue.offer(new Msg(Msg.SAVE_LOGS_TO_FILE, file), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onExportLogsToExcel(File file) {
		try {
			// Produces a tab-separated text file rather than a spreadsheet binary; the worker
			// builds it from the model's logs.
			return mMsgQueue.offer(new Msg(Msg.EXPORT_LOGS_TO_EXCEL, file), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onEraseAllLogs() {
		try {
			// The device erase and the clearing of model and view both happen only when the worker
			// handles this in DEVICE_FOUND.
			return mMsgQueue.offer(new Msg(Msg.ERASE_ALL_LOGS, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onLoadLogsFromFile(File file) {
		try {
			// The worker parses the whole file before it clears model and view logs.
			return mMsgQueue.offer(new Msg(Msg.LOAD_LOGS_FROM_FILE, file), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onWriteNameToDevice(String name) {
		// First set the device name from the view to the model
		if (false == mListenerModel.onSetName(name)) {
			// A name rejected by the model stops here, so nothing is queued and the device keeps
			// its current name.
			return false;
		}

		// Now send new device name to the device
		try {
			// The worker takes the name from the model's info and writes it into a 16-byte field.
			return mMsgQueue.offer(new Msg(Msg.WRITE_NAME_TO_DEVICE, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onWriteSerialToDevice(String serial) {
		// First set the device serial from the view to the model
		if (false == mListenerModel.onSetSerial(serial)) {
			// A serial rejected by the model is never queued.
			return false;
		}

		// Now send new device serial to the device
		try {
			return mMsgQueue.offer(new Msg(Msg.WRITE_SERIAL_TO_DEVICE, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	// Load data from device. If parameter is <0, read and print the data of
	// all EEPROM banks and RAM. Otherwise read only the given one.
	@Override
	public boolean onLoadDataFromDevice(int index) {
		try {
			// Boxed so the worker can unbox it. Per the worker's handler, 0 to 4 select single
			// banks and any negative value dumps all five.
			return mMsgQueue.offer(new Msg(Msg.LOAD_DATA_FROM_DEVICE, new Integer(index)), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onSetVoltage(int voltage) {
		try {
			// The worker sends only the low eight bits as one byte, so 300 goes out as 44.
			return mMsgQueue.offer(new Msg(Msg.SET_DEVICE_VOLTAGE, new Integer(voltage)), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onGetEepromWriteCounter() {
		try {
			// The worker prints the two counters to standard output; no listener gets them.
			return mMsgQueue.offer(new Msg(Msg.GET_EEPROM_WRITE_COUNTER, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public ModelDigitalMeasurements onGetDigitalMeasurements() {
		// A one-slot queue carries the reply back. The handler offers exactly one one-element
		// array, holding null on failure, and the caller blocks in take() until then.
		BlockingQueue<ModelDigitalMeasurements[]> queue = new ArrayBlockingQueue<ModelDigitalMeasurements[]>(1);
		try {
			if (mMsgQueue.offer(new Msg(Msg.GET_DIGITAL_MEASUREMENTS, queue), 0, TimeUnit.MILLISECONDS) == false) {
				// A full queue returns null without waiting, the same value a failed request
				// produces.
				return null;
			}

			return queue.take()[0];
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Argument of SET_DIGITAL_SETPOINTS. Both values go out as 16-bit fields, and mQueue receives
	 * exactly one true or false from the worker.
	 */
	private class DigitalSetpoints {
		int mVoltage;
		int mCurrent;
		BlockingQueue<Boolean> mQueue;

		private DigitalSetpoints(int voltage, int current, BlockingQueue<Boolean> queue) {
			mVoltage = voltage;
			mCurrent = current;
			mQueue = queue;
		}
	}

	@Override
	public boolean onSetDigitalSetpoints(int voltage, int current) {
		// One slot is enough because the worker answers each such message exactly once. The first
		// switch answers when no device is connected, and the device switch answers in
		// DEVICE_FOUND.
		BlockingQueue<Boolean> queue = new ArrayBlockingQueue<Boolean>(1);
		try {
			if (mMsgQueue.offer(new Msg(Msg.SET_DIGITAL_SETPOINTS, new DigitalSetpoints(voltage, current, queue)), 0,
					TimeUnit.MILLISECONDS) == false) {
				return false;
			}

			// Blocks the caller until the worker answers. True means some reply frame arrived, but
			// its contents are not examined.
			return queue.take();

		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Argument of CALIBRATION_ENABLE. mState goes out as one boolean byte, and the reply queue
	 * works as in DigitalSetpoints.
	 */
	private class CalibrationEnable {
		boolean mState;
		BlockingQueue<Boolean> mQueue;

		public CalibrationEnable(boolean state, BlockingQueue<Boolean> queue) {
			mState = state;
			mQueue = queue;
		}
	}

	@Override
	public boolean onCalibrationEnable(boolean state) {
		// Works like onSetDigitalSetpoints: the caller blocks for a single true or false.
		BlockingQueue<Boolean> queue = new ArrayBlockingQueue<Boolean>(1);
		try {
			if (mMsgQueue.offer(new Msg(Msg.CALIBRATION_ENABLE, new CalibrationEnable(state, queue)), 0,
					TimeUnit.MILLISECONDS) == false) {
				return false;
			}

			return queue.take();

		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Argument of SET_EEPROM_CALIBRATION. mIndex is sent as one byte and mValue as a float at
	 * offset 2 of a six-byte payload.
	 */
	private class CalibrationValue {
		int mIndex;
		float mValue;
		BlockingQueue<Boolean> mQueue;

		private CalibrationValue(int index, float value, BlockingQueue<Boolean> queue) {
			mIndex = index;
			mValue = value;
			mQueue = queue;
		}
	}

	@Override
	public boolean onSetEepromCalibration(int index, float value) {
		// Blocks for one answer, as onSetDigitalSetpoints does.
		BlockingQueue<Boolean> queue = new ArrayBlockingQueue<Boolean>(1);
		try {
			if (mMsgQueue.offer(new Msg(Msg.SET_EEPROM_CALIBRATION, new CalibrationValue(index, value, queue)), 0,
					TimeUnit.MILLISECONDS) == false) {
				return false;
			}

			return queue.take();

		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	// Load settings from device. If parameter is <0, read and print the
	// settings of all EEPROM banks and RAM. Otherwise print the settings of
	// the given one.
	@Override
	public boolean onGetEepromSettings(int index) {
		try {
			// Boxed index. Negative means all five areas, otherwise the low eight bits select one.
			// The results are only printed to standard output.
			return mMsgQueue.offer(new Msg(Msg.GET_EEPROM_SETTINGS, new Integer(index)), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	/**
	 * Argument of WRITE_OR_ERASE_EEPROM_BANK. There is no reply queue, because the worker only
	 * prints OK or NOK for this request.
	 */
	private class WriteEraseEepromBank {
		boolean mErase;
		int mBank;

		public WriteEraseEepromBank(boolean erase, int bank) {
			mErase = erase;
			mBank = bank;
		}
	}

	@Override
	public boolean onEepromWriteEraseBank(boolean erase, int bank) {
		WriteEraseEepromBank data = new WriteEraseEepromBank(erase, bank);
		try {
			// Returns once the request is queued; the outcome appears only in the worker's console
			// output.
			return mMsgQueue.offer(new Msg(Msg.WRITE_OR_ERASE_EEPROM_BANK, data), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onSetOutputVoltage(float outU) {
		try {
			// The worker multiplies by 100 and truncates toward zero, so 12.345 becomes 1234 in a
			// 16-bit field.
			return mMsgQueue.offer(new Msg(Msg.SET_OUTPUT_VOLTAGE, new Float(outU)), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onSetOutputCurrent(float outI) {
		try {
			// The worker multiplies by 10 and truncates, so 2.57 becomes 25.
			return mMsgQueue.offer(new Msg(Msg.SET_OUTPUT_CURRENT, new Float(outI)), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onGetMeasurements() {
		try {
			// The reply is parsed into ModelGetMeasurements and delivered through the view's
			// onGetMeasurements.
			return mMsgQueue.offer(new Msg(Msg.GET_MEASUREMENTS, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public boolean onEraseCounters() {
		try {
			// The worker sends a fixed 4-byte value with the command and discards the reply, and
			// it notifies no listener.
			return mMsgQueue.offer(new Msg(Msg.ERASE_COUNTERS, null), 0, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			return false;
		}
	}

	@Override
	public void run() {
		// Each pass handles at most one message in three steps: file work and failure answers,
		// then an upgrade if one was requested, then one step of the connection state machine.
		// With an empty queue poll waits the full second, so idle info polls are spaced by that
		// timeout plus the exchange time.
		while (true) {
			// Wait to send and receive data block
			Msg msg = null;

			try {
				// An interrupt is logged and leaves msg null, so the pass continues as an idle
				// pass.
				msg = mMsgQueue.poll(1000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
			}

			// File requests are handled here whatever the connection state. Device requests are
			// handled only in the DEVICE_FOUND branch below. A device request taken from the queue
			// in any other state is dropped, even though offer() returned true; one whose caller
			// waits for the answer is answered here with its failure.
			if (null != msg) {
				switch (msg.getHeader()) {
				case Msg.LOAD_LOGS_FROM_DEVICE:
					break;
				case Msg.LOAD_SETTING_FROM_DEVICE:
					break;
				case Msg.WRITE_SETTINGS_TO_DEVICE:
					break;
				case Msg.SAVE_SETTINGS_TO_FILE:
					// Writing needs no type permissions, so a plain XStream is used here; only
					// loading goes through createFileXStream.
					XStream xstream = new XStream(new DomDriver());
					ModelDeviceSettings settings = mListenerModel.getSettings();
					// try-with-resources closes the writer even when write throws. An IOException
					// is only logged, and the view is not told.
					try (FileWriter oWrite = new FileWriter((File) msg.getObject())) {
						oWrite.write(xstream.toXML(settings));
					} catch (IOException ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
					}
					break;

				case Msg.LOAD_SETTINGS_FROM_FILE:
					xstream = createFileXStream();
					try {
						// A file holding another type fails the cast before anything is stored.
						// That exception, like a rejected type, ends in the INFO catch and leaves
						// the settings unchanged.
						settings = (ModelDeviceSettings) xstream.fromXML(new FileReader((File) msg.getObject()));
						mListenerModel.onSetSettings(settings);
						mListenerView.onRefreshSettings(settings);
					} catch (FileNotFoundException ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
					} catch (Exception ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.INFO, null, ex);
					}
					break;

				case Msg.SAVE_LOGS_TO_FILE:
					xstream = new XStream(new DomDriver());
					List<ModelLogEntry> log = mListenerModel.getLogs();
					try (FileWriter oWrite = new FileWriter((File) msg.getObject())) {
						oWrite.write(xstream.toXML(log));
					} catch (IOException ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
					}
					break;

				case Msg.LOAD_LOGS_FROM_FILE:
					xstream = createFileXStream();
					try {
						// The file is parsed completely before anything is cleared, so an
						// unreadable file leaves the current logs in model and view as they were.
						List<ModelLogEntry> logs = (List<ModelLogEntry>) xstream
								.fromXML(new FileReader((File) msg.getObject()));

						// First erase model/view and add one by one
						mListenerModel.onClearLogs();
						mListenerView.onClearLogs();

						// Entries go to model and view in file order, the same path that device
						// log reads use.
						for (ModelLogEntry modelLogEntry : logs) {
							mListenerModel.onAddLogEntry(modelLogEntry);
							mListenerView.onAddLogEntry(modelLogEntry);
						}

					} catch (FileNotFoundException ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
					} catch (Exception ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.INFO, null, ex);
					}
					break;
				case Msg.EXPORT_LOGS_TO_EXCEL:
					// Writes a header row and then one row per entry, each with description, value
					// and time stamp separated by tabs and ending in CRLF.
					List<ModelLogEntry> logs = mListenerModel.getLogs();
					try (FileWriter oWrite = new FileWriter((File) msg.getObject())) {
						oWrite.write("Description" + "\t" + "Value" + "\t" + "Time" + "\r\n");
						for (ModelLogEntry modelLogEntry : logs) {
							oWrite.write(modelLogEntry.getEventDescription() + "\t" + modelLogEntry.getEventValue()
									+ "\t" + modelLogEntry.getTimeStamp() + "\r\n");
						}
					} catch (IOException ex) {
						Logger.getLogger(CtrlNPS2400.class.getName()).log(Level.SEVERE, null, ex);
					}
					break;
				case Msg.WRITE_RTC:
					break;
				case Msg.WRITE_NAME_TO_DEVICE:
					break;
				case Msg.ERASE_ALL_LOGS:
					break;
				case Msg.WRITE_SERIAL_TO_DEVICE:
					break;
				case Msg.LOAD_DATA_FROM_DEVICE:
					break;
				case Msg.SET_DEVICE_VOLTAGE:
					break;
				case Msg.GET_EEPROM_WRITE_COUNTER:
					break;
				case Msg.GET_DIGITAL_MEASUREMENTS:
					// new ModelDigitalMeasurements[1] is a one-element array whose slot is null;
					// onGetDigitalMeasurements returns that null.
					if (mCommState != CtrlNPS2400.COMM_STATE.DEVICE_FOUND) {
						((BlockingQueue<ModelDigitalMeasurements[]>) msg.getObject()).offer(new ModelDigitalMeasurements[1]);
					}
					break;
				case Msg.SET_DIGITAL_SETPOINTS:
					if (mCommState != CtrlNPS2400.COMM_STATE.DEVICE_FOUND) {
						((DigitalSetpoints) msg.getObject()).mQueue.offer(false);
					}
					break;
				case Msg.CALIBRATION_ENABLE:
					if (mCommState != CtrlNPS2400.COMM_STATE.DEVICE_FOUND) {
						((CalibrationEnable) msg.getObject()).mQueue.offer(false);
					}
					break;
				case Msg.SET_EEPROM_CALIBRATION:
					if (mCommState != CtrlNPS2400.COMM_STATE.DEVICE_FOUND) {
						((CalibrationValue) msg.getObject()).mQueue.offer(false);
					}
					break;
				case Msg.GET_EEPROM_SETTINGS:
					break;
				case Msg.WRITE_OR_ERASE_EEPROM_BANK:
					break;
				case Msg.SET_OUTPUT_VOLTAGE:
					break;
				case Msg.SET_OUTPUT_CURRENT:
					break;
				case Msg.GET_MEASUREMENTS:
					break;
				case Msg.ERASE_COUNTERS:
					break;
				}
			}

			if (mFtdi == null) {
				continue;
			}

			// Handle user request to upgrade device
			if ((msg != null) && (msg.getHeader() == Msg.UPGRADE_DEVICE)) {
				try {
					try {
						// Switch the FTDI chip to bit bang mode and toggle
						// the control lines
						mFtdi.setBitMode(0xCC, 32);
						QuietWrapper.sleep(10);

						mFtdi.clrRts();
						mFtdi.setDtr();
						mFtdi.setRts();
						mFtdi.clrRts();
						mFtdi.setRts();
						mFtdi.clrDtr();

					} catch (IOException ex1) {
						// Fall back to bit bang mode with another pin mask
						mFtdi.setBitMode(0xC0, 32);
						QuietWrapper.sleep(10);
					}

					// Change baudrate to 9600Bauds
					mFtdi.setBaudRate(9600);
					mFtdi.setDataCharacteristics((byte) 8, (byte) 0, (byte) 2);

					// Report the device as lost while upgrading
					mListenerView.onDeviceLost();
					mCommState = CtrlNPS2400.COMM_STATE.NO_DEVICE;

					// Call Upgrade firmware procedure
					if (thread_call_upgrade((InputStream) msg.mObject) == false) {
						mListenerView.onUpgradeError();
					} else {
						mListenerView.onUpgradeCompleted();
					}

					// Set D2XX Data Chars
					mFtdi.setDataCharacteristics((byte) 8, (byte) 0, (byte) 0);

					// Reset chip and return to normal FTDI mode
					try {
						// Errors here are ignored so that the baud rate step below still runs.
						mFtdi.clrRts();
						mFtdi.setDtr();
						mFtdi.clrDtr();
						mFtdi.setBitMode(0xC0, 32);
						QuietWrapper.sleep(10);
					} catch (IOException ex) {
					}

					// Change FTDI baudrate to 38400Bauds
					try {
						mFtdi.setBaudRate(38400);
						mFtdi.purge(3);
					} catch (IOException ex) {
					}

				} catch (IOException ex) {
					// The port could not be set up for the bootloader
					mListenerView.onUpgradeError();
				}
			}

			// One state machine step per pass: open the port, attempt the handshake, or in
			// DEVICE_FOUND run either the queued request or an info poll.
			switch (mCommState) {
			case NO_USB: // Open USB to serial if exists
				// Open by description, or by location if a device was given
				try {
					// Open the device
					if (mDeviceInfo == null) {
						mFtdi.openByDescription("NPS2400");
					} else {
						mFtdi.openByLocation(mDeviceInfo.location);
					}

					// Sets up the port for framed traffic: control lines cleared, 38400 baud, read
					// and write timeouts of 1000 ms, and the same bit mode the upgrade code
					// restores.
					mFtdi.clrRts();
					mFtdi.clrDtr();
					mFtdi.setBaudRate(38400);
					mFtdi.setDataCharacteristics((byte) 8, (byte) 0, (byte) 0);
					mFtdi.setTimeouts(1000, 1000);
					mFtdi.setBitMode(0xC0, 32);

					mListenerView.onUsbToSerialFound();
					// The next pass starts the handshake. Failed opens retry after a 500 ms sleep
					// plus the next poll wait.
					mCommState = CtrlNPS2400.COMM_STATE.NO_DEVICE;
				} catch (IOException ex) {
					// Maybe wait a little before trying again
					QuietWrapper.sleep(500);
				}
				break;

			case NO_DEVICE: // Poll for the parser (reset)
				// Purge all pending data and send an ENQ
				try {
					mFtdi.purge(3);
					// The device is expected to echo ENQ. Any other byte or a read error leads to
					// another try after 500 ms.
					mFtdi.write(UART_FRAME_CHAR_ENQ);
				} catch (IOException ex) {
					try {
						mFtdi.close();
					} catch (IOException ex1) {
					}
					mListenerView.onUsbToSerialLost();
					mCommState = CtrlNPS2400.COMM_STATE.NO_USB;
				}

				// Poll for data on serial port if exists
				try {
					if (mFtdi.read() == UART_FRAME_CHAR_ENQ) {

						// Send CMD_GET_VERSION_AND_TIME and then wait for a
						// response
						QuietWrapper.sleep(500);
						thread_send_segment(new Segment(UART_CMD_GET_VERSION_AND_TIME));

						Segment seg = thread_dissect_segment();
						if (null != seg) {
							// Reply layout: bytes 0 and 1 build the Version, byte 2 is passed on
							// as an unsigned number, byte 3 is the device type, and bytes 4 to 7
							// are a U32 time stamp.
							Version version = new Version(seg.getBuffer()[0] & 0xFF, seg.getBuffer()[1] & 0xFF);

							// Reply with product code, time and build date
							if (seg.getLen() >= 8 && seg.getBuffer()[3] == DEVICE_TYPE_NPS2400) {
								String build_date = "";
								String build_time = "";
								try {
									build_date = DataConvert.getString(seg.getBuffer(), 8, 16);
									build_time = DataConvert.getString(seg.getBuffer(),
											8 + build_date.length() + 1, 16);
									System.out.println("Build date: " + build_date + " @ " + build_time);
								} catch (Exception ex) {
								}

								mListenerView.onDeviceFound();
								mListenerView.onDeviceVersionReceived(version, seg.getBuffer()[2] & 0xFF,
										new TimeStamp(DataConvert.getU32(seg.getBuffer(), 4)), build_date, build_time);
								mCommState = CtrlNPS2400.COMM_STATE.DEVICE_FOUND;
							}

							// Reply with product code and time
							else if (seg.getLen() == 8 && seg.getBuffer()[3] == DEVICE_TYPE_NPS2400) {
								mListenerView.onDeviceFound();
								mListenerView.onDeviceVersionReceived(version, seg.getBuffer()[2] & 0xFF,
										new TimeStamp(DataConvert.getU32(seg.getBuffer(), 4)), "", "");
								mCommState = CtrlNPS2400.COMM_STATE.DEVICE_FOUND;
							}
							// Reply with product code only
							else if (seg.getLen() == 4 && seg.getBuffer()[3] == DEVICE_TYPE_NPS2400) {
								mListenerView.onDeviceFound();
								mListenerView.onDeviceVersionReceived(version, seg.getBuffer()[2] & 0xFF,
										new TimeStamp(0), "", "");
								mCommState = CtrlNPS2400.COMM_STATE.DEVICE_FOUND;
							} // Reply without product code
							else if (seg.getLen() == 3) {
								mListenerView.onDeviceFound();
								mListenerView.onDeviceVersionReceived(version, seg.getBuffer()[2] & 0xFF,
										new TimeStamp(0), "", "");
								mCommState = CtrlNPS2400.COMM_STATE.DEVICE_FOUND;
							}
						}
						// Breaking here skips the 500 ms retry sleep whether or not the reply was
						// accepted. An unaccepted reply leaves the state at NO_DEVICE for another
						// ENQ.
						break;
					}
				} catch (IOException ex) {
				}
				// Maybe wait a little before trying again
				QuietWrapper.sleep(500);
				break;

			case DEVICE_FOUND: // Send/Receive data block if serial exists
				// This is a polling cmd, send and receive info model data
				if (null == msg) {
					thread_send_segment(new Segment(UART_CMD_GET_INFO));

					Segment seg = thread_dissect_segment();
					if (null == seg || seg.getLen() != 170) {
						mListenerView.onDeviceLost();
						mCommState = CtrlNPS2400.COMM_STATE.NO_DEVICE;
						QuietWrapper.sleep(500);
						break;
					}

					// Parsing device info
					ModelDeviceInfo info = new ModelDeviceInfo();
					// The shared Offset acts as a read cursor that each getter advances, so the
					// order of these calls must match the order of fields in the reply.
					DataConvert.Offset offset = new DataConvert.Offset(0);

					info.setName(DataConvert.getString(seg.getBuffer(), offset, 16));
					info.setSerial(DataConvert.getString(seg.getBuffer(), offset, 16));
					info.setAveragePower(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setAverageCurrent(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setAverageTemp(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setAverageCount(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setIoutMeasCalA(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setIoutMeasCalB(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVoutMeasCalA(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVoutMeasCalB(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setIoutPwmCalA(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setIoutPwmCalB(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVoutPwmCalA(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVoutPwmCalB(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVinMeasCalA(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVinMeasCalB(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVpfcMeasCalA(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setVpfcMeasCalB(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setPowerCycles(DataConvert.getU32(seg.getBuffer(), offset));
					info.setOperatingTime(DataConvert.getU32(seg.getBuffer(), offset));
					info.setFanOperatingTime(DataConvert.getU32(seg.getBuffer(), offset));
					// Both U32 values are device time stamps, converted to calendars through
					// TimeStamp.
					info.setMaintenance_since_last_time(new TimeStamp(DataConvert
							.getU32(seg.getBuffer(), offset)).getGregorianCalendar());
					info.setLastAccessTime(new TimeStamp(DataConvert.getU32(seg.getBuffer(),
							offset)).getGregorianCalendar());
					info.setGridEventCount(DataConvert.getU16(seg.getBuffer(), offset));
					info.setLoadEventCount(DataConvert.getU16(seg.getBuffer(), offset));
					info.setEnvironementEventCount(DataConvert.getU16(seg.getBuffer(), offset));
					info.setOl_on_time_ms(DataConvert.getU16(seg.getBuffer(), offset));
					info.setMaintenance_time_interval_kilo_hours(DataConvert.getU16(seg.getBuffer(), offset));
					info.setMaintenance_alarm_enable(DataConvert.getBool(seg.getBuffer(), offset));
					// Skips 21 bytes that are not stored in the model, before the live readings.
					offset.increment(21);
					info.setCurrentVin(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setCurrentVout(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setCurrentIout(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setCurrentTemp(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setCurrentExtTemp(DataConvert.getFloat(seg.getBuffer(), offset));
					info.setFanSpeed(DataConvert.getS16(seg.getBuffer(), offset));

					// Send info data to model and view
					mListenerModel.onSetInfo(info);
					mListenerView.onRefreshInfo(info);
					// continue starts the next pass at once, skipping the purge and the request
					// switch, which need a message.
					continue;
				}

				// Purge all pending data
				try {
					// Drops bytes still waiting in the port, so the next dissect starts at this
					// request's reply.
					mFtdi.purge(3);
				} catch (IOException ex) {
				}

				switch (msg.getHeader()) {
				case Msg.LOAD_LOGS_FROM_DEVICE:
					// First erase model/view
					mListenerModel.onClearLogs();
					mListenerView.onClearLogs();

					// Send cmd to nps
					thread_send_segment(new Segment(UART_CMD_GET_LOG));
					// The device answers with one or more frames. The loop ends at the first
					// missing, broken or empty frame, so an empty frame marks the end of the logs.
					while (true) {
						Segment seg = thread_dissect_segment();
						if (null == seg || seg.getLen() <= 0) {
							break;
						}

						// Parsing device logs
						for (int index = 0; index < seg.getLen(); index += 10) {
							ModelLogEntry log = new ModelLogEntry(
									DataConvert.getU8(seg.getBuffer()[index + 8]),
									DataConvert.getFloat(seg.getBuffer(), index + 4),
									new TimeStamp(DataConvert.getU32(seg.getBuffer(), index)));

							// Send log entry to Model and View
							mListenerModel.onAddLogEntry(log);
							mListenerView.onAddLogEntry(log);
						}
					}
					mListenerView.onGetLogsCompleted();
					break;
				case Msg.LOAD_SETTING_FROM_DEVICE:
					// Send cmd to nps
					thread_send_segment(new Segment(UART_CMD_GET_SETTINGS));

					// Wait for a reply
					Segment seg = thread_dissect_segment();
					if (null != seg) {
						// Parsed from offset 0 of the reply, whereas GET_EEPROM_SETTINGS replies
						// are parsed from offset 1.
						ModelDeviceSettings settings = new ModelDeviceSettings(seg.getBuffer(), 0);

						// Send settings to Model and View
						mListenerModel.onSetSettings(settings);
						mListenerView.onRefreshSettings(settings);
					}
					break;
				case Msg.WRITE_SETTINGS_TO_DEVICE:
					// Get model settings
					ModelDeviceSettings settings = mListenerModel.getSettings();
					// No reply is read for this command, so any answer stays in the port until the
					// next purge.
					byte raw[] = new byte[ModelDeviceSettings.BUFFER_SIZE];
					settings.writeToBuffer(raw, 0);

					// Send cmd to nps
					thread_send_segment(new Segment(UART_CMD_SET_SETTINGS, raw.length, raw));
					break;
				case Msg.WRITE_RTC:
					// Send cmd to nps
					Rtc rtc = (Rtc) msg.getObject();
					// Calendar.getInstance uses the default time zone, so the fields sent are
					// local wall-clock values of rtc.getDate().
					Calendar cal = Calendar.getInstance();
					cal.setTime(rtc.getDate());
					raw = new byte[7];

					// Day of week, two-digit year, month, date and time
					int w = cal.get(Calendar.DAY_OF_WEEK);
					int y = cal.get(Calendar.YEAR) % 100;
					int mo = cal.get(Calendar.MONTH) + 1;
					int d = cal.get(Calendar.DATE);
					int h = cal.get(Calendar.HOUR_OF_DAY);
					int m = cal.get(Calendar.MINUTE);
					int s = cal.get(Calendar.SECOND);

					DataConvert.setU8(w, raw, 0);
					DataConvert.setU8(y, raw, 1);
					DataConvert.setU8(mo, raw, 2);
					DataConvert.setU8(d, raw, 3);
					DataConvert.setU8(h, raw, 4);
					DataConvert.setU8(m, raw, 5);
					DataConvert.setU8(s, raw, 6);

					// Send cmd to nps
					thread_send_segment(new Segment(UART_CMD_SET_RTC, raw.length, raw));

					seg = thread_dissect_segment();
					if (null != seg) {
						// The view hears of the change only when a reply frame arrives; the
						// reply's contents are not checked.
						mListenerView.onSetRtc(rtc);
					}
					break;
				case Msg.WRITE_NAME_TO_DEVICE:
					// Get model device_info
					ModelDeviceInfo info = mListenerModel.getInfo();
					String name = info.getName();

					// Send cmd to nps
					raw = new byte[16];
					DataConvert.setString(name, raw, 0, raw.length);
					thread_send_segment(new Segment(UART_CMD_SET_NAME, raw.length, raw));
					seg = thread_dissect_segment();
					if (null != seg) {
						// The view gets the name read back from the buffer that was sent, not from
						// the device's reply.
						mListenerView.onSetName(DataConvert.getString(raw, 0, 16));
					}
					break;
				case Msg.ERASE_ALL_LOGS:
					// Send cmd to nps
					raw = new byte[4];
					// A fixed 4-byte value goes with the erase command. The reply is read and
					// discarded, and model and view are cleared even when no reply arrives.
					DataConvert.setU32(0xAD45FE00, raw, 0);
					thread_send_segment(new Segment(UART_CMD_ERASE_LOGS, raw.length, raw));
					thread_dissect_segment();
					mListenerModel.onClearLogs();
					mListenerView.onClearLogs();
					break;
				case Msg.WRITE_SERIAL_TO_DEVICE:
					// Get model device_info
					info = mListenerModel.getInfo();
					String serial = info.getSerial();

					// Send cmd to nps
					raw = new byte[16];
					DataConvert.setString(serial, raw, 0, raw.length);
					thread_send_segment(new Segment(UART_CMD_SET_SERIAL, raw.length, raw));
					seg = thread_dissect_segment();
					if (null != seg) {
						mListenerView.onSetSerial(DataConvert.getString(raw, 0, 16));
					}
					break;
				case Msg.LOAD_DATA_FROM_DEVICE:
					// Bank numbers follow the reads below: 0 is EEPROM0, 1 is EEPROM1, 2 is RAM, 3
					// is SEC_EEPROM0 and 4 is SEC_EEPROM1.
					int index = (Integer) msg.getObject();
					// Read data of all EEPROM banks and RAM
					if (index < 0) {
						// Read EEPROM0
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_DATA, 1, new byte[1]));
						seg = thread_dissect_segment();
						if (null == seg) {
							// Any missing reply ends the whole dump, and nothing is printed.
							break;
						}
						ModelData eeprom0 = new ModelData(seg.getBuffer(), 1);

						// Read EEPROM1
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_DATA, 1, new byte[] { (byte) 1 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelData eeprom1 = new ModelData(seg.getBuffer(), 1);

						// Read RAM
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_DATA, 1, new byte[] { (byte) 2 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelData ram = new ModelData(seg.getBuffer(), 1);

						// Read SEC_EEPROM0
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_DATA, 1, new byte[] { (byte) 3 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelData secEEprom0 = new ModelData(seg.getBuffer(), 1);

						// Read SEC_EEPROM1
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_DATA, 1, new byte[] { (byte) 4 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelData secEEprom1 = new ModelData(seg.getBuffer(), 1);

						// Print EEPROM data
						System.out
								.println("===================================================================\r\n"
										+ "===========================EEPROM DATA=============================\r\n"
										+ "===================================================================\r\n\r\n"
										+ "--------------------------\r\n" + "Data Eeprom0\r\n"
										+ "--------------------------\r\n" + eeprom0 + "\r\n"
										+ "--------------------------\r\n" + "Data Eeprom1\r\n"
										+ "--------------------------\r\n" + eeprom1 + "\r\n"
										+ "--------------------------\r\n" + "Data RAM\r\n"
										+ "--------------------------\r\n" + ram + "\r\n"
										+ "--------------------------\r\n" + "Data SecEeprom1\r\n"
										+ "--------------------------\r\n" + secEEprom0 + "\r\n"
										+ "--------------------------\r\n" + "Data SecEeprom2\r\n"
										+ "--------------------------\r\n" + secEEprom1 + "\r\n" + "Current bank : "
										+ ram.getCurrentEepromBank());

					} else {
						// A non-negative index sends its low 8 bits as the bank byte. Only a
						// received reply is printed; a failure prints nothing.
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_DATA, 1, new byte[] { (byte) index }));
						seg = thread_dissect_segment();
						if (null != seg) {
							ModelData eeprom = new ModelData(seg.getBuffer(), 1);
							System.out.println(eeprom);
						}
					}
					break;
				case Msg.SET_DEVICE_VOLTAGE:
					// byteValue keeps the low 8 bits, so 300 is sent as 44.
					thread_send_segment(new Segment(UART_CMD_SET_VOLTAGE, 1, new byte[] { ((Integer) msg.getObject())
							.byteValue() }));
					thread_dissect_segment();
					break;
				case Msg.GET_EEPROM_WRITE_COUNTER:
					thread_send_segment(new Segment(UART_CMD_GET_EEPROM_WRITE_COUNT));
					seg = thread_dissect_segment();
					if (null == seg) {
						break;
					}
					// The reply holds two U32 counters, at offsets 0 and 4.
					System.out.println("Settings write count: " + DataConvert.getU32(seg.getBuffer(), 0));
					System.out.println("Data write count: " + DataConvert.getU32(seg.getBuffer(), 4));
					break;
				case Msg.GET_DIGITAL_MEASUREMENTS:
					thread_send_segment(new Segment(UART_CMD_GET_DIGITAL_MEASUREMENTS));
					seg = thread_dissect_segment();
					// With no reply the waiting caller still gets its single answer, a null slot.
					// A parsed reply is wrapped in a one-element array.
					@SuppressWarnings("unchecked")
					// Return null model below if queue is not null
					BlockingQueue<ModelDigitalMeasurements[]> queue = (BlockingQueue<ModelDigitalMeasurements[]>) msg
							.getObject();
					if (null == seg) {
						if (queue != null) {
							queue.offer(new ModelDigitalMeasurements[1]);
						}
						break;
					}

					// Parsing nps measurement
					ModelDigitalMeasurements meas = new ModelDigitalMeasurements(seg.getBuffer(), 0);
					if (queue != null) {
						queue.offer(new ModelDigitalMeasurements[] { meas });
					}
					break;
				case Msg.SET_DIGITAL_SETPOINTS:
					byte buff[] = new byte[5];
					// A fixed lead byte comes first, then voltage as U16 in bytes 1 and 2 and
					// current as U16 in bytes 3 and 4.
					buff[0] = 0x7A;
					DigitalSetpoints setpoints = (DigitalSetpoints) msg.getObject();
					DataConvert.setU16(setpoints.mVoltage, buff, 1);
					DataConvert.setU16(setpoints.mCurrent, buff, 3);
					thread_send_segment(new Segment(UART_CMD_SET_DIGITAL_SETPOINTS, buff.length, buff));
					seg = thread_dissect_segment();
					if (null == seg) {
						if (setpoints.mQueue != null) {
							setpoints.mQueue.offer(false);
						}
						break;
					}

					// Otherwise successfully set the new setpoints
					if (setpoints.mQueue != null) {
						setpoints.mQueue.offer(true);
					}
					break;
				case Msg.CALIBRATION_ENABLE:
					CalibrationEnable calEnable = (CalibrationEnable) msg.getObject();
					buff = new byte[2];
					// Two-byte payload: a fixed lead byte, then the boolean state at byte 1.
					buff[0] = (byte) 0xA3;
					DataConvert.setBool(calEnable.mState, buff, 1);
					thread_send_segment(new Segment(UART_CMD_CALIBRATION_ENABLE, buff.length, buff));
					seg = thread_dissect_segment();
					if (null == seg) {
						if (calEnable.mQueue != null) {
							calEnable.mQueue.offer(false);
						}
						break;
					}

					// Otherwise successfully set the calibration state
					if (calEnable.mQueue != null) {
						calEnable.mQueue.offer(true);
					}
					break;
				case Msg.SET_EEPROM_CALIBRATION:
					CalibrationValue calValue = (CalibrationValue) msg.getObject();
					buff = new byte[6];
					// Six-byte payload: a fixed lead byte, the index as U8 at 1, and the float at
					// 2 through 5.
					buff[0] = (byte) 0x4C;
					DataConvert.setU8(calValue.mIndex, buff, 1);
					DataConvert.setFloat(calValue.mValue, buff, 2);
					thread_send_segment(new Segment(UART_CMD_SET_EEPROM_CALIBRATION, buff.length, buff));
					seg = thread_dissect_segment();
					if (null == seg) {
						if (calValue.mQueue != null) {
							calValue.mQueue.offer(false);
						}
						break;
					}

					// Otherwise successfully set the calibration value
					if (calValue.mQueue != null) {
						calValue.mQueue.offer(true);
					}
					break;
				case Msg.GET_EEPROM_SETTINGS:
					// Uses the same bank numbering and offset-1 parsing as LOAD_DATA_FROM_DEVICE,
					// and any missing reply also aborts the whole dump.
					index = (Integer) msg.getObject();
					// Read settings of all EEPROM banks and RAM
					if (index < 0) {
						// Read EEPROM0
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_SETTINGS, 1, new byte[1]));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelDeviceSettings eepromSettings0 = new ModelDeviceSettings(seg.getBuffer(), 1);

						// Read EEPROM1
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_SETTINGS, 1,
								new byte[] { (byte) 1 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelDeviceSettings eepromSettings1 = new ModelDeviceSettings(seg.getBuffer(), 1);

						// Read RAM
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_SETTINGS, 1,
								new byte[] { (byte) 2 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelDeviceSettings ramSettings = new ModelDeviceSettings(seg.getBuffer(), 1);

						// Read SEC_EEPROM0
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_SETTINGS, 1,
								new byte[] { (byte) 3 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelDeviceSettings secEEpromSettings0 = new ModelDeviceSettings(seg.getBuffer(), 1);

						// Read SEC_EEPROM1
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_SETTINGS, 1,
								new byte[] { (byte) 4 }));
						seg = thread_dissect_segment();
						if (null == seg) {
							break;
						}
						ModelDeviceSettings secEEpromSettings1 = new ModelDeviceSettings(seg.getBuffer(), 1);

						// Print EEPROM settings
						System.out
								.println("===================================================================\r\n"
										+ "==========================EEPROM SETTINGS==========================\r\n"
										+ "===================================================================\r\n\r\n"
										+ "--------------------------\r\n" + "Settings Eeprom0\r\n"
										+ "--------------------------\r\n" + eepromSettings0 + "\r\n"
										+ "--------------------------\r\n" + "Settings Eeprom1\r\n"
										+ "--------------------------\r\n" + eepromSettings1 + "\r\n"
										+ "--------------------------\r\n" + "Settings RAM\r\n"
										+ "--------------------------\r\n" + ramSettings + "\r\n"
										+ "--------------------------\r\n" + "Settings SecEeprom1\r\n"
										+ "--------------------------\r\n" + secEEpromSettings0 + "\r\n"
										+ "--------------------------\r\n" + "Settings SecEeprom2\r\n"
										+ "--------------------------\r\n" + secEEpromSettings1 + "\r\n"
										+ "Current bank : " + ramSettings.getCurrentBank());

					} else {
						thread_send_segment(new Segment(UART_CMD_GET_EEPROM_SETTINGS, 1, new byte[] { (byte) index }));
						seg = thread_dissect_segment();
						if (null != seg) {
							ModelDeviceSettings eeprom = new ModelDeviceSettings(seg.getBuffer(), 1);
							System.out.println(eeprom);
						}
					}
					break;
				case Msg.WRITE_OR_ERASE_EEPROM_BANK:
					WriteEraseEepromBank writeErase = (WriteEraseEepromBank) msg.getObject();
					buff = new byte[3];
					// Three-byte payload: a fixed lead byte, the bank number truncated to 8 bits,
					// then 0x39 for erase or 0 for write.
					buff[0] = (byte) 0xA1;
					buff[1] = (byte) writeErase.mBank;
					buff[2] = writeErase.mErase == true ? (byte) 0x39 : (byte) 0x00;
					thread_send_segment(new Segment(UART_CMD_WRITE_OR_ERASE_EEPROM_BANK, buff.length, buff));
					seg = thread_dissect_segment();
					// A reply shorter than 3 bytes prints nothing. Otherwise a first byte of 0
					// prints NOK, and anything else prints OK.
					if (null == seg || seg.getBuffer().length < 3) {
						break;
					}

					if (seg.getBuffer()[0] == 0x00) {
						System.out.println("WRITE_OR_ERASE_EEPROM_BANK NOK");
					} else {
						System.out.println("WRITE_OR_ERASE_EEPROM_BANK OK");
					}
					break;
				case Msg.SET_OUTPUT_VOLTAGE:
					float outU = ((Float) msg.getObject()).floatValue();
					// Voltage in hundredths, truncated: 12.345 becomes 1234 and is written as U16.
					int voltage = (int) (outU * 100);
					buff = new byte[2];
					DataConvert.setU16(voltage, buff, 0);
					thread_send_segment(new Segment(UART_CMD_SET_OUTPUT_VOLTAGE, buff.length, buff));
					seg = thread_dissect_segment();
					if (null == seg) {
						break;
					}

					// Otherwise successfully set the new output voltage
					ModelSetOutputVoltage setOutputVoltage = new ModelSetOutputVoltage(seg.getBuffer(),
							new DataConvert.Offset());

					// The reply is parsed from a fresh offset 0 and passed to the view only when a
					// frame arrived.
					mListenerView.onSetOutputVoltage(setOutputVoltage);
					break;
				case Msg.SET_OUTPUT_CURRENT:
					float outI = ((Float) msg.getObject()).floatValue();
					// Current in tenths, truncated: 2.57 becomes 25.
					int current = (int) (outI * 10);
					buff = new byte[2];
					DataConvert.setU16(current, buff, 0);
					thread_send_segment(new Segment(UART_CMD_SET_OUTPUT_CURRENT, buff.length, buff));
					seg = thread_dissect_segment();
					if (null == seg) {
						break;
					}

					// Otherwise successfully set the new output current
					ModelSetOutputCurrent setOutputCurrent = new ModelSetOutputCurrent(seg.getBuffer(),
							new DataConvert.Offset());

					mListenerView.onSetOutputCurrent(setOutputCurrent);
					break;
				case Msg.GET_MEASUREMENTS:
					// Send cmd
					thread_send_segment(new Segment(UART_CMD_GET_MEASUREMENTS));
					seg = thread_dissect_segment();
					if (null == seg) {
						break;
					}

					// The reply is parsed from offset 0, and nothing is reported when no frame
					// arrives.
					ModelGetMeasurements getMeasurements = new ModelGetMeasurements(seg.getBuffer(),
							new DataConvert.Offset());

					mListenerView.onGetMeasurements(getMeasurements);
					break;

				case Msg.ERASE_COUNTERS:
					raw = new byte[4];
					// A fixed 4-byte value accompanies the command, and the reply is discarded.
					DataConvert.setU32(0xDECADE01, raw, 0);
					thread_send_segment(new Segment(UART_CMD_ERASE_COUNTERS, raw.length, raw));
					thread_dissect_segment();
					break;
				// File headers and UPGRADE_DEVICE land here, because their work was done earlier
				// in the pass.
				default:
					break;
				}
			}
		}
	}

	/**
	 * Rejects every type by default. Only null, primitives, arrays, strings, collections, maps,
	 * calendar and date types and classes under com.ixnorel are allowed. A file naming any other
	 * class fails to load and is handled by the INFO catch.
	 */
	private XStream createFileXStream() {
		XStream xstream = new XStream(new DomDriver());
		// In XStream, adding NONE clears any earlier permissions, so it has to come before the
		// allow rules that follow.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(Calendar.class);
		xstream.allowTypeHierarchy(Date.class);
		xstream.allowTypeHierarchy(TimeZone.class);
		xstream.allowTypes(new Class[] { String.class });
		// The package wildcard admits the model classes, such as ModelDeviceSettings and
		// ModelLogEntry, that the saved files hold.
		xstream.allowTypesByWildcard(new String[] { "com.ixnorel.**" });
		return xstream;
	}

	/**
	 * Runs the bootloader session: three setup commands at the current baud rate, a switch to
	 * 38400 baud, then the HEX stream sent as data blocks. It returns false at the first failed
	 * command or port or read error, and true once the stream ends and the last block is accepted.
	 */
	private boolean thread_call_upgrade(InputStream stream) {
		byte password[] = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1 };

		mListenerView.onUpgradeState(0);

		// Define data buffer
		byte buffer[] = null;

		QuietWrapper.sleep(100);

		// Send an Erase command to bootloader
		buffer = CtrlBslCmd.createCmd(0x18, 0, 0xA506, (new byte[0]));
		if (false == sbl_send_cmd(buffer)) {
			return false;
		}

		// Send a PASSWORD command to bootloader
		buffer = CtrlBslCmd.createCmd(0x10, 0, 0, password);
		if (false == sbl_send_cmd(buffer)) {
			return false;
		}

		// Send device reset command to bootloader
		buffer = CtrlBslCmd.createCmd(0x20, 0x8C80, 0x0002, (new byte[0]));
		if (false == sbl_send_cmd(buffer)) {
			return false;
		}

		try {
			// After the first three commands the link moves to 38400 baud, and the 20 ms pause
			// follows before block transfer starts.
			mFtdi.setBaudRate(38400);
		} catch (IOException ex) {
			return false;
		}
		QuietWrapper.sleep(20);

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			// available() is read before any line is consumed and serves as the total for the
			// progress percentage.
			int total_fw_file_size_bytes = stream.available();
			int index = 0;
			String line = null;
			byte[] bbuf = null;
			byte[] cbuffer = null;
			int addr = 0;
			while (true) {
				line = reader.readLine();

				// End of file, send the pending block
				if (line == null) {
					// Reaching the end with no pending block means every block has already been
					// sent.
					if (bbuf == null) {
						return true;
					}
					if (false == sbl_rx_data_block(addr, bbuf)) {
						return false;
					}
					return true;
				}

				// Each line counts its length plus two for CRLF. After a 43-character first line
				// of a 1000-byte stream, index is 45 and the view gets 4 (integer division).
				index += line.length() + 2 /* Add 2 due to \r\n */;
				mListenerView.onUpgradeState(100 * index / total_fw_file_size_bytes);

				// Intel HEX record: address, length and type
				int line_addr = Integer.parseInt(line.substring(3, 7), 16);
				int line_length = Integer.parseInt(line.substring(1, 3), 16);
				int line_type = Integer.parseInt(line.substring(7, 9), 16);

				// If the line is a data block
				if (line_type == 0) {
					// Start a new block
					if (bbuf == null) {
						bbuf = new byte[line_length];
						cbuffer = new byte[0];
						addr = line_addr;
						for (int i = 0; i < line_length; i++) {
							bbuf[i] = (byte) Integer.parseInt(line.substring(9 + i * 2, 9 + i * 2 + 2), 16);
						}
					} // Concatenates line to bbuff
					else if (addr + bbuf.length == line_addr) {
						cbuffer = bbuf;
						bbuf = new byte[cbuffer.length + line_length];
						System.arraycopy(cbuffer, 0, bbuf, 0, cbuffer.length);
						for (int i = 0; i < line_length; i++) {
							bbuf[cbuffer.length + i] = (byte) Integer.parseInt(
									line.substring(9 + i * 2, 9 + i * 2 + 2), 16);
						}
					} else {
						// Send the buffer
						if (false == sbl_rx_data_block(addr, bbuf)) {
							return false;
						}
						bbuf = new byte[line_length];
						cbuffer = new byte[0];
						addr = line_addr;
						for (int i = 0; i < line_length; i++) {
							bbuf[i] = (byte) Integer.parseInt(line.substring(9 + i * 2, 9 + i * 2 + 2), 16);
						}
					}

					// We have a block greater than 128bytes, send it.
					if (bbuf.length > 128) {
						if (false == sbl_rx_data_block(addr, bbuf)) {
							return false;
						}
						bbuf = null;
					}
				}
			}
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Wraps the data in a 0x12 command at the given address, prints its size and address to
	 * standard output, and sends it with the usual sync and reply check.
	 */
	private boolean sbl_rx_data_block(int address, byte[] flashData) {
		byte[] buffer = CtrlBslCmd.createCmd(0x12, address, flashData.length, flashData);
		System.out.println(String.format("Writing %dbytes @ 0x%04X", flashData.length, address));
		// Send buffer
		if (false == sbl_send_cmd(buffer)) {
			return false;
		}

		return true;
	}

	/**
	 * Purges the port, writes 0x80 and requires 0x90 as the next byte read. Any other byte or a
	 * port error returns false.
	 */
	private boolean sbl_sync() {
		try {
			// Purge all pending data
			mFtdi.purge(3);

			// Send a sync cmd
			mFtdi.write(0x80);

			// Wait for an answer
			int val = mFtdi.read();
			if (val != 0x90) {
				return false;
			}
		} catch (IOException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Each command gets its own sync first and is then written whole. Success needs 0x90 as the
	 * single reply byte.
	 */
	private boolean sbl_send_cmd(byte buffer[]) {
		try {
			// Send a sync command to bootloader
			if (false == sbl_sync()) {
				return false;
			}

			// Send the cmd
			mFtdi.write(buffer);

			// Wait for an answer
			int val = mFtdi.read();
			if (val != 0x90) {
				return false;
			}
		} catch (IOException ex) {
			return false;
		}
		return true;
	}

	// Send data block to serial
	private boolean thread_send_segment(Segment seg) {
		// Frame layout: STX, command, length, escaped payload, ETX. The command and length bytes
		// are written raw and only the payload is escaped, so the length byte counts decoded bytes
		// and the wire can carry more.
		try {
			// Transmit STX
			mFtdi.write(UART_FRAME_CHAR_STX);

			// Transmit CMD
			mFtdi.write(seg.getCmd());

			// Transmit LEN
			mFtdi.write(seg.getLen());

			// Transmit CMD data, escaping the frame chars
			int temp;
			for (int i = 0; i < seg.getLen(); i++) {
				temp = seg.getBuffer()[i] & 0xFF;
				// Bytes from 0xFC up are the four frame characters. They go out as ESC and then
				// the value minus 4, so payload {0x01, 0xFD} is sent as FC, cmd, 02, 01, FF, F9,
				// FD.
				if (temp >= UART_FRAME_CHAR_STX) {
					mFtdi.write(UART_FRAME_CHAR_ESC);
					mFtdi.write((byte) (temp - 4));
				} else {
					mFtdi.write(seg.getBuffer()[i] & 0xFF);
				}
			}

			// Transmit ETX
			mFtdi.write(UART_FRAME_CHAR_ETX);
		} catch (IOException ex) {
			// Returns false on a port error, after which part of the frame may already have been
			// sent.
			return false;
		}
		return true;
	}

	// Receive data block from serial
	private Segment thread_dissect_segment() {
		// Returns the decoded frame, or null on a port error, a missing STX, a bare frame
		// character inside the payload, or a missing ETX. Every failure except a port error also
		// reads up to 512 bytes to skip the rest of the broken frame.
		Segment seg = null;
		int cmd = 0;
		int len = 0;
		byte[] buffer = null;
		int etx = 0;

		try {
			seg = new Segment();
			// Wait for STX
			int i = 0;
			// Counts non-STX bytes read in a row and gives up on the 102nd.
			while (mFtdi.read() != UART_FRAME_CHAR_STX) {
				if (i > 100) {
					mFtdi.read(512);
					System.out.println("No stx found");
					return null;
				}
				i++;
			}

			// Read the CMD
			cmd = mFtdi.read();
			seg.setCmd(cmd);

			// Read the LEN
			len = mFtdi.read() & 0xFF;
			seg.setLen(len);
			buffer = new byte[len];

			// Stream the data with an Escape On Special Chars
			for (i = 0; i < len; i++) {
				int data = mFtdi.read();
				if (data == UART_FRAME_CHAR_STX) {
					mFtdi.read(512);
					return null;
				}
				if (data == UART_FRAME_CHAR_ETX) {
					mFtdi.read(512);
					return null;
				}
				if (data == UART_FRAME_CHAR_ENQ) {
					mFtdi.read(512);
					return null;
				}

				// An escaped byte is restored by adding 4, so ESC followed by 0xF9 decodes to
				// 0xFD. The counter i advances once per decoded byte, not once per wire byte.
				if (data == UART_FRAME_CHAR_ESC) {
					data = mFtdi.read() + 4;
				}

				buffer[i] = (byte) data;
			}
			seg.setBuffer(buffer);

			// Wait for ETX
			etx = mFtdi.read();
			// Any byte other than ETX after the payload rejects the whole frame, even when the
			// payload itself was complete.
			if (etx != UART_FRAME_CHAR_ETX) {
				mFtdi.read(512);
				System.out.println("No etx found");
				return null;
			}
		} catch (IOException ex) {
			System.out.println("Read timeout");
			return null;
		}
		return seg;
	}
}
