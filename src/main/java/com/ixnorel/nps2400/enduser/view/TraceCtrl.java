/*
 * Provides the control row for one chart trace: a visibility box, a colour button, a name label
 * showing the latest value, and a unit label. It owns a length-limited trace on the shared chart
 * and adds or removes it as the box changes. addPoint always updates the label but stores the
 * point only while the trace is on the chart. setColor and setShowPoints both rebuild the painters
 * through onTraceChanged.
 */
package com.ixnorel.nps2400.enduser.view;

import com.ixnorel.common.lib.DlgColorPicker;

import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.traces.Trace2DLtd;
import info.monitorenter.gui.chart.traces.painters.TracePainterDisc;
import info.monitorenter.gui.chart.traces.painters.TracePainterLine;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class TraceCtrl extends JPanel {
	private static final long serialVersionUID = 1279789683808284028L;
	/**
	 * Holds at most maxPoints points; past that the oldest are dropped.
	 */
	private final Trace2DLtd mTrace;
	private boolean mIsShowPoints = false;
	private JButton mBtnColor;
	private final String mName;
	private final String mUnit;
	private JLabel mLblName;
	private final ZoomableChart mChart;
	private final DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
	/**
	 * Create the panel.
	 */
	TraceCtrl(ZoomableChart chart, String name, String unit, int maxPoints, boolean isSelected) {
		mChart = chart;
		mName = name;
		mUnit = unit;
		mTrace = new Trace2DLtd(maxPoints, "");
		initComponents(isSelected);
	}

	private void initComponents(boolean isSelected) {
		
		setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{16, 16, 0, 0, 16, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// The trace is on the chart from construction if its checkbox starts ticked; after that the
		// checkbox adds or removes it. An unticked one goes on and straight off again, since the
		// chart library refuses painters and point changes on a trace never connected to a chart.
		mChart.addTrace(mTrace);
		if (!isSelected) {
			mChart.removeTrace(mTrace);
		}
		
		final JCheckBox checkBoxVisible = new JCheckBox("");
		// The contains checks make adding and removing idempotent, so a repeated event never puts
		// the trace on the chart twice.
		checkBoxVisible.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged (ItemEvent e) {
				if (checkBoxVisible.isSelected()) {
					if (!mChart.getTraces().contains(mTrace)) {
						mChart.addTrace(mTrace);
					}
				} else {
					if (mChart.getTraces().contains(mTrace)) {
						mChart.removeTrace(mTrace);
					}
				}
				mTrace.setVisible(checkBoxVisible.isSelected());
			}
		});
		// Set after the listener is attached. A true value fires the listener, which finds the
		// trace already on the chart and only makes it visible. A false value leaves the box
		// unchanged and fires nothing.
		checkBoxVisible.setSelected(isSelected);
		GridBagConstraints gbc_checkBoxVisible = new GridBagConstraints();
		gbc_checkBoxVisible.gridx = 0;
		gbc_checkBoxVisible.gridy = 0;
		add(checkBoxVisible, gbc_checkBoxVisible);

		mBtnColor = new JButton();
		mBtnColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed (ActionEvent e) {
				Color color = DlgColorPicker.showDialog();
				// A null result keeps the current colour.
				if (color != null) {
					setColor(color);
				}
			}
		});
		// Shows the trace's initial colour; PnlChart then replaces it through setColor.
		mBtnColor.setBackground(mTrace.getColor());
		GridBagConstraints gbc_pnlColor = new GridBagConstraints();
		gbc_pnlColor.fill = GridBagConstraints.BOTH;
		gbc_pnlColor.gridx = 1;
		gbc_pnlColor.gridy = 0;
		add(mBtnColor, gbc_pnlColor);
		
		// Shows "=..." until the first point arrives.
		mLblName = new JLabel(mName + "=...");
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.fill = GridBagConstraints.BOTH;
		gbc_lblName.gridx = 2;
		gbc_lblName.gridy = 0;
		add(mLblName, gbc_lblName);
		
		JLabel lblUnit = new JLabel(mUnit);
		GridBagConstraints gbc_lblUnit = new GridBagConstraints();
		gbc_lblUnit.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblUnit.gridx = 3;
		gbc_lblUnit.gridy = 0;
		add(lblUnit, gbc_lblUnit);
		

	}

	public void addPoint(double x, double y) {
		// The label follows the latest value even while the trace is hidden.
		mLblName.setText(mName + "=" + mDecimalFormat.format(y));
		// A trace takes points only while it is on the chart, that is while its box is ticked.
		if (mChart.getTraces().contains(mTrace)) {
			mTrace.addPoint(x, y);
		}
	}

	public Trace2DLtd getTrace() {
		return mTrace;
	}
	
	public void setShowPoints(boolean showPoints) {
		// Painters are rebuilt only when the setting actually changes.
		if (mIsShowPoints != showPoints) {
			this.mIsShowPoints = showPoints;
			onTraceChanged();
		}
	}

	public void setColor (Color color) {
		mTrace.setColor(color);
		mBtnColor.setBackground(color);
		onTraceChanged();
	}

	public void setMaxPoints(int maxPoints) {
		mTrace.setMaxSize(maxPoints);
	}
	
	/**
	 * setTracePainter replaces the painter set with a single line painter, so repeated calls never
	 * stack disc painters; a disc of size 2 is added on top when points are shown.
	 */
	private void onTraceChanged() {
		if (mIsShowPoints) {
			mTrace.setTracePainter(new TracePainterLine());
			mTrace.addTracePainter(new TracePainterDisc(2));
		} else {
			mTrace.setTracePainter(new TracePainterLine());
		}
	}

	/**
	 * Returns the trace name; PnlChart uses it for the file's column headers.
	 */
	@Override public String getName() {
		return mName;
	}

	public String getUnit() {
		return mUnit;
	}
}
