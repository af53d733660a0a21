/*
 * Plots live device readings as six time-based traces and can also log them to a tab-separated
 * file. Each call to onInfoReceived stamps one reading with the current wall-clock milliseconds.
 * When Enable is ticked, it hands one point to each TraceCtrl. When a file writer is open, it
 * writes one row. The save button toggles mFileWriter between null and an open writer, and
 * onInfoReceived reads it on every reading. File columns follow mTraces order, which the TRACE_IDX
 * constants mirror, so the header names line up with the values in each row.
 */
package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.FileChooser;
import com.ixnorel.nps2400.enduser.model.ModelDeviceInfo;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.events.Chart2DActionSaveImageSingleton;
import info.monitorenter.gui.chart.labelformatters.LabelFormatterDate;
import info.monitorenter.gui.chart.rangepolicies.RangePolicyMargin;
import info.monitorenter.gui.chart.views.ScrollablePanel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PnlChart extends JPanel {
	private static final long serialVersionUID = 5289532590561047493L;

	/**
	 * Base for the file's Milliseconds column; it is reset each time saving starts, so each file
	 * counts from zero.
	 */
	private long mMsStart = System.currentTimeMillis();
	private FileWriter mFileWriter;
	private ZoomableChart mChart;
	private TraceCtrl[] mTraces;
	/**
	 * Shared by the X-axis labels and the file's Time column, so both show the same clock text.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("HH'h'mm'm'ss.SSS's'");
	/**
	 * At most one decimal, with trailing zeros dropped: 12.34 becomes "12.3" and 5.0 becomes "5".
	 */
	private final DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
	/**
	 * These indices must match the order of the array built in initTraces.
	 */
	private final int TRACE_IDX_INPUT_VOLTAGE = 0;
	private final int TRACE_IDX_OUTPUT_VOLTAGE = 1;
	private final int TRACE_IDX_OUTPUT_CURRENT = 2;
	private final int TRACE_IDX_OUTPUT_POWER = 3;
	private final int TRACE_IDX_INTERNAL_TEMPERATURE = 4;
	private final int TRACE_IDX_ENVIRONMENTAL_TEMPERATURE = 5;
	/**
	 * Picked by trace index modulo the array length; six colours for six traces gives each trace
	 * its own colour.
	 */
	private final Color TRACE_COLORS[] = new Color[] {
			new Color(0xff0000),
			new Color(0xffff00),
			new Color(0x008000),
			new Color(0x00ffff),
			new Color(0xff00ff),
			new Color(0x00ff00)
	};
	/**
	 * Gates only the plotting; file writing in onInfoReceived ignores it.
	 */
	private JCheckBox mCheckEnable;
	
	/**
	 * Create the panel.
	 */
	public PnlChart() {
		initComponents();
	}

	/**
	 * Three rows: trace controls, the chart (the only row with weight, so it takes the spare
	 * height), and the button bar.
	 */
	private void initComponents() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelTraces = new JPanel();
		GridBagConstraints gbc_panelTraces = new GridBagConstraints();
		gbc_panelTraces.fill = GridBagConstraints.BOTH;
		gbc_panelTraces.gridx = 0;
		gbc_panelTraces.gridy = 0;
		add(panelTraces, gbc_panelTraces);
		// Three controls per row, so the six traces form two rows.
		panelTraces.setLayout(new GridLayout(0, 3, 0, 0));
		
		JPanel pnlChart = new JPanel();
		GridBagConstraints gbc_pnlChart = new GridBagConstraints();
		gbc_pnlChart.fill = GridBagConstraints.BOTH;
		gbc_pnlChart.gridx = 0;
		gbc_pnlChart.gridy = 1;
		add(pnlChart, gbc_pnlChart);
		GridBagLayout gbl_pnlChart = new GridBagLayout();
		gbl_pnlChart.columnWidths = new int[]{0, 0};
		gbl_pnlChart.rowHeights = new int[]{0, 0};
		gbl_pnlChart.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_pnlChart.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		pnlChart.setLayout(gbl_pnlChart);
		
		mChart = new ZoomableChart();
		mChart.setUseAntialiasing(true);
		mChart.enablePointHighlighting(true);
		mChart.setToolTipType(Chart2D.ToolTipType.VALUE_SNAP_TO_TRACEPOINTS);
		mChart.setPaintLabels(false);
		mChart.setBackground(Color.BLACK);
		mChart.setForeground(Color.LIGHT_GRAY);
		mChart.getAxisX().setPaintGrid(true);
		mChart.getAxisX().setVisible(true);
		// X values are epoch milliseconds, so the date formatter shows them as time of day.
		mChart.getAxisX().setFormatter(new LabelFormatterDate(mDateFormat));

		mChart.getAxisY().setRangePolicy(new RangePolicyMargin());
		mChart.getAxisY().setPaintGrid(true);
		mChart.addMouseListener(new MouseAdapter() {
			
			// Popup triggers are checked on both press and release because platforms differ in
			// which event carries the trigger.
			@Override 
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showMenu(e);
			}
	
			@Override 
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					showMenu(e);
			}
	
			private void showMenu(MouseEvent e) {
				JPopupMenu popup = getPopupMenu();
				popup.show(e.getComponent(), e.getX(), e.getY());
			}});

		// Must run before the loop below, which reads mTraces. Each TraceCtrl created ticked also
		// adds its trace to the chart.
		initTraces(mChart);

		for (int i=0; i<mTraces.length; i++) {
			panelTraces.add(mTraces[i]);
			// setColor also rebuilds the trace's painters, so this also sets the line-only style.
			mTraces[i].setColor(TRACE_COLORS[i%TRACE_COLORS.length]);
		}

		JScrollPane scrollPane = new JScrollPane(new ScrollablePanel(mChart));
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 0;
		pnlChart.add(scrollPane, gbc_scrollPane);
		
		JPanel pnlButtons = new JPanel();
		FlowLayout flowLayout = (FlowLayout) pnlButtons.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		GridBagConstraints gbc_pnlButtons = new GridBagConstraints();
		gbc_pnlButtons.fill = GridBagConstraints.BOTH;
		gbc_pnlButtons.gridx = 0;
		gbc_pnlButtons.gridy = 2;
		add(pnlButtons, gbc_pnlButtons);
		
		final JCheckBox checkShowPoints = new JCheckBox("Show points");
		checkShowPoints.addChangeListener(new ChangeListener() {
			@Override public void stateChanged(ChangeEvent e) {
				// One box drives all traces, whether or not they are on the chart.
				for (TraceCtrl t : mTraces) t.setShowPoints(checkShowPoints.isSelected());
			}
		});
		
		mCheckEnable = new JCheckBox("Enable");
		pnlButtons.add(mCheckEnable);
		pnlButtons.add(checkShowPoints);
		
		JButton btnClearPoints = new JButton("Clear points");
		btnClearPoints.addActionListener(new ActionListener() {
			
			@Override public void actionPerformed (ActionEvent e) {
				for (TraceCtrl t : mTraces) {
					// Empties the chart data only; each control's label keeps the last value it
					// showed.
					t.getTrace().removeAllPoints();
				}				
			}
		});
		pnlButtons.add(btnClearPoints);
		
		JButton btnZoomAll = new JButton("Zoom all");
		pnlButtons.add(btnZoomAll);
		
		final JButton btnSaveToFile = new JButton("Start save to file");
		btnSaveToFile.addActionListener(new ActionListener() {
			
			@Override public void actionPerformed(ActionEvent e) {
				// A null writer means saving is off, so this press starts a new file.
				if (mFileWriter == null) {
					File file = FileChooser.saveFile(PnlChart.this, null, null, "Excel", new String[]{"xls"});
					if (file == null) {
						return;
					}
					FileWriter fw = null;
					try {
						// Reset before the header is written, so the first row's Milliseconds
						// value is close to zero.
						mMsStart = System.currentTimeMillis();
						fw = new FileWriter(file);
						fw.write("Time" + "\t");
						fw.write("Milliseconds" + "\t");
						for (int i=0; i<mTraces.length; i++) {
							fw.write(mTraces[i].getName() + "\t");
						}
						fw.write("\r\n");
						// Assigned only after the header is written, so onInfoReceived never
						// writes a row ahead of the header, and saving shows as on only then.
						mFileWriter = fw;
						btnSaveToFile.setText("Stop save to file");
					} catch (IOException e1) {
						e1.printStackTrace();
						// A file whose header failed is closed, and saving stays off.
						if (fw != null) {
							try {
								fw.close();
							} catch (IOException e2) {
							}
						}
					}
				} else {
					// Nulled even if close fails, so the next press always asks for a new file.
					try {
						mFileWriter.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					mFileWriter = null;
					btnSaveToFile.setText("Start save to file");
				}
			}
		});
		pnlButtons.add(btnSaveToFile);
		
		btnZoomAll.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed (ActionEvent e) {
				mChart.zoomAll();
				// Re-applies the margin range policy after zooming out, the same as the popup's
				// Zoom all.
				mChart.getAxisY().setRangePolicy(new RangePolicyMargin());
			}
		});
	}

	/**
	 * Builds a new menu on every popup trigger rather than reusing one.
	 */
	protected JPopupMenu getPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem menuItemZoomAll = new JMenuItem("Zoom all");
		menuItemZoomAll.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed (ActionEvent e) {
				mChart.zoomAll();
				mChart.getAxisY().setRangePolicy(new RangePolicyMargin());
			}
		});
		popupMenu.add(menuItemZoomAll);
    
		JMenuItem menuItemSaveImage = new JMenuItem(Chart2DActionSaveImageSingleton.getInstance(mChart, "Save image"));
		// Replaces the action's own name as the menu text.
		menuItemSaveImage.setText("Save image");
		popupMenu.add(menuItemSaveImage);
		
		return popupMenu;
	}

	private void initTraces(ZoomableChart chart) {
		// Each trace keeps its newest 3600 points; at one reading per second that is one hour.
		int maxPoints = 60*60;
		mTraces = new TraceCtrl[] {
				new TraceCtrl(mChart, "Input voltage", "V", maxPoints, true),
				new TraceCtrl(mChart, "Output voltage", "V", maxPoints, true),
				new TraceCtrl(mChart, "Output current", "A", maxPoints, true),
				new TraceCtrl(mChart, "Output power", "W", maxPoints, true),
				new TraceCtrl(mChart, "Internal temperature", "\u00b0C", maxPoints, true),
				new TraceCtrl(mChart, "Environmental temperature", "\u00b0C", maxPoints, false),
			};
	}

	/**
	 * One timestamp serves both the chart and the file, so a plotted point and its file row carry
	 * the same time.
	 */
	public void onInfoReceived(ModelDeviceInfo modelDeviceInfo) {
		long ms = System.currentTimeMillis();

		if ((mCheckEnable != null) && mCheckEnable.isSelected()) {
			
			// Input voltage is rounded to whole volts, here and in the file.
			mTraces[TRACE_IDX_INPUT_VOLTAGE].addPoint(ms, Math.round(modelDeviceInfo.getCurrentVin()));
			mTraces[TRACE_IDX_OUTPUT_VOLTAGE].addPoint(ms, modelDeviceInfo.getCurrentVout());
			mTraces[TRACE_IDX_OUTPUT_CURRENT].addPoint(ms, modelDeviceInfo.getCurrentIout());
			// Power is the product rounded to whole watts, for example 12.3 V × 2.0 A = 24.6,
			// which is plotted as 25.
			mTraces[TRACE_IDX_OUTPUT_POWER].addPoint(ms, Math.round(modelDeviceInfo.getCurrentVout()*modelDeviceInfo.getCurrentIout()));
			mTraces[TRACE_IDX_INTERNAL_TEMPERATURE].addPoint(ms, modelDeviceInfo.getCurrentTemp());
			// A negative external temperature is treated as no reading: it is plotted as 0 and
			// written as "NA".
			if (modelDeviceInfo.getCurrentExtTemp() >= 0) {
				mTraces[TRACE_IDX_ENVIRONMENTAL_TEMPERATURE].addPoint(ms, modelDeviceInfo.getCurrentExtTemp());
			} else {
				mTraces[TRACE_IDX_ENVIRONMENTAL_TEMPERATURE].addPoint(ms, 0);
			}
		}
		
		if (mFileWriter != null) {
			String time = mDateFormat.format(new Date(ms));
			try {
				mFileWriter.write(time + "\t");
				mFileWriter.write((ms - mMsStart) + "\t");
				mFileWriter.write(mDecimalFormat.format(Math.round(modelDeviceInfo.getCurrentVin())) + "\t");
				mFileWriter.write(mDecimalFormat.format(modelDeviceInfo.getCurrentVout()) + "\t");
				mFileWriter.write(mDecimalFormat.format(modelDeviceInfo.getCurrentIout()) + "\t");
				mFileWriter.write(mDecimalFormat.format(Math.round(modelDeviceInfo.getCurrentVout()*modelDeviceInfo.getCurrentIout())) + "\t");
				mFileWriter.write(mDecimalFormat.format(modelDeviceInfo.getCurrentTemp()) + "\t");
				if (modelDeviceInfo.getCurrentExtTemp() >= 0) {
					mFileWriter.write(mDecimalFormat.format(modelDeviceInfo.getCurrentExtTemp()) + "\t");
				} else {
					mFileWriter.write("NA" + "\t");
				}
				mFileWriter.write("\r\n");
				// Flushed per row, so the file holds every finished row while saving continues.
				mFileWriter.flush();
			} catch (IOException e) {
				// On failure the writer stays open, and the next reading tries again.
				e.printStackTrace();
			}
		}
	}

}
