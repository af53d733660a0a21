/*
 * Lists the FTDI devices reachable through JD2XX in a combo box and lets one be opened, configured
 * and probed with a fixed packet. The constructor builds the controls and then fills the combo. It
 * does this by briefly opening each device by location to read its DeviceInfo, and it stores that
 * location so the Open handler can reopen the same device later. One JD2XX instance serves both
 * the listing and the handler, and the listing closes each device again before the panel is shown.
 * The button label is the only record of whether a device is currently open.
 */
package com.ixnorel.common.lib.tools;

import com.ixnorel.common.lib.IxnorelLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

import jd2xx.JD2XX;

import sun.swing.DefaultLookup;

public class FtdiSerialTest extends JPanel {
	/**
	 * Single handle used both for the short per-device opens during listing and for the device
	 * opened by the button.
	 */
	private final JD2XX mFtdi = new JD2XX();

	private JPanel mPnlMain;
	private JComboBox mComboBoxDevices;
	private JButton mBtnOpen;

	/**
	 * Create the panel.
	 */
	public FtdiSerialTest() {
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new BorderLayout(0, 0));

		mPnlMain = new JPanel();
		add(mPnlMain, BorderLayout.CENTER);
		// Column 0 (the combo) has weight 1.0 and takes all extra width, while the button column
		// keeps its preferred size.
		GridBagLayout gbl_PnlMain = new GridBagLayout();
		gbl_PnlMain.columnWidths = new int[1 + 2];
		gbl_PnlMain.rowHeights = new int[1 + 1];
		gbl_PnlMain.columnWeights = new double[] { 1.0, 0.0, Double.MIN_VALUE };
		gbl_PnlMain.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		mPnlMain.setLayout(gbl_PnlMain);

		mComboBoxDevices = new JComboBox();
		// Shows each item as the description field of its JD2XX.DeviceInfo instead of the object's
		// toString, while keeping the default renderer's colors, drop highlighting and focus
		// borders.
		mComboBoxDevices.setRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				setComponentOrientation(list.getComponentOrientation());

				Color bg = null;
				Color fg = null;

				JList.DropLocation dropLocation = list.getDropLocation();

				// A non-insert drop aimed at this very row is painted as selected with the
				// look-and-feel drop colors; if a lookup yields null, the selection colors below
				// are used instead.
				if (dropLocation != null && !dropLocation.isInsert()
						&& dropLocation.getIndex() == index)
				{
					bg = DefaultLookup.getColor(this, ui, "List.dropCellBackground");
					fg = DefaultLookup.getColor(this, ui, "List.dropCellForeground");
					isSelected = true;
				}

				if (isSelected)
				{
					setBackground(bg == null ? list.getSelectionBackground() : bg);
					setForeground(fg == null ? list.getSelectionForeground() : fg);
				}
				else
				{
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				// A null value is shown as empty text; any other value must be a DeviceInfo, or
				// the cast throws.
				setText( (value == null) ? "" : ((JD2XX.DeviceInfo)value).description );

				setEnabled(list.isEnabled());
				setFont(list.getFont());

				Border border = null;
				if (cellHasFocus)
				{
					// A focused, selected cell prefers the focus-selected border and falls back to
					// the plain focus border when the look and feel defines none.
					if (isSelected)
					{
						border = DefaultLookup.getBorder(this, ui,
								"List.focusSelectedCellHighlightBorder");
					}
					if (border == null)
					{
						border = DefaultLookup.getBorder(this, ui, "List.focusCellHighlightBorder");
					}
				}
				else
				{
					border = DefaultLookup.getBorder(this, ui, "List.cellNoFocusBorder");
				}
				setBorder(border);

				return this;
			}
		});

		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.insets = new Insets(0, 0, 0, 5);
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 0;
		gbc_comboBox.gridy = 0;
		mPnlMain.add(mComboBoxDevices, gbc_comboBox);

		mBtnOpen = new JButton("Open");
		mBtnOpen.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				onBtnOpenClick();
			}
		});

		GridBagConstraints gbc_btnOpen = new GridBagConstraints();
		gbc_btnOpen.gridx = 1;
		gbc_btnOpen.gridy = 0;
		mPnlMain.add(mBtnOpen, gbc_btnOpen);

		fillComboxBoxDevices();
	}

	/**
	 * A device that fails to open or report its info is skipped with a console message, so three
	 * locations where the second one fails yield two items; only a failure to list the locations
	 * aborts the fill and leaves the combo empty.
	 */
	private void fillComboxBoxDevices()
	{
		try
		{
			Object[] locations = mFtdi.listDevicesByLocation();

			for (int i = 0; i < locations.length; i++) {
				try
				{
					int location = (Integer)locations[i];

					mFtdi.openByLocation(location);
					JD2XX.DeviceInfo deviceInfo = mFtdi.getDeviceInfo();
					// The location is written into the info object so onBtnOpenClick can reopen
					// this device with openByLocation.
					deviceInfo.location = location;
					mFtdi.close();

					mComboBoxDevices.addItem( deviceInfo );
				}
				catch (IOException e) {
					System.out.println("Device not ready");
				}
			}
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void onBtnOpenClick()
	{
		// "Close" means a device is open; the label goes back to "Open" only if close succeeds, so
		// a failed close leaves it at "Close".
		if(mBtnOpen.getText().compareTo("Close") == 0)
		{
			try {
				mFtdi.close();
				mBtnOpen.setText("Open");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			int selecetedIndex = mComboBoxDevices.getSelectedIndex();
			// The index is -1 when the combo is empty or nothing is selected, and then nothing is
			// opened.
			if(selecetedIndex < 0) return;

			try
			{
				JD2XX.DeviceInfo deviceInfo = (JD2XX.DeviceInfo)mComboBoxDevices.getSelectedItem();
				mFtdi.openByLocation(deviceInfo.location);

				mFtdi.setBaudRate(115200);
				mFtdi.setDataCharacteristics(8, 0, 2);

				mFtdi.purge(3);
				mFtdi.setTimeouts(500, 500);

				byte[] pkt = new byte[] { (byte) 0xFC, 0x10, 0x00, 0x00, 0x00, (byte) 0xFF };
				mFtdi.write(pkt);

				int read;
				// Prints each value read and stops only on 0xFF, the same value the sent packet
				// ends with; a read that throws leaves the loop through the catch below.
				do
				{
					read = mFtdi.read();
					System.out.println("Read: " + read);
				} while(read != 0xFF);

				System.out.println("Open: " + deviceInfo);

				// Reached only if every step succeeded; after an exception the button still reads
				// "Open" and the device is closed again.
				mBtnOpen.setText("Close");
			} catch (IOException e) {
				e.printStackTrace();
				try {
					mFtdi.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {
		// The look and feel is installed before any component is created so the panel's components
		// pick it up.
		IxnorelLookAndFeel.setAsCurrent();

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new FtdiSerialTest());
		frame.setSize(400, 80);
		frame.setVisible(true);
	}

}
