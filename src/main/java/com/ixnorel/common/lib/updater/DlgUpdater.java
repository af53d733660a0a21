/*
 * Shows a window offering a newer release: a label with the running and latest versions, the notes
 * of each release newer than the running one, and Update and Later buttons. Update tells the
 * listener, downloads the latest installer through Updater.getUrl into the temporary folder, marks
 * it executable, starts it and disposes the window; a failure is shown in a dialog first.
 * Disposal, by either button or the close box, leads to windowClosed, where mIsClosed lets
 * onFrameClosed fire only once.
 */
package com.ixnorel.common.lib.updater;

import com.ixnorel.common.lib.Version;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Offers a newer release: shows the running and the latest version and the notes of every newer
 * release. Update downloads the latest installer into the temporary folder and starts it. Every
 * way of closing the window calls onFrameClosed once.
 */
public class DlgUpdater extends JFrame
{
	private static final long serialVersionUID = 1L;

	/**
	 * Told when the update starts and when the window is gone.
	 */
	public static interface IFrameUpdater
	{
		public void onFrameClosed();

		public void onUpdateStarted();
	}

	private final Release mLatest;
	private final IFrameUpdater mListener;
	/**
	 * Set on the first windowClosed so the listener hears of the closing at most once.
	 */
	private boolean mIsClosed = false;

	public DlgUpdater(Version current, Release latest, List<Release> releases, IFrameUpdater listener, String applicationName)
	{
		super(applicationName);
		mLatest = latest;
		mListener = listener;

		String notes = "";
		for (Release release : releases)
		{
			// isNewer is false for a null version, so such releases add no notes; running 2.5,
			// releases 2.6 and 3.0 are listed but 2.5 and 2.4 are not.
			if (current.isNewer(release.getVersion()))
			{
				notes += "Version " + release.getVersion() + "\n" + release.getNotes() + "\n\n";
			}
		}
		JTextArea textNotes = new JTextArea(notes);
		textNotes.setEditable(false);

		JButton btnUpdate = new JButton("Update");
		btnUpdate.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onBtnUpdateClick();
			}
		});
		JButton btnLater = new JButton("Later");
		btnLater.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel pnlButtons = new JPanel();
		pnlButtons.add(btnUpdate);
		pnlButtons.add(btnLater);

		getContentPane().add(new JLabel("Running version " + current + ", latest version " + latest.getVersion()), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textNotes), BorderLayout.CENTER);
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				if (!mIsClosed)
				{
					mIsClosed = true;
					mListener.onFrameClosed();
				}
			}
		});
		setPreferredSize(new Dimension(500, 300));
		pack();
		setLocationRelativeTo(null);
	}

	private void onBtnUpdateClick()
	{
		// Called before the download, so the listener hears of the start even when the download
		// then fails.
		mListener.onUpdateStarted();
		// Only the last name element is kept, so "dl/setup.exe" becomes setup.exe in the temporary
		// folder, replacing any file already there.
		File installer = new File(System.getProperty("java.io.tmpdir"), new File(mLatest.getInstaller()).getName());
		try (InputStream stream = Updater.getUrl(mLatest.getInstaller()).openStream())
		{
			Files.copy(stream, installer.toPath(), StandardCopyOption.REPLACE_EXISTING);
			installer.setExecutable(true);
			new ProcessBuilder(installer.getAbsolutePath()).start();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, "Update failed: " + e, "Update", JOptionPane.ERROR_MESSAGE);
		}
		// Runs after success and failure alike, so windowClosed always follows an Update click.
		dispose();
	}
}
