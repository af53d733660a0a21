/*
 * Lets the user flash a .bin file to a device through Stm32SerialBootloader, or set or clear its
 * readout protection, over one FTDI device opened with JD2XX. The constructor builds the controls,
 * creates the bootloader and registers this panel as its listener. It then blocks on a modal
 * dialog that lists device descriptions taken from the bootloader, and opens the chosen device.
 * Each button hands that same open handle to the bootloader, and the listener methods drive the
 * progress bar and show result dialogs. mFtdi and mBootloader must exist before the dialog is
 * built, because the dialog asks the bootloader for the device list.
 */
package com.ixnorel.common.lib.tools;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.IxnorelLookAndFeel;
import com.ixnorel.common.lib.Stm32SerialBootloader;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import jd2xx.JD2XX;

public class Stm32SerialBootloaderGui extends JPanel implements Stm32SerialBootloader.IStm32SerialBootloader
{
	private final Preferences mPrefs;
	private static final int CHAR_START_BOOTLOADER = 0x7F;
	private static final int CHAR_ACK = 0x79;
	@SuppressWarnings("unused")
	private static final int CHAR_NACK = 0x1F;
	@SuppressWarnings("unused")
	private static final int CMD_GET = 0x00;
	@SuppressWarnings("unused")
	private static final int CMD_GET_VERSION_AND_PROTECTION_STATUS = 0x01;
	@SuppressWarnings("unused")
	private static final int CMD_GET_ID = 0x02;
	@SuppressWarnings("unused")
	private static final int CMD_READ_MEMORY = 0x11;
	@SuppressWarnings("unused")
	private static final int CMD_GO = 0x21;
	@SuppressWarnings("unused")
	private static final int CMD_WRITE_MEMORY = 0x31;
	@SuppressWarnings("unused")
	private static final int CMD_ERASE = 0x43;
	@SuppressWarnings("unused")
	private static final int CMD_EXTENDED_ERASE = 0x44;
	@SuppressWarnings("unused")
	private static final int CMD_WRITE_PROTECT = 0x63;
	@SuppressWarnings("unused")
	private static final int CMD_WRITE_UNPROTECT = 0x73;
	@SuppressWarnings("unused")
	private static final int CMD_READOUT_PROTECT = 0x82;
	@SuppressWarnings("unused")
	private static final int CMD_READOUT_UNPROTECT = 0x92;

	private JProgressBar mProgressBar;
	/**
	 * Filled only by the selection dialog's OK button and read once, to open the device by
	 * description.
	 */
	private String mDescription;
	private final Stm32SerialBootloader mBootloader;
	JD2XX mFtdi;
	private JCheckBox mChkMassErase;

	public Stm32SerialBootloaderGui()
	{
		initComponents();

		mFtdi = new JD2XX();
		mBootloader = new Stm32SerialBootloader();
		mBootloader.addListener(this);

		mPrefs = Preferences.userRoot().node(this.getClass().getName());

		try
		{
			// Show selection dialog
			JDialog dlg = getDlgSelectFtdi();
			// Application modality makes setVisible block until OK hides the dialog, so
			// mDescription holds the choice when openByDescription runs.
			dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			dlg.pack();
			dlg.setLocationRelativeTo(this);
			dlg.setVisible(true);

			mFtdi.openByDescription(mDescription);

		} catch (IOException e)
		{
			// A failure to list or open devices is only printed; the panel is still built, and the
			// buttons still pass mFtdi to the bootloader.
			e.printStackTrace();
		}
	}

	void initComponents() {
		setLayout(new GridLayout(1, 1, 0, 0));

		JPanel panel = new JPanel();
		add(panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		// Row 0 holds the progress bar across all five columns. In row 1 the check box sits in
		// column 0, and column 1 (weight 1.0, at least 30 pixels wide) absorbs the extra width,
		// which pushes the three buttons into columns 2 to 4 on the right.
		gbl_panel.columnWidths = new int[]{0, 30, 0, 0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);

		mProgressBar = new JProgressBar();
		GridBagConstraints gbc_ProgressBar = new GridBagConstraints();
		gbc_ProgressBar.insets = new Insets(0, 0, 5, 0);
		gbc_ProgressBar.fill = GridBagConstraints.HORIZONTAL;
		gbc_ProgressBar.gridwidth = 5;
		gbc_ProgressBar.gridx = 0;
		gbc_ProgressBar.gridy = 0;
		panel.add(mProgressBar, gbc_ProgressBar);

		mChkMassErase = new JCheckBox("Mass erase");
		GridBagConstraints gbc_ChkMassErase = new GridBagConstraints();
		gbc_ChkMassErase.fill = GridBagConstraints.HORIZONTAL;
		gbc_ChkMassErase.insets = new Insets(0, 0, 0, 5);
		gbc_ChkMassErase.gridx = 0;
		gbc_ChkMassErase.gridy = 1;
		panel.add(mChkMassErase, gbc_ChkMassErase);

		JButton btnProgram = new JButton("Program");
		btnProgram.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonProgramClick();
			}
		});
		GridBagConstraints gbc_btnProgram = new GridBagConstraints();
		gbc_btnProgram.fill = GridBagConstraints.BOTH;
		gbc_btnProgram.insets = new Insets(0, 0, 0, 5);
		gbc_btnProgram.gridx = 2;
		gbc_btnProgram.gridy = 1;
		panel.add(btnProgram, gbc_btnProgram);

		JButton btnReadoutProtect = new JButton("Readout Protect");
		btnReadoutProtect.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonReadoutProtectClick();
			}
		});
		GridBagConstraints gbc_btnReadoutProtect = new GridBagConstraints();
		gbc_btnReadoutProtect.fill = GridBagConstraints.BOTH;
		gbc_btnReadoutProtect.insets = new Insets(0, 0, 0, 5);
		gbc_btnReadoutProtect.gridx = 3;
		gbc_btnReadoutProtect.gridy = 1;
		panel.add(btnReadoutProtect, gbc_btnReadoutProtect);

		JButton btnReadoutUnprotect = new JButton("Readout Unprotect");
		btnReadoutUnprotect.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonReadoutUnprotectClick();
			}
		});
		GridBagConstraints gbc_btnReadoutUnprotect = new GridBagConstraints();
		gbc_btnReadoutUnprotect.fill = GridBagConstraints.BOTH;
		gbc_btnReadoutUnprotect.gridx = 4;
		gbc_btnReadoutUnprotect.gridy = 1;
		panel.add(btnReadoutUnprotect, gbc_btnReadoutUnprotect);
	}

	@SuppressWarnings({ "unchecked", "serial" })
	private JDialog getDlgSelectFtdi() throws IOException
	{
		final JDialog dlg = new JDialog();
		JPanel pnl = new JPanel();

		// The combo holds plain description strings, which is why the OK handler casts the
		// selection to String and the constructor opens the device by description.
		String[] devices = mBootloader.getListDevicesDescription();

		final JComboBox combo = new JComboBox<>(devices);
		pnl.add(combo);

		JButton button = new JButton("OK");
		pnl.add(button);

		button.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				mDescription = (String) combo.getSelectedItem();
				// Hiding the dialog ends the modal wait in the constructor.
				dlg.setVisible(false);
			}
		});

		dlg.getContentPane().add(pnl);

		return dlg;
	}

	private void onButtonProgramClick() {
		File file = selectFile();
		if(file == null) return;

		try
		{
			// The check box state is read at click time and passed along; only an IOException is
			// caught here, and it is printed.
			mBootloader.programmDevice(mFtdi, file, mChkMassErase.isSelected());
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void onButtonReadoutProtectClick() {
		try
		{
			mBootloader.readoutProtect(mFtdi);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void onButtonReadoutUnprotectClick() {
		try
		{
			mBootloader.readoutUnprotect(mFtdi);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private File selectFile() {
		// Passes this class's preferences node and the "FILE_PATH" key to FileChooser, filtered to
		// .bin files; a null result makes onButtonProgramClick return without programming.
		return FileChooser.openFile(this, mPrefs, "FILE_PATH", "BIN file", "bin");
	}

	public static void main(String[] args) {
		IxnorelLookAndFeel.setAsCurrent();

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new Stm32SerialBootloaderGui());
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void onBootloaderStarted(long total)
	{
		// Progress uses the same units as total, which becomes the bar's maximum; for example,
		// total 2048 and sent 1024 show the bar half full.
		mProgressBar.setMaximum((int)total);
		mProgressBar.setValue(0);
	}

	@Override
	public void onBootloaderUpdate(long total, long sent)
	{
		mProgressBar.setValue((int)sent);
	}

	@Override
	public void onBootloaderFinished(boolean result, double secondsElapsed)
	{
		// The bar is reset to empty whatever the result.
		mProgressBar.setValue(0);

		if(result)
		{
			JOptionPane.showMessageDialog(this, "Updated in "+secondsElapsed+"seconds", "Success", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "Update failed", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The readout callbacks only show a dialog and leave the progress bar untouched.
	 */
	@Override
	public void onReadOutUnprotectFinished(boolean result, double secondsElapsed)
	{
		if(result)
		{
			JOptionPane.showMessageDialog(this, "Readout unprotection done in "+secondsElapsed+"seconds", "Success", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "Readout unprotection failed", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void onReadOutProtectFinished(boolean result, double secondsElapsed)
	{
		if(result)
		{
			JOptionPane.showMessageDialog(this, "Readout protection done in "+secondsElapsed+"seconds", "Success", JOptionPane.INFORMATION_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(this, "Readout protection failed", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
