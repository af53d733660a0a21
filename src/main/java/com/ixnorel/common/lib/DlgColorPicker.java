package com.ixnorel.common.lib;

import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * Colour chooser dialog.
 */
public class DlgColorPicker
{
	/**
	 * @return the chosen colour, or null when cancelled
	 */
	public static Color showDialog()
	{
		return JColorChooser.showDialog(null, "Trace colour", null);
	}
}
