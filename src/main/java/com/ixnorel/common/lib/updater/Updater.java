package com.ixnorel.common.lib.updater;

import com.ixnorel.common.lib.Version;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads release lists from the update server, a plain HTTP server whose base URL is the system
 * property {@code updater.url}. A list is XML:
 * {@code <releases><release version="2.6" installer="setup.exe">notes</release></releases>}.
 */
public class Updater
{
	/**
	 * @return the URL of a file on the update server
	 * @throws IOException
	 *           when the setting is unset
	 */
	static URL getUrl(String file) throws IOException
	{
		String base = System.getProperty("updater.url");
		if (base == null)
		{
			throw new IOException("updater.url is not set");
		}
		return new URL(new URL(base.endsWith("/") ? base : base + "/"), file);
	}

	/**
	 * @return the releases the file lists; an empty list on any failure, logged in one line
	 */
	public static List<Release> getReleases(String releaseFile)
	{
		List<Release> releases = new ArrayList<Release>();
		try (InputStream stream = getUrl(releaseFile).openStream())
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getElementsByTagName("release");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element element = (Element) nodes.item(i);
				String[] version = element.getAttribute("version").split("\\.");
				releases.add(new Release(new Version(Integer.parseInt(version[0]), Integer.parseInt(version[1])),
						element.getAttribute("installer"), element.getTextContent().trim()));
			}
		}
		catch (Exception e)
		{
			System.out.println("Update check failed: " + e);
			releases.clear();
		}
		return releases;
	}

	/**
	 * @return the release with the highest version; never null: a release with no version when
	 *         none could be read
	 */
	public static Release getLatestRelease(String releaseFile)
	{
		Release latest = new Release(null, null, null);
		for (Release release : getReleases(releaseFile))
		{
			if (latest.getVersion() == null || latest.getVersion().isNewer(release.getVersion()))
			{
				latest = release;
			}
		}
		return latest;
	}
}
