package com.ixnorel.test;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives Swing windows from a test thread: finds windows and components, clicks, answers option
 * panes and file choosers, and keeps what the console prints.
 */
public class SwingDriver
{
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end)
		{
			if (Boolean.TRUE.equals(onEdt(condition)))
			{
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	public static <T> T onEdt(final Callable<T> callable) throws Exception
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			return callable.call();
		}
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					result[0] = callable.call();
				}
				catch (Exception e)
				{
					result[1] = e;
				}
			}
		});
		if (result[1] != null)
		{
			throw (Exception) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * @return the first component of the type, in any showing window, with the text (see below)
	 */
	public static <T extends Component> T findShowing(Class<T> type, String text)
	{
		for (Window window : Window.getWindows())
		{
			if (window.isShowing())
			{
				T found = find(window, type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the first component of the type under the container whose text (for buttons)
	 *         equals text; any component of the type for null text
	 */
	public static <T extends Component> T find(Container container, Class<T> type, String text)
	{
		for (Component component : container.getComponents())
		{
			if (type.isInstance(component)
					&& (text == null || (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))))
			{
				return type.cast(component);
			}
			if (component instanceof Container)
			{
				T found = find((Container) component, type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks a push button later on the Swing thread, so that a modal dialog it opens does not block
	 * the test.
	 */
	public static void clickLater(Container container, String text) throws Exception
	{
		final AbstractButton button = onEdt(() -> find(container, JButton.class, text));
		if (button == null)
		{
			fail("no button " + text);
		}
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/**
	 * Waits for an option pane and answers it with a value (an option such as
	 * JOptionPane.YES_OPTION) or, for an input pane, with text.
	 *
	 * @return the pane's message
	 */
	public static Object answerOptionPane(final Object answer) throws Exception
	{
		final JOptionPane[] pane = new JOptionPane[1];
		waitFor("an option pane", () -> (pane[0] = findShowing(JOptionPane.class, null)) != null);
		return onEdt(() -> {
			Object message = pane[0].getMessage();
			if (answer instanceof String)
			{
				pane[0].setInputValue(answer);
				pane[0].setValue(JOptionPane.OK_OPTION);
			}
			else
			{
				pane[0].setValue(answer);
			}
			return message;
		});
	}

	/**
	 * Waits for a file chooser and approves the file.
	 */
	public static void answerFileChooser(final File file) throws Exception
	{
		final JFileChooser[] chooser = new JFileChooser[1];
		waitFor("a file chooser", () -> (chooser[0] = findShowing(JFileChooser.class, null)) != null);
		onEdt(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
			return null;
		});
		waitFor("the chooser to close", () -> !chooser[0].isShowing());
	}

	private static ByteArrayOutputStream sConsole;

	/**
	 * From now on, everything printed on the console is also kept, for waitForConsole.
	 */
	public static synchronized void teeConsole()
	{
		if (sConsole == null)
		{
			sConsole = new ByteArrayOutputStream();
			final PrintStream original = System.out;
			System.setOut(new PrintStream(new java.io.OutputStream()
			{
				@Override
				public void write(int b)
				{
					original.write(b);
					synchronized (SwingDriver.class)
					{
						sConsole.write(b);
					}
				}
			}, true));
		}
	}

	/**
	 * Waits until the console printed the text since the last call, then forgets what it printed
	 * so far.
	 *
	 * @return what it printed
	 */
	public static String waitForConsole(final String text) throws Exception
	{
		final String[] printed = new String[1];
		waitFor("the console to print " + text, () -> {
			synchronized (SwingDriver.class)
			{
				printed[0] = sConsole.toString();
			}
			return printed[0].contains(text);
		});
		synchronized (SwingDriver.class)
		{
			sConsole.reset();
		}
		return printed[0];
	}

	/**
	 * @return whether a label under the container shows the text
	 */
	public static boolean showsLabel(Container container, String text)
	{
		return labelText(container, text) != null;
	}

	/**
	 * @return the text of the first label under the container that shows the text, or null
	 */
	public static String labelText(Container container, String text)
	{
		for (Component component : container.getComponents())
		{
			String found = component instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) component).getText()).contains(text)
					? ((javax.swing.JLabel) component).getText()
					: component instanceof Container ? labelText((Container) component, text) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	public static int freePort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}
}
