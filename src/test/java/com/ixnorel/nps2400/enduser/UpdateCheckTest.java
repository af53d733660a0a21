/*
 * Starts Nps2400 at version 2.5 against a local HttpServer named by the updater.url property, then
 * checks which window follows. The server answers any .xml path with the current mReleaseList and
 * any other path with a shell script that touches the marker file. A run installer therefore shows
 * up as that file. Tests look for a showing DlgUpdater or ViewNPS2400 through showing, and each
 * ends with the server stopped and all windows disposed.
 */
package com.ixnorel.nps2400.enduser;

import static com.ixnorel.test.SwingDriver.clickLater;
import static com.ixnorel.test.SwingDriver.freePort;
import static com.ixnorel.test.SwingDriver.onEdt;
import static com.ixnorel.test.SwingDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnorel.common.lib.updater.DlgUpdater;
import com.ixnorel.nps2400.enduser.view.ViewNPS2400;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The update check Nps2400 runs at start, against an update server on a loopback port.
 */
public class UpdateCheckTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private HttpServer mServer;
	private String mReleaseList;
	private File mMarker;

	@Before
	public void startServer() throws Exception
	{
		mMarker = new File(mFolder.getRoot(), "installer-ran");
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body is built per request, so a test can change mReleaseList after the server
			// has started.
			String body = path.endsWith(".xml") ? mReleaseList : "#!/bin/sh\ntouch " + mMarker.getAbsolutePath() + "\n";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Status 200 goes only to .xml and .sh paths; anything else gets 404 with the script
			// as its body.
			exchange.sendResponseHeaders(path.endsWith(".xml") || path.endsWith(".sh") ? 200 : 404, bytes.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		});
		mServer.start();
		System.setProperty("updater.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getAddress().getPort());
		// 9.1 is newer than the running 2.5 while 2.4 is older, so the updater is expected to
		// appear.
		mReleaseList = "<releases><release version=\"2.4\" installer=\"old.sh\">old notes</release>"
				+ "<release version=\"9.1\" installer=\"nps2400-setup.sh\">new notes</release></releases>";
	}

	@After
	public void stop()
	{
		mServer.stop(0);
		for (Window window : Window.getWindows())
		{
			window.dispose();
		}
	}

	private static Window showing(Class<?> type) throws Exception
	{
		// Scans the windows on the event dispatch thread and returns the first showing one of the
		// type, or null.
		return onEdt(() -> {
			for (Window window : Window.getWindows())
			{
				if (type.isInstance(window) && window.isShowing())
				{
					return window;
				}
			}
			return null;
		});
	}

	@Test
	public void newerReleaseShowsTheUpdaterAndLaterStartsTheApplication() throws Exception
	{
		new Nps2400(null, "2.5");
		waitFor("the updater", () -> showing(DlgUpdater.class) != null);
		Window updater = showing(DlgUpdater.class);
		assertEquals("POWERMASTER-NPS2400", ((DlgUpdater) updater).getTitle());
		assertNull(showing(ViewNPS2400.class));

		clickLater(updater, "Later");
		waitFor("the main window", () -> showing(ViewNPS2400.class) != null);
		assertNull(showing(DlgUpdater.class));
	}

	@Test
	public void updateStartsTheInstallerThenTheApplication() throws Exception
	{
		new Nps2400(null, "2.5");
		waitFor("the updater", () -> showing(DlgUpdater.class) != null);
		clickLater(showing(DlgUpdater.class), "Update");
		// The marker file exists only once the downloaded script has run.
		waitFor("the installer to run", () -> mMarker.exists());
		waitFor("the main window", () -> showing(ViewNPS2400.class) != null);
	}

	@Test
	public void serverDownOrBadListStartsTheApplicationAtOnce() throws Exception
	{
		// A truncated list: XML that cannot be parsed must not block startup.
		mReleaseList = "<releases><release version=";
		new Nps2400(null, "2.5");
		assertEquals(null, showing(DlgUpdater.class));
		waitFor("the main window", () -> showing(ViewNPS2400.class) != null);
		// Stops the server, then points updater.url at a free port where nothing listens.
		stop();

		System.setProperty("updater.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + freePort());
		new Nps2400(null, "2.5");
		assertEquals(null, showing(DlgUpdater.class));
		waitFor("the main window", () -> showing(ViewNPS2400.class) != null);
	}
}
