package standins;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Stand-in for an STM32 USART bootloader (a device, ST application note AN3155), reached through
 * the JD2XX stand-in. It answers 0x7F (ACK after a reset, NACK once running), checks command
 * complements and checksums (NACK when wrong), keeps the flash it is written, refuses WRITE MEMORY
 * and EXTENDED ERASE while read-out protection is on, and erases everything on readout unprotect.
 * <p>
 * Usage: {@code Stm32BootloaderDevice PORT}.
 */
public class Stm32BootloaderDevice
{
	private static final int ACK = 0x79, NACK = 0x1F;
	private static final int FLASH_START = 0x08000000, FLASH_SIZE = 0x20000, PAGE_SIZE = 1024;

	private final ServerSocket mServer;
	private final byte[] mFlash = new byte[FLASH_SIZE];
	private boolean mIsProtected;
	private int mStartedAddress = -1;

	public Stm32BootloaderDevice(int port) throws IOException
	{
		mServer = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		Arrays.fill(mFlash, (byte) 0xFF);
	}

	public static void main(String[] args) throws IOException
	{
		Stm32BootloaderDevice device = new Stm32BootloaderDevice(Integer.parseInt(args[0]));
		System.out.println("STM32 bootloader stand-in listening on port " + device.mServer.getLocalPort());
		device.serve();
	}

	public int getPort()
	{
		return mServer.getLocalPort();
	}

	public void close() throws IOException
	{
		mServer.close();
	}

	/**
	 * @return the flash, as far as it was written
	 */
	public synchronized byte[] getFlash(int length)
	{
		return Arrays.copyOf(mFlash, length);
	}

	/**
	 * @return the address GO last started, -1 if none
	 */
	public synchronized int getStartedAddress()
	{
		return mStartedAddress;
	}

	public void serve()
	{
		while (!mServer.isClosed())
		{
			try (Socket socket = mServer.accept())
			{
				socket.setTcpNoDelay(true);
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				boolean isRunning = false;
				int command;
				while ((command = in.read()) >= 0)
				{
					if (command == 0x7F)
					{
						out.write(isRunning ? NACK : ACK);
						isRunning = true;
					}
					else if ((read(in) ^ command) != 0xFF)
					{
						out.write(NACK);
					}
					else
					{
						handle(command, in, out);
					}
					out.flush();
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	private synchronized void handle(int command, InputStream in, OutputStream out) throws IOException
	{
		switch (command)
		{
			case 0x31: // WRITE MEMORY
				if (mIsProtected)
				{
					out.write(NACK);
					return;
				}
				out.write(ACK);
				out.flush();
				int address = address(in, out);
				if (address < 0)
				{
					return;
				}
				int count = read(in);
				byte[] data = read(in, count + 1);
				if ((checksum(data) ^ count) != read(in) || address + data.length > FLASH_SIZE)
				{
					out.write(NACK);
					return;
				}
				System.arraycopy(data, 0, mFlash, address, data.length);
				out.write(ACK);
				break;
			case 0x44: // EXTENDED ERASE
				if (mIsProtected)
				{
					out.write(NACK);
					return;
				}
				out.write(ACK);
				out.flush();
				byte[] pages = read(in, 2);
				int n = ((pages[0] & 0xFF) << 8) | (pages[1] & 0xFF);
				if (n == 0xFFFF)
				{
					if (read(in) != 0x00)
					{
						out.write(NACK);
						return;
					}
					Arrays.fill(mFlash, (byte) 0xFF);
					out.write(ACK);
					return;
				}
				byte[] numbers = read(in, 2 * (n + 1));
				if ((checksum(pages) ^ checksum(numbers)) != read(in))
				{
					out.write(NACK);
					return;
				}
				for (int i = 0; i < numbers.length; i += 2)
				{
					int page = ((numbers[i] & 0xFF) << 8) | (numbers[i + 1] & 0xFF);
					Arrays.fill(mFlash, page * PAGE_SIZE, (page + 1) * PAGE_SIZE, (byte) 0xFF);
				}
				out.write(ACK);
				break;
			case 0x21: // GO
				out.write(ACK);
				out.flush();
				address = address(in, out);
				if (address >= 0)
				{
					mStartedAddress = FLASH_START + address;
					out.write(ACK);
				}
				break;
			case 0x82: // READOUT PROTECT
				mIsProtected = true;
				out.write(ACK);
				out.write(ACK);
				break;
			case 0x92: // READOUT UNPROTECT
				Arrays.fill(mFlash, (byte) 0xFF);
				mIsProtected = false;
				out.write(ACK);
				out.write(ACK);
				break;
			default:
				out.write(NACK);
		}
	}

	/**
	 * Reads an address, most significant byte first, and its XOR.
	 *
	 * @return the offset into the flash, or -1 after a NACK
	 */
	private static int address(InputStream in, OutputStream out) throws IOException
	{
		byte[] bytes = read(in, 4);
		int address = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
		if (checksum(bytes) != read(in) || address < FLASH_START || address >= FLASH_START + FLASH_SIZE)
		{
			out.write(NACK);
			return -1;
		}
		out.write(ACK);
		out.flush();
		return address - FLASH_START;
	}

	private static int checksum(byte[] bytes)
	{
		int xor = 0;
		for (byte b : bytes)
		{
			xor ^= b & 0xFF;
		}
		return xor;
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

	private static byte[] read(InputStream in, int count) throws IOException
	{
		byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++)
		{
			bytes[i] = (byte) read(in);
		}
		return bytes;
	}
}
