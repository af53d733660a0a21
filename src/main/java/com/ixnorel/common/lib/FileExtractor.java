package com.ixnorel.common.lib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies bundled resources to files.
 */
public class FileExtractor
{
	/**
	 * Copies the stream to the file, creating its folders. A null stream (resource absent) writes
	 * nothing.
	 */
	public static void extractFile(InputStream stream, File file)
	{
		if (stream == null)
		{
			return;
		}
		try
		{
			file.getParentFile().mkdirs();
			Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
