package info.monitorenter.gui.chart.views;

import info.monitorenter.gui.chart.Chart2D;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Stand-in for a view that jchart2d 3.3.2 (the only version served) lacks: a panel wrapping a
 * chart that fills the viewport of the scroll pane it is put in.
 */
public class ScrollablePanel extends JPanel implements Scrollable
{
	private static final long serialVersionUID = 1L;

	public ScrollablePanel(Chart2D chart)
	{
		super(new BorderLayout());
		add(chart, BorderLayout.CENTER);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 10;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return 100;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return true;
	}
}
