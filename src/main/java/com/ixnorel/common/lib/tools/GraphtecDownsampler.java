/*
 * Shrinks a CSV file: after the user picks a source and a destination, the first 26 lines are
 * copied unchanged as a header, and after that only every 50th line is kept. Both choosers get
 * this class's preferences node along with a separate key for the open path and the save path.
 */
package com.ixnorel.common.lib.tools;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.common.lib.IxnorelLookAndFeel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class GraphtecDownsampler extends JPanel {
	private final Preferences mPrefs = Preferences.userRoot().node(this.getClass().getName());

	/**
	 * Create the panel.
	 */
	public GraphtecDownsampler() {
		initComponents();
	}

	void initComponents()
	{
		JButton btnStart = new JButton("Start");
		btnStart.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onBtnStartClick();
			}
		});
		add(btnStart);
	}

	public void onBtnStartClick() {
		File fileSrc = FileChooser.openFile(this, mPrefs, "OPEN_FILE_PATH", "CSV file", "csv");
		// Cancelling either chooser ends the action before any stream is opened, so the
		// destination file is not created.
		if(fileSrc == null) return;

		File fileDst = FileChooser.saveFile(this, mPrefs, "SAVE_FILE_PATH", "CSV file", "csv");
		if(fileDst == null) return;

		try (FileInputStream fis = new FileInputStream(fileSrc);
				FileOutputStream fos = new FileOutputStream(fileDst)) {

			BufferedReader br = new BufferedReader(
							new InputStreamReader(fis, Charset.forName("UTF-8")));

			// Copy the header
			for(int i=0; i<26; ++i) {
				String line = br.readLine();
				// A file shorter than 26 lines ends the header early; the loop below then reads
				// null at once and writes no data lines.
				if(line == null) break;
				// readLine strips terminators, so CRLF is re-added. Output bytes are encoded as
				// UTF-8, as the input is decoded.
				line += "\r\n";
				fos.write(line.getBytes(Charset.forName("UTF-8")));
			}

			// Sub-sample the data
			int lineNum = 0;

			while(true) {
				String line = br.readLine();
				if(line == null) break;

				line += "\r\n";
				if((lineNum % 50) == 0) {
					fos.write(line.getBytes(Charset.forName("UTF-8")));
				}

				++lineNum;
			}

			// The count covers data lines only, not the header lines copied above.
			System.out.println("Read "+lineNum+" lines");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		IxnorelLookAndFeel.setAsCurrent();

		JFrame frame = new JFrame();
		frame.getContentPane().add(new GraphtecDownsampler());
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
