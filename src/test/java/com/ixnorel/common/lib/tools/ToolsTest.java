/*
 * Runs five desktop tools end to end, building each as its main would and driving it through
 * Swing. teeConsole runs once for the class so that waitForConsole can wait for printed text. The
 * BMP and font converters are checked by what they print and the Graphtec downsampler by the file
 * it writes. The FTDI serial test runs against a LoopbackPlug and a silent socket, and the STM32
 * GUI against an Stm32BootloaderDevice. Modal dialogs are opened by clicks issued with clickLater
 * and answered from the test thread, and every window is disposed after each test.
 */
package com.ixnorel.common.lib.tools;

import static com.ixnorel.test.SwingDriver.answerFileChooser;
import static com.ixnorel.test.SwingDriver.answerOptionPane;
import static com.ixnorel.test.SwingDriver.clickLater;
import static com.ixnorel.test.SwingDriver.find;
import static com.ixnorel.test.SwingDriver.findShowing;
import static com.ixnorel.test.SwingDriver.freePort;
import static com.ixnorel.test.SwingDriver.onEdt;
import static com.ixnorel.test.SwingDriver.teeConsole;
import static com.ixnorel.test.SwingDriver.waitFor;
import static com.ixnorel.test.SwingDriver.waitForConsole;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.LoopbackPlug;
import standins.Stm32BootloaderDevice;

/**
 * The five tools, each through its own class as its main builds it.
 */
public class ToolsTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@BeforeClass
	public static void console()
	{
		teeConsole();
	}

	@After
	public void closeWindows()
	{
		// Disposes every window, including dialogs a failed test left open, so none of them leaks
		// into the next test.
		for (Window window : Window.getWindows())
		{
			window.dispose();
		}
	}

	@Test
	public void bmpConverterPrintsMonochromeBytesAndShowsGray() throws Exception
	{
		// 10 x 2 pixels, black at (0, 0) and (9, 1)
		BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++)
		{
			image.setRGB(x, 0, Color.WHITE.getRGB());
			image.setRGB(x, 1, Color.WHITE.getRGB());
		}
		// The black pixels are bit 0 and bit 19 of the 20-bit row-major field (1 × 10 + 9 = 19).
		// That field packs into ceil(20 / 8) = 3 bytes: 0x80, 0x00 and 0x10.
		image.setRGB(0, 0, 0);
		image.setRGB(9, 1, 0);
		File png = mFolder.newFile("logo.png");
		ImageIO.write(image, "png", png);

		BmpToByteArrayConverter converter = onEdt(() -> new BmpToByteArrayConverter());
		onEdt(() -> {
			find(converter, JCheckBox.class, "Monochrome").setSelected(true);
			return null;
		});
		clickLater(converter, "Open");
		answerFileChooser(png);
		String printed = waitForConsole("bytes");
		assertTrue(printed.contains("//  X---------\n//  ---------X"));
		assertTrue(printed.contains("    0x0A,//Width\n    0x02,//Height\n{//bitfield\n    0x80, 0x00, 0x10\n};\n\n//3 bytes"));
		// With Monochrome ticked, the loaded image is expected to be a one-bit binary image.
		assertEquals(BufferedImage.TYPE_BYTE_BINARY, converter.mImage.getType());

		onEdt(() -> {
			find(converter, JCheckBox.class, "Monochrome").setSelected(false);
			return null;
		});
		clickLater(converter, "Open");
		answerFileChooser(png);
		// Unticked, the same file should load as 8-bit gray. waitFor polls because the load runs
		// after the queued click.
		waitFor("the gray image", () -> converter.mImage.getType() == BufferedImage.TYPE_BYTE_GRAY);
	}

	@Test
	public void fontConverterPrintsTheCSource() throws Exception
	{
		FontToByteArrayConverter converter = onEdt(() -> new FontToByteArrayConverter());
		onEdt(() -> {
			// Bold is expected to make the generated array name end in _8_bold, and the output
			// must run through the last character, ~.
			find(converter, JCheckBox.class, "Bold").doClick();
			return null;
		});
		clickLater(converter, "Generate C code");
		String printed = waitForConsole("//bitfield\n};");
		assertTrue(printed.startsWith("#include \"Resources.hpp\"\n\n//Bitfield size="));
		assertTrue(printed.contains("_8_bold[] = {\n"));
		assertTrue(printed.contains(" // char: ~ - offset:"));
	}

	@Test
	public void downsamplerKeepsTheHeaderAndEveryFiftiethLine() throws Exception
	{
		List<String> lines = new ArrayList<String>();
		// 26 header lines come first, then 120 data lines numbered 26 to 145.
		for (int i = 0; i < 26 + 120; i++)
		{
			lines.add((i < 26 ? "header " : "data ") + i);
		}
		File source = mFolder.newFile("source.csv");
		Files.write(source.toPath(), lines);
		GraphtecDownsampler downsampler = new GraphtecDownsampler();

		// "All Files" picked in the save dialog: the extension is still added when it lacks
		for (String name : new String[] { "out", "out.csv" })
		{
			// Both names must end up as out.csv. The accept-all filter keeps the filter itself
			// from supplying the extension.
			clickLater(downsampler, "Start");
			answerFileChooser(source);
			JFileChooser[] chooser = new JFileChooser[1];
			waitFor("the save chooser", () -> (chooser[0] = findShowing(JFileChooser.class, null)) != null);
			onEdt(() -> {
				chooser[0].setFileFilter(chooser[0].getAcceptAllFileFilter());
				return null;
			});
			answerFileChooser(new File(mFolder.getRoot(), name));
			waitForConsole("Read 120 lines");
			File target = new File(mFolder.getRoot(), "out.csv");
			List<String> kept = Files.readAllLines(target.toPath());
			assertEquals(lines.subList(0, 26), kept.subList(0, 26));
			// Every fiftieth data line from the first is kept: data 26, 76 and 126, which are data
			// offsets 0, 50 and 100.
			assertEquals(List.of("data 26", "data 76", "data 126"), kept.subList(26, kept.size()));
			assertTrue(target.delete());
		}
		// Only source.csv is left, so no file named plain out was ever written.
		assertEquals(1, mFolder.getRoot().list().length);
	}

	@Test
	public void ftdiSerialTestPrintsTheEchoedPacket() throws Exception
	{
		int port = freePort();
		// The plug runs on a daemon thread so it ends with the JVM, and any exception there just
		// ends that thread.
		Thread plug = new Thread(() -> {
			try
			{
				LoopbackPlug.main(new String[] { "" + port });
			}
			catch (Exception e)
			{
			}
		});
		plug.setDaemon(true);
		plug.start();
		// The plug prints this line once it listens, and jd2xx is pointed at the port only after
		// that.
		waitForConsole("Loopback plug stand-in listening");
		System.setProperty("jd2xx.devices", "LOOP@" + port);

		FtdiSerialTest panel = onEdt(() -> new FtdiSerialTest());
		clickLater(panel, "Open");
		String printed = waitForConsole("Open: LOOP @ " + port);
		assertTrue(printed.contains("Read: 252\nRead: 16\nRead: 0\nRead: 0\nRead: 0\nRead: 255\n"));
		waitFor("the Close button", () -> find(panel, JButton.class, "Close") != null);

		// a device that never answers is closed again after the read timeout
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			System.setProperty("jd2xx.devices", "SILENT@" + server.getLocalPort());
			FtdiSerialTest silent = onEdt(() -> new FtdiSerialTest());
			// The connection made while the panel is built is accepted and dropped, so the next
			// accept gets the one opened by the Open click.
			server.accept().close();
			clickLater(silent, "Open");
			try (Socket device = server.accept())
			{
				// The 10 s timeout turns a program that never closes into an exception instead of
				// a hang. A read of -1 after the 6 sent bytes means the program closed its side.
				device.setSoTimeout(10000);
				assertEquals(6, device.getInputStream().readNBytes(6).length);
				assertEquals(-1, device.getInputStream().read());
			}
		}
	}

	@Test
	public void stm32GuiProgramsProtectsAndUnprotects() throws Exception
	{
		Stm32BootloaderDevice device = new Stm32BootloaderDevice(0);
		Thread thread = new Thread(() -> device.serve());
		thread.setDaemon(true);
		thread.start();
		System.setProperty("jd2xx.devices", "STM32@" + device.getPort());
		byte[] image = new byte[1500];
		new Random(3).nextBytes(image);
		File bin = mFolder.newFile("app.bin");
		Files.write(bin.toPath(), image);

		final Stm32SerialBootloaderGui[] gui = new Stm32SerialBootloaderGui[1];
		// The panel's constructor waits on a modal device choice. So it is built with invokeLater,
		// and gui[0] is set only after OK is clicked.
		javax.swing.SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame();
			frame.getContentPane().add(gui[0] = new Stm32SerialBootloaderGui());
			frame.pack();
			frame.setVisible(true);
		});
		waitFor("the device choice", () -> findShowing(JButton.class, "OK") != null);
		onEdt(() -> {
			findShowing(JButton.class, "OK").doClick();
			return null;
		});
		waitFor("the panel", () -> gui[0] != null);

		// Programming both with and without mass erase must leave the image in flash and start it
		// at 0x08000000.
		for (boolean massErase : new boolean[] { false, true })
		{
			onEdt(() -> {
				find(gui[0], JCheckBox.class, "Mass erase").setSelected(massErase);
				return null;
			});
			clickLater(gui[0], "Program");
			answerFileChooser(bin);
			assertTrue(String.valueOf(answerOptionPane(JOptionPane.OK_OPTION)).startsWith("Updated in "));
			assertArrayEquals(image, device.getFlash(image.length));
			assertEquals(0x08000000, device.getStartedAddress());
		}

		clickLater(gui[0], "Readout Protect");
		assertTrue(String.valueOf(answerOptionPane(JOptionPane.OK_OPTION)).startsWith("Readout protection done"));
		// With readout protection on, programming is expected to fail and leave the flash as it
		// was.
		clickLater(gui[0], "Program");
		answerFileChooser(bin);
		assertEquals("Update failed", answerOptionPane(JOptionPane.OK_OPTION));
		assertArrayEquals(image, device.getFlash(image.length));

		clickLater(gui[0], "Readout Unprotect");
		assertTrue(String.valueOf(answerOptionPane(JOptionPane.OK_OPTION)).startsWith("Readout unprotection done"));
		// After unprotect, the first flash byte reads back as 0xFF.
		assertEquals(-1, device.getFlash(1)[0]);
		device.close();
	}
}
