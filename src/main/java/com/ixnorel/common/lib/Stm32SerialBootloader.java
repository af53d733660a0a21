package com.ixnorel.common.lib;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import jd2xx.JD2XX;

/**
 * Drives the STM32 USART bootloader (ST application note AN3155) over an FTDI device. Each
 * operation runs on its own thread and reports to the listeners on the Swing thread.
 */
public class Stm32SerialBootloader
{
	private static final int CHAR_START_BOOTLOADER = 0x7F;
	private static final int CHAR_ACK = 0x79;
	private static final int CHAR_NACK = 0x1F;
	private static final int CMD_GO = 0x21;
	private static final int CMD_WRITE_MEMORY = 0x31;
	private static final int CMD_EXTENDED_ERASE = 0x44;
	private static final int CMD_READOUT_PROTECT = 0x82;
	private static final int CMD_READOUT_UNPROTECT = 0x92;

	private static final int FLASH_START = 0x08000000;
	private static final int FLASH_PAGE_SIZE = 1024;
	private static final int BLOCK_SIZE = 256;

	/**
	 * Progress and results of the bootloader operations.
	 */
	public static interface IStm32SerialBootloader
	{
		public void onBootloaderStarted(long total);

		public void onBootloaderUpdate(long total, long sent);

		public void onBootloaderFinished(boolean result, double secondsElapsed);

		public void onReadOutProtectFinished(boolean result, double secondsElapsed);

		public void onReadOutUnprotectFinished(boolean result, double secondsElapsed);
	}

	/**
	 * One step of an operation that can fail on the link.
	 */
	private static interface IOperation
	{
		public boolean run() throws IOException;
	}

	/**
	 * A listener callback, given the result and the seconds elapsed.
	 */
	private static interface IResult
	{
		public void report(IStm32SerialBootloader listener, boolean result, double secondsElapsed);
	}

	private final List<IStm32SerialBootloader> mListeners = new CopyOnWriteArrayList<IStm32SerialBootloader>();

	public void addListener(IStm32SerialBootloader listener)
	{
		mListeners.add(listener);
	}

	/**
	 * @return the descriptions of the FTDI devices the driver lists
	 */
	public String[] getListDevicesDescription() throws IOException
	{
		JD2XX ftdi = new JD2XX();
		List<String> descriptions = new ArrayList<String>();
		for (Object location : ftdi.listDevicesByLocation())
		{
			ftdi.openByLocation((Integer) location);
			descriptions.add(ftdi.getDeviceInfo().description);
			ftdi.close();
		}
		return descriptions.toArray(new String[0]);
	}

	/**
	 * Erases the flash (all of it, or the pages the image covers), writes the image from the
	 * start of the flash and starts it.
	 *
	 * @throws IOException
	 *           when the file can't be read
	 */
	public void programmDevice(final JD2XX ftdi, File bin, final boolean massErase) throws IOException
	{
		final byte[] image = Files.readAllBytes(bin.toPath());
		start(ftdi, new IOperation()
		{
			@Override
			public boolean run() throws IOException
			{
				report(new Runnable()
				{
					@Override
					public void run()
					{
						for (IStm32SerialBootloader listener : mListeners)
						{
							listener.onBootloaderStarted(image.length);
						}
					}
				});
				if (!erase(ftdi, massErase, image.length))
				{
					return false;
				}
				for (int sent = 0; sent < image.length; sent += BLOCK_SIZE)
				{
					int length = Math.min(BLOCK_SIZE, image.length - sent);
					byte[] frame = new byte[length + 2];
					frame[0] = (byte) (length - 1);
					System.arraycopy(image, sent, frame, 1, length);
					frame[length + 1] = checksum(frame, 0, length + 1);
					if (!command(ftdi, CMD_WRITE_MEMORY) || !address(ftdi, FLASH_START + sent) || !send(ftdi, frame))
					{
						return false;
					}
					final long done = sent + length;
					report(new Runnable()
					{
						@Override
						public void run()
						{
							for (IStm32SerialBootloader listener : mListeners)
							{
								listener.onBootloaderUpdate(image.length, done);
							}
						}
					});
				}
				return command(ftdi, CMD_GO) && address(ftdi, FLASH_START);
			}
		}, new IResult()
		{
			@Override
			public void report(IStm32SerialBootloader listener, boolean result, double secondsElapsed)
			{
				listener.onBootloaderFinished(result, secondsElapsed);
			}
		});
	}

	public void readoutProtect(JD2XX ftdi) throws IOException
	{
		readout(ftdi, CMD_READOUT_PROTECT, new IResult()
		{
			@Override
			public void report(IStm32SerialBootloader listener, boolean result, double secondsElapsed)
			{
				listener.onReadOutProtectFinished(result, secondsElapsed);
			}
		});
	}

	public void readoutUnprotect(JD2XX ftdi) throws IOException
	{
		readout(ftdi, CMD_READOUT_UNPROTECT, new IResult()
		{
			@Override
			public void report(IStm32SerialBootloader listener, boolean result, double secondsElapsed)
			{
				listener.onReadOutUnprotectFinished(result, secondsElapsed);
			}
		});
	}

	/**
	 * Sends a readout command; the bootloader acknowledges it, then acknowledges it done.
	 */
	private void readout(final JD2XX ftdi, final int command, IResult result) throws IOException
	{
		start(ftdi, new IOperation()
		{
			@Override
			public boolean run() throws IOException
			{
				return command(ftdi, command) && ftdi.read() == CHAR_ACK;
			}
		}, result);
	}

	/**
	 * Sets the port up (8 data bits, even parity, 1 stop bit), then runs the operation on its own
	 * thread after the bootloader answered 0x7F. A NACK, a timeout or a lost link gives false.
	 */
	private void start(final JD2XX ftdi, final IOperation operation, final IResult result) throws IOException
	{
		ftdi.setBaudRate(115200);
		ftdi.setDataCharacteristics(8, 0, 2);
		ftdi.setTimeouts(5000, 5000);
		ftdi.purge(3);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				long start = System.currentTimeMillis();
				boolean ok;
				try
				{
					ftdi.write(CHAR_START_BOOTLOADER);
					int answer = ftdi.read();
					// A bootloader that already runs answers NACK: it listens all the same.
					ok = ((answer == CHAR_ACK) || (answer == CHAR_NACK)) && operation.run();
				}
				catch (IOException e)
				{
					System.out.println("Bootloader: " + e.getMessage());
					ok = false;
				}
				final boolean finalOk = ok;
				final double seconds = (System.currentTimeMillis() - start) / 1000.0;
				report(new Runnable()
				{
					@Override
					public void run()
					{
						for (IStm32SerialBootloader listener : mListeners)
						{
							result.report(listener, finalOk, seconds);
						}
					}
				});
			}
		}).start();
	}

	private static void report(Runnable runnable)
	{
		SwingUtilities.invokeLater(runnable);
	}

	private static boolean erase(JD2XX ftdi, boolean massErase, int length) throws IOException
	{
		if (!command(ftdi, CMD_EXTENDED_ERASE))
		{
			return false;
		}
		if (massErase)
		{
			return send(ftdi, new byte[] { (byte) 0xFF, (byte) 0xFF, 0x00 });
		}
		int pages = (length + FLASH_PAGE_SIZE - 1) / FLASH_PAGE_SIZE;
		byte[] frame = new byte[2 + 2 * pages + 1];
		frame[0] = (byte) ((pages - 1) >> 8);
		frame[1] = (byte) (pages - 1);
		for (int page = 0; page < pages; page++)
		{
			frame[2 + 2 * page] = (byte) (page >> 8);
			frame[3 + 2 * page] = (byte) page;
		}
		frame[frame.length - 1] = checksum(frame, 0, frame.length - 1);
		return send(ftdi, frame);
	}

	/**
	 * Sends a command byte and its complement.
	 */
	private static boolean command(JD2XX ftdi, int command) throws IOException
	{
		return send(ftdi, new byte[] { (byte) command, (byte) (command ^ 0xFF) });
	}

	/**
	 * Sends an address, most significant byte first, and its XOR.
	 */
	private static boolean address(JD2XX ftdi, int address) throws IOException
	{
		byte[] frame = new byte[] { (byte) (address >> 24), (byte) (address >> 16), (byte) (address >> 8), (byte) address, 0 };
		frame[4] = checksum(frame, 0, 4);
		return send(ftdi, frame);
	}

	/**
	 * Sends bytes and waits for the ACK.
	 */
	private static boolean send(JD2XX ftdi, byte[] frame) throws IOException
	{
		ftdi.write(frame);
		return ftdi.read() == CHAR_ACK;
	}

	private static byte checksum(byte[] buffer, int offset, int length)
	{
		byte xor = 0;
		for (int i = offset; i < offset + length; i++)
		{
			xor ^= buffer[i];
		}
		return xor;
	}
}
