/*
 * Opens a PDF in a viewer executable that class loading hands to FileExtractor.extractFile for a
 * temp-dir path; openFile launches it and falls back to the desktop's default handler.
 */
package com.ixnorel.common.pdf;

import com.ixnorel.common.lib.FileExtractor;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PdfReader
{
	private static Runtime sRuntime = Runtime.getRuntime();
	private static File sFileSumatraExe = new File(System.getProperty("java.io.tmpdir") + "/ixnorel/doc/reader/SumatraPDF.exe");

	static
	{
		InputStream is = PdfReader.class.getClassLoader().getResourceAsStream("com/ixnorel/common/pdf/app/SumatraPDF.exe");
		FileExtractor.extractFile(is, sFileSumatraExe);
	}

	public static void openFile(File file)
	{
		try
		{
			// Only a failure to start the process reaches the fallback.
			sRuntime.exec(new String[] { sFileSumatraExe.getAbsolutePath(), file.getAbsolutePath() });
		} catch (IOException e1)
		{

			try
			{
				Desktop.getDesktop().open(file);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}
}
