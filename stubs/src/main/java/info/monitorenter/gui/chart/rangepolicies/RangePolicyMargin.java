package info.monitorenter.gui.chart.rangepolicies;

/**
 * Stand-in for a range policy that jchart2d 3.3.2 (the only version served) lacks: it keeps a
 * margin of a tenth of the span (or 1 for a flat trace) around the traces' lowest and highest
 * values.
 */
public class RangePolicyMargin extends ARangePolicy
{
	private static final long serialVersionUID = 1L;

	private static double margin(double chartMin, double chartMax)
	{
		double span = chartMax - chartMin;
		return span > 0 ? span / 10 : 1;
	}

	@Override
	public double getMax(double chartMin, double chartMax)
	{
		return chartMax + margin(chartMin, chartMax);
	}

	@Override
	public double getMin(double chartMin, double chartMax)
	{
		return chartMin - margin(chartMin, chartMax);
	}
}
