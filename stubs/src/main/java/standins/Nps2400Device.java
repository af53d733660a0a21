package standins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the NPS2400 power supply (a device), reached through the JD2XX stand-in. It listens
 * on a loopback port and answers the serial protocol as CtrlNPS2400 speaks it: frames STX 0xFC,
 * CMD, LEN, payload (bytes 0xFC..0xFF escaped as 0xFF, value-4), ETX 0xFD; ENQ 0xFE; and the
 * firmware bootloader (sync 0x80, answer 0x90). It keeps what it is sent and reports it back; the
 * readings follow what was set. No physics.
 * <p>
 * Usage: {@code Nps2400Device PORT [MAJOR.MINOR [MODEL]]}, defaults 1.3 and model 5 (48V).
 */
public class Nps2400Device
{
	private static final int STX = 0xFC, ETX = 0xFD, ENQ = 0xFE, ESC = 0xFF;
	private static final long FW_KEY = 0x4534B4F9L;
	private static final int EVENT_POWER_ON = 41, EVENT_FW_CHANGED = 43, EVENT_CALIBRATION_CHANGED = 44;

	private final ServerSocket mServer;
	private int mMajor, mMinor;
	private final int mModel;
	private Duration mClockOffset = Duration.ZERO;
	private String mName = "NPS2400", mSerial = "SN000001";
	private final float[] mCalibration = { 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0 };
	private long mPowerCycles = 12, mOperatingTime = 36000, mFanOperatingTime = 18000;
	private int mGridEvents = 3, mLoadEvents = 2, mEnvironmentEvents = 1;
	private final long mStart = System.currentTimeMillis();
	/** The build date and time reported: the start's, in the firmware's format, until an upload. */
	private String mBuildDate = DateTimeFormatter.ofPattern("MMM ppd yyyy", Locale.ENGLISH).format(LocalDateTime.now());
	private String mBuildTime = DateTimeFormatter.ofPattern("HH:mm:ss").format(LocalDateTime.now());
	private int mOutputVoltage = 4800, mOutputCurrent = 100, mSetpointVoltage;
	private boolean mCalibrationEnabled;
	private long mSettingsWrites, mDataWrites;
	private byte[] mSettings = defaultSettings();
	private final byte[][] mBanks = new byte[5][];
	private final List<byte[]> mLogs = new ArrayList<byte[]>();
	private final byte[] mFlash = new byte[0x10000];
	private boolean mIsUpgrading;
	private Socket mClient;

	public Nps2400Device(int port, int major, int minor, int model) throws IOException
	{
		mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		mMajor = major;
		mMinor = minor;
		mModel = model;
		for (int i = 0; i < mBanks.length; i++)
		{
			mBanks[i] = mSettings.clone();
		}
		log(EVENT_POWER_ON, 0);
	}

	public static void main(String[] args) throws IOException
	{
		String[] version = (args.length > 1 ? args[1] : "1.3").split("\\.");
		Nps2400Device device = new Nps2400Device(Integer.parseInt(args[0]), Integer.parseInt(version[0]),
				Integer.parseInt(version[1]), args.length > 2 ? Integer.parseInt(args[2]) : 5);
		System.out.println("NPS2400 stand-in listening on port " + device.mServer.getLocalPort());
		device.serve();
	}

	/**
	 * Serves one connection after the other until the server socket is closed.
	 */
	public void serve()
	{
		while (!mServer.isClosed())
		{
			try (Socket socket = mServer.accept())
			{
				mClient = socket;
				socket.setTcpNoDelay(true);
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				int value;
				while ((value = in.read()) >= 0)
				{
					handle(value, in, out);
					out.flush();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Stops listening and drops the connection.
	 */
	public void close() throws IOException
	{
		mServer.close();
		if (mClient != null)
		{
			mClient.close();
		}
	}

	public int getPort()
	{
		return mServer.getLocalPort();
	}

	private synchronized void handle(int value, InputStream in, OutputStream out) throws IOException
	{
		if (value == ENQ)
		{
			finishUpgrade();
			out.write(ENQ);
		}
		else if (value == 0x80)
		{
			out.write(0x90);
			out.flush();
			handleBootloader(in, out);
		}
		else if (value == STX)
		{
			int cmd = read(in);
			byte[] payload = new byte[read(in)];
			for (int i = 0; i < payload.length; i++)
			{
				int data = read(in);
				payload[i] = (byte) (data == ESC ? read(in) + 4 : data);
			}
			if (read(in) == ETX)
			{
				byte[] reply = command(cmd, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
				if (cmd == 0x12)
				{
					sendLogs(out);
				}
				else if (reply != null)
				{
					sendFrame(out, cmd, reply);
				}
			}
		}
	}

	private static int read(InputStream in) throws IOException
	{
		int value = in.read();
		if (value < 0)
		{
			throw new IOException("closed");
		}
		return value;
	}

	private static void sendFrame(OutputStream out, int cmd, byte[] payload) throws IOException
	{
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(STX);
		frame.write(cmd);
		frame.write(payload.length);
		for (byte b : payload)
		{
			int data = b & 0xFF;
			if (data >= STX)
			{
				frame.write(ESC);
				frame.write(data - 4);
			}
			else
			{
				frame.write(data);
			}
		}
		frame.write(ETX);
		out.write(frame.toByteArray());
	}

	/**
	 * @return the reply payload, or null for no reply
	 */
	private byte[] command(int cmd, ByteBuffer request)
	{
		switch (cmd)
		{
			case 0x10: // GET_VERSION_AND_TIME
				ByteBuffer version = buffer(8 + 34);
				version.put((byte) mMajor).put((byte) mMinor).put((byte) mModel).put((byte) 0x10).putInt((int) now());
				version.put((mBuildDate + "\0").getBytes(StandardCharsets.ISO_8859_1)).put((mBuildTime + "\0").getBytes(StandardCharsets.ISO_8859_1));
				return Arrays.copyOf(version.array(), version.position());
			case 0x11: // GET_INFO
				return info();
			case 0x12: // GET_LOG, sent with the empty frame after it
				return null;
			case 0x13: // GET_SETTINGS
				return mSettings.clone();
			case 0x14: // SET_SETTINGS: stored, no reply
				mSettings = Arrays.copyOf(request.array(), 66);
				mSettingsWrites++;
				return null;
			case 0x15: // SET_RTC: day of week, year, month, date, hours, minutes, seconds
				byte[] rtc = request.array();
				mClockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.of(2000 + rtc[1], rtc[2], rtc[3], rtc[4], rtc[5], rtc[6]));
				return new byte[0];
			case 0x16: // SET_NAME
				mName = string(request.array());
				mDataWrites++;
				return new byte[0];
			case 0x18: // SET_SERIAL
				mSerial = string(request.array());
				mDataWrites++;
				return new byte[0];
			case 0x17: // ERASE_LOGS
				if ((request.getInt() & 0xFFFFFFFFL) == 0xAD45FE00L)
				{
					mLogs.clear();
					return new byte[] { 1 };
				}
				return new byte[] { 0 };
			case 0x1A: // ERASE_COUNTERS
				if ((request.getInt() & 0xFFFFFFFFL) == 0xDECADE01L)
				{
					mPowerCycles = mOperatingTime = mFanOperatingTime = 0;
					mGridEvents = mLoadEvents = mEnvironmentEvents = 0;
					mDataWrites++;
					return new byte[] { 1 };
				}
				return new byte[] { 0 };
			case 0x19: // GET_EEPROM_DATA
				byte bank = request.get();
				ByteBuffer data = buffer(1 + 148).put(bank);
				data.put(field(mName, 16)).put(field(mSerial, 16));
				data.putFloat(2400).putFloat(10).putFloat(35).putFloat(100);
				for (float value : mCalibration)
				{
					data.putFloat(value);
				}
				data.putInt((int) mPowerCycles).putInt((int) operatingTime(mOperatingTime)).putInt((int) operatingTime(mFanOperatingTime)).putInt(1000).putInt((int) now());
				data.putShort((short) mGridEvents).putShort((short) mLoadEvents).putShort((short) mEnvironmentEvents).putShort((short) 500).putShort((short) 20);
				data.put((byte) 1).put(bank).put((byte) 0).put((byte) mModel).putShort((short) 0xA55A).position(data.position() + 12);
				data.put((byte) mMajor).put((byte) mMinor).putShort((short) 100);
				return data.array();
			case 0x30: // SET_VOLTAGE
				mOutputVoltage = (request.get() & 0xFF) * 100;
				return new byte[0];
			case 0x31: // GET_EEPROM_WRITE_COUNT
				return buffer(8).putInt((int) mSettingsWrites).putInt((int) mDataWrites).array();
			case 0x32: // GET_DIGITAL_MEASUREMENTS: actual and average of each reading
				ByteBuffer digital = buffer(32);
				int[] readings = { mCalibrationEnabled ? mSetpointVoltage : mOutputVoltage, mOutputCurrent, 2300, 4000, 1250, 0, mModel, 1200 };
				for (int reading : readings)
				{
					digital.putShort((short) reading).putShort((short) reading);
				}
				return digital.array();
			case 0x33: // SET_DIGITAL_SETPOINTS: key, voltage (the current one is not read back)
				request.get();
				mSetpointVoltage = request.getShort() & 0xFFFF;
				return new byte[] { 1 };
			case 0x35: // CALIBRATION_ENABLE: key, state
				request.get();
				mCalibrationEnabled = request.get() != 0;
				return new byte[] { 1 };
			case 0x36: // SET_EEPROM_CALIBRATION: key, index, value
				request.get();
				int index = request.get();
				mCalibration[index] = request.getFloat();
				mDataWrites++;
				log(EVENT_CALIBRATION_CHANGED, 0);
				return new byte[] { 1 };
			case 0x37: // GET_EEPROM_SETTINGS
				bank = request.get();
				return buffer(1 + 66).put(bank).put(mBanks[bank]).array();
			case 0x38: // WRITE_OR_ERASE_EEPROM_BANK: key, bank, 0x39 to erase
				request.get();
				bank = request.get();
				boolean erase = request.get() == 0x39;
				if (bank < 0 || bank >= mBanks.length)
				{
					return new byte[] { 0, bank, 0 };
				}
				mBanks[bank] = erase ? new byte[66] : mSettings.clone();
				mSettingsWrites++;
				return new byte[] { 1, bank, 0 };
			case 0x40: // SET_OUTPUT_VOLTAGE
				mOutputVoltage = request.getShort() & 0xFFFF;
				return buffer(2).putShort((short) mOutputVoltage).array();
			case 0x41: // SET_OUTPUT_CURRENT
				mOutputCurrent = request.getShort() & 0xFFFF;
				return buffer(2).putShort((short) mOutputCurrent).array();
			case 0x42: // GET_MEASUREMENTS: voltage, current, temperature
				return buffer(6).putShort((short) mOutputVoltage).putShort((short) mOutputCurrent).putShort((short) 1250).array();
			default:
				return null;
		}
	}

	private byte[] info()
	{
		ByteBuffer info = buffer(170);
		info.put(field(mName, 16)).put(field(mSerial, 16));
		info.putFloat(2400).putFloat(10).putFloat(35).putFloat(100);
		for (float value : mCalibration)
		{
			info.putFloat(value);
		}
		info.putInt((int) mPowerCycles).putInt((int) operatingTime(mOperatingTime)).putInt((int) operatingTime(mFanOperatingTime));
		info.putInt((int) now()).putInt((int) now());
		info.putShort((short) mGridEvents).putShort((short) mLoadEvents).putShort((short) mEnvironmentEvents).putShort((short) 500).putShort((short) 20);
		info.put((byte) 1).position(info.position() + 21);
		info.putFloat(230).putFloat(mOutputVoltage / 100f).putFloat(mOutputCurrent / 10f).putFloat(35).putFloat(22).putShort((short) 1800);
		return info.array();
	}

	/**
	 * Sends the log records, 25 to a frame, then an empty frame. Called for GET_LOG.
	 */
	private void sendLogs(OutputStream out) throws IOException
	{
		for (int i = 0; i < mLogs.size(); i += 25)
		{
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (byte[] record : mLogs.subList(i, Math.min(i + 25, mLogs.size())))
			{
				frame.write(record);
			}
			sendFrame(out, 0x12, frame.toByteArray());
		}
		sendFrame(out, 0x12, new byte[0]);
	}

	private void log(int event, float value)
	{
		mLogs.add(buffer(10).putInt((int) now()).putFloat(value).put((byte) event).array());
	}

	/**
	 * The bootloader frame after a sync: 0x80, command, two lengths, address, length, data and a
	 * checksum, XOR of the little-endian words, inverted. Answers 0x90 when the checksum is good.
	 */
	private void handleBootloader(InputStream in, OutputStream out) throws IOException
	{
		byte[] header = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			header[i] = (byte) read(in);
		}
		byte[] frame = Arrays.copyOf(header, 4 + (header[2] & 0xFF) + 2 + 1);
		for (int i = 4; i < frame.length - 1; i++)
		{
			frame[i] = (byte) read(in);
		}
		int length = frame.length - 3;
		int checkSum = 0;
		for (int i = 0; i < length; i += 2)
		{
			checkSum ^= (frame[i] & 0xFF) | ((i + 1 < length ? frame[i + 1] & 0xFF : 0) << 8);
		}
		if ((checkSum ^ 0xFFFF) != ((frame[length] & 0xFF) | ((frame[length + 1] & 0xFF) << 8)))
		{
			out.write(0x00);
			return;
		}
		int address = (frame[4] & 0xFF) | ((frame[5] & 0xFF) << 8);
		mIsUpgrading = true;
		switch (frame[1])
		{
			case 0x18: // mass erase
				Arrays.fill(mFlash, (byte) 0xFF);
				break;
			case 0x12: // write data block
				System.arraycopy(frame, 8, mFlash, address, length - 8);
				break;
		}
		out.write(0x90);
	}

	/**
	 * After an upload, the device runs the firmware it was sent: its version is the one in the
	 * info block at 0x1080, its build date and time the strings that block points to.
	 */
	private void finishUpgrade()
	{
		if (!mIsUpgrading)
		{
			return;
		}
		mIsUpgrading = false;
		ByteBuffer flash = ByteBuffer.wrap(mFlash).order(ByteOrder.LITTLE_ENDIAN);
		if ((flash.getInt(0x1084) & 0xFFFFFFFFL) == FW_KEY)
		{
			mMajor = mFlash[0x1080];
			mMinor = mFlash[0x1081];
			if (mFlash[0x1082] != 0)
			{
				mBuildDate = pointedString(flash.getShort(0x1088) & 0xFFFF);
				mBuildTime = pointedString(flash.getShort(0x108A) & 0xFFFF);
			}
			log(EVENT_FW_CHANGED, mMajor * 256 + mMinor);
		}
	}

	/**
	 * @return the string of at most 16 characters at the flash address
	 */
	private String pointedString(int address)
	{
		return string(Arrays.copyOfRange(mFlash, address, address + 16));
	}

	private long operatingTime(long base)
	{
		return base + (System.currentTimeMillis() - mStart) / 1000;
	}

	/**
	 * @return the device clock, packed: seconds, minutes, hours, date, month, year from 2000
	 */
	private long now()
	{
		LocalDateTime t = LocalDateTime.now().plus(mClockOffset);
		return t.getSecond() | (t.getMinute() << 6) | (t.getHour() << 12) | (t.getDayOfMonth() << 17) | ((long) t.getMonthValue() << 22)
				| ((long) (t.getYear() - 2000) << 26);
	}

	private static ByteBuffer buffer(int size)
	{
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] field(String text, int size)
	{
		return Arrays.copyOf(text.getBytes(StandardCharsets.ISO_8859_1), size);
	}

	private static String string(byte[] field)
	{
		int length = 0;
		while (length < field.length && field[length] != 0)
		{
			length++;
		}
		return new String(field, 0, length, StandardCharsets.ISO_8859_1);
	}

	private static byte[] defaultSettings()
	{
		ByteBuffer settings = buffer(66);
		settings.putShort((short) 2400).putShort((short) 180).putShort((short) 265).position(10);
		settings.putShort((short) 4800).putShort((short) 500).putShort((short) 450).putShort((short) 100).putShort((short) 0).putShort((short) 552);
		settings.putShort((short) 0xA55A).position(36);
		// language, remote polarity, temperature unit, buzzer, mode, battery type, charge mode,
		// four relays, LCD bias, wiring, lock
		settings.put(new byte[] { 1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 5, 0, 0 }).position(63);
		settings.put((byte) 2).putShort((short) 100);
		return settings.array();
	}
}
