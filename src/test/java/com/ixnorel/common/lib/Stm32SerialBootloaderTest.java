/*
 * Drives Stm32SerialBootloader against an Stm32BootloaderDevice served on a daemon thread,
 * reaching it through JD2XX once the jd2xx.devices property names its port. The test class
 * registers itself as the bootloader's listener. Start and update callbacks append to a progress
 * list, and finish callbacks post a tagged line to a queue that the test thread blocks on, so
 * programming can end on another thread before the asserts run. Each test gets a fresh device,
 * handle and listener in open, and close releases them.
 */
package com.ixnorel.common.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jd2xx.JD2XX;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.Stm32BootloaderDevice;

/**
 * The STM32 bootloader protocol against the bootloader stand-in.
 */
public class Stm32SerialBootloaderTest implements Stm32SerialBootloader.IStm32SerialBootloader
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Stm32BootloaderDevice mDevice;
	private final JD2XX mFtdi = new JD2XX();
	private final Stm32SerialBootloader mBootloader = new Stm32SerialBootloader();
	/**
	 * Thread-safe list, since the callbacks append to it while the test thread later compares it.
	 */
	private final List<Long> mProgress = new CopyOnWriteArrayList<Long>();
	private final BlockingQueue<String> mResults = new LinkedBlockingQueue<String>();

	@Before
	public void open() throws IOException
	{
		mDevice = new Stm32BootloaderDevice(0);
		Thread thread = new Thread(() -> mDevice.serve());
		thread.setDaemon(true);
		thread.start();
		System.setProperty("jd2xx.devices", "STM32@" + mDevice.getPort());
		assertArrayEquals(new String[] { "STM32" }, mBootloader.getListDevicesDescription());
		mFtdi.openByDescription("STM32");
		mBootloader.addListener(this);
	}

	@After
	public void close() throws IOException
	{
		mFtdi.close();
		mDevice.close();
	}

	private String result() throws InterruptedException
	{
		// Returns null after 20 seconds, so a programming run that never finishes fails the
		// assertEquals instead of hanging the test.
		return mResults.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void programmingWritesTheFileAndReportsProgress() throws Exception
	{
		byte[] image = new byte[700];
		for (int i = 0; i < image.length; i++)
		{
			image[i] = (byte) (i * 7);
		}
		File bin = mFolder.newFile("app.bin");
		Files.write(bin.toPath(), image);
		mBootloader.programmDevice(mFtdi, bin, false);
		assertEquals("program true", result());
		// The 700 bytes go as 256 + 256 + 188. The start callback reports the total 700, then each
		// update reports the running count 256, 512 and 700.
		assertEquals(List.of(700L, 256L, 512L, 700L), mProgress);
		assertArrayEquals(image, mDevice.getFlash(700));
	}

	@Test(expected = IOException.class)
	public void unreadableFileThrows() throws Exception
	{
		mBootloader.programmDevice(mFtdi, new File(mFolder.getRoot(), "missing.bin"), false);
	}

	@Override
	public void onBootloaderStarted(long total)
	{
		mProgress.add(total);
	}

	@Override
	public void onBootloaderUpdate(long total, long sent)
	{
		mProgress.add(sent);
	}

	@Override
	public void onBootloaderFinished(boolean result, double secondsElapsed)
	{
		mResults.add("program " + result);
	}

	@Override
	public void onReadOutProtectFinished(boolean result, double secondsElapsed)
	{
		mResults.add("protect " + result);
	}

	@Override
	public void onReadOutUnprotectFinished(boolean result, double secondsElapsed)
	{
		mResults.add("unprotect " + result);
	}
}
