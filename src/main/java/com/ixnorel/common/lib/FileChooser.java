package com.ixnorel.common.lib;

import java.awt.Component;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File choosers filtered to extensions, opening in the folder remembered under a key of the given
 * preferences and remembering the chosen one there. With null preferences nothing is remembered.
 */
public class FileChooser
{
	/**
	 * @return the chosen file, or null when cancelled
	 */
	public static File openFile(Component parent, Preferences prefs, String key, String description, String... extensions)
	{
		JFileChooser chooser = createChooser(prefs, key, description, extensions);
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
		{
			return null;
		}
		return remember(prefs, key, chooser.getSelectedFile());
	}

	/**
	 * @return the chosen file, with the first extension added when its name lacks one of them, or
	 *         null when cancelled
	 */
	public static File saveFile(Component parent, Preferences prefs, String key, String description, String... extensions)
	{
		JFileChooser chooser = createChooser(prefs, key, description, extensions);
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
		{
			return null;
		}
		File file = chooser.getSelectedFile();
		if (!new FileNameExtensionFilter(description, extensions).accept(file))
		{
			file = new File(file.getPath() + "." + extensions[0]);
		}
		return remember(prefs, key, file);
	}

	private static JFileChooser createChooser(Preferences prefs, String key, String description, String... extensions)
	{
		JFileChooser chooser = new JFileChooser(prefs == null ? null : prefs.get(key, null));
		chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
		return chooser;
	}

	private static File remember(Preferences prefs, String key, File file)
	{
		if (prefs != null)
		{
			prefs.put(key, file.getParent());
		}
		return file;
	}
}
