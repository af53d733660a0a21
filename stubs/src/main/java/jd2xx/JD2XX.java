package jd2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JD2XX binding of FTDI's D2XX driver (a JNI library that needs USB hardware).
 * It reaches devices over TCP on this machine. The system property {@code jd2xx.devices} lists
 * them as {@code DESCRIPTION@PORT}, comma-separated, for example {@code NPS2400@24000}; a device's
 * location is its port. Unset means no device. Line settings are accepted and have no effect.
 */
public class JD2XX
{
	/**
	 * What the driver tells of one device.
	 */
	public static class DeviceInfo
	{
		public int location;
		public String description;

		DeviceInfo(int location, String description)
		{
			this.location = location;
			this.description = description;
		}

		@Override
		public String toString()
		{
			return description + " @ " + location;
		}
	}

	private Socket mSocket;
	private InputStream mIn;
	private OutputStream mOut;
	private DeviceInfo mDeviceInfo;

	private static List<DeviceInfo> listDevices()
	{
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		String setting = System.getProperty("jd2xx.devices", "").trim();
		if (setting.isEmpty())
		{
			return devices;
		}
		for (String entry : setting.split(","))
		{
			int at = entry.lastIndexOf('@');
			devices.add(new DeviceInfo(Integer.parseInt(entry.substring(at + 1).trim()), entry.substring(0, at).trim()));
		}
		return devices;
	}

	public Object[] listDevicesByLocation() throws IOException
	{
		List<Object> locations = new ArrayList<Object>();
		for (DeviceInfo device : listDevices())
		{
			locations.add(device.location);
		}
		return locations.toArray();
	}

	public void openByDescription(String description) throws IOException
	{
		for (DeviceInfo device : listDevices())
		{
			if (device.description.equals(description))
			{
				open(device);
				return;
			}
		}
		throw new IOException("device not found: " + description);
	}

	public void openByLocation(int location) throws IOException
	{
		for (DeviceInfo device : listDevices())
		{
			if (device.location == location)
			{
				open(device);
				return;
			}
		}
		throw new IOException("device not found at location " + location);
	}

	private void open(DeviceInfo device) throws IOException
	{
		close();
		mSocket = new Socket(InetAddress.getLoopbackAddress(), device.location);
		mSocket.setTcpNoDelay(true);
		mIn = mSocket.getInputStream();
		mOut = mSocket.getOutputStream();
		mDeviceInfo = new DeviceInfo(device.location, device.description);
	}

	public DeviceInfo getDeviceInfo() throws IOException
	{
		if (mDeviceInfo == null)
		{
			throw new IOException("device not open");
		}
		return new DeviceInfo(mDeviceInfo.location, mDeviceInfo.description);
	}

	public void close() throws IOException
	{
		if (mSocket != null)
		{
			mSocket.close();
			mSocket = null;
			mDeviceInfo = null;
		}
	}

	private Socket socket() throws IOException
	{
		if (mSocket == null)
		{
			throw new IOException("device not open");
		}
		return mSocket;
	}

	public void write(int value) throws IOException
	{
		socket();
		mOut.write(value);
		mOut.flush();
	}

	public void write(byte[] buffer) throws IOException
	{
		socket();
		mOut.write(buffer);
		mOut.flush();
	}

	/**
	 * @return one byte, 0 to 255
	 * @throws IOException
	 *           once the read timeout passes, or when the device is gone
	 */
	public int read() throws IOException
	{
		socket();
		int value = mIn.read();
		if (value < 0)
		{
			throw new IOException("device closed");
		}
		return value;
	}

	/**
	 * @return up to count bytes, those that arrive within the read timeout
	 */
	public byte[] read(int count) throws IOException
	{
		socket();
		byte[] buffer = new byte[count];
		int length = 0;
		try
		{
			while (length < count)
			{
				int read = mIn.read(buffer, length, count - length);
				if (read < 0)
				{
					break;
				}
				length += read;
			}
		}
		catch (SocketTimeoutException e)
		{
		}
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}

	public void setTimeouts(int readTimeout, int writeTimeout) throws IOException
	{
		socket().setSoTimeout(readTimeout);
	}

	/**
	 * Drops the input received so far.
	 */
	public void purge(int mask) throws IOException
	{
		socket();
		mIn.skip(mIn.available());
	}

	public void setBaudRate(int baudRate) throws IOException
	{
	}

	public void setDataCharacteristics(int bits, int stopBits, int parity) throws IOException
	{
	}

	public void setBitMode(int mask, int mode) throws IOException
	{
	}

	public void setRts() throws IOException
	{
	}

	public void clrRts() throws IOException
	{
	}

	public void setDtr() throws IOException
	{
	}

	public void clrDtr() throws IOException
	{
	}
}
