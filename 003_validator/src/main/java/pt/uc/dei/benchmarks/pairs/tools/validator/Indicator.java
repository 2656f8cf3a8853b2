/*
 * Holds one KPI result of a pairs trading strategy: the strategy id, the price ratio, its moving
 * average, and the upper and lower bands. toCSV and toObjectArray give the six fields in the same
 * order.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * The internals used by a Pairs Trading Strategy
 * @see pt.uc.dei.benchmarks.pairs.tools.validator.KPIsCalculator
 */
public class Indicator extends Output {
	public String strategy;
	public double ratio;
	public double avgRatio;
	public double upperBand;
	public double lowerBand;
	/**
	 * Timestamp of the tick that closed the period this result was computed for.
	 */
	public long inputTickTS;
	
	public Indicator(String strategy, double ratio, double avgRatio, double upperBand, double lowerBand, long inputTS){
		this.strategy = strategy;
		this.ratio = ratio;
		this.avgRatio = avgRatio;
		this.upperBand = upperBand;
		this.lowerBand = lowerBand;
		this.inputTickTS = inputTS;
	}

	@Override
	public String toCSV() {
		return strategy+","+ratio+","+avgRatio+","+upperBand+","+lowerBand+","+inputTickTS;
	}
	
	public Object[] toObjectArray(){
		return new Object[]{strategy, ratio, avgRatio, upperBand, lowerBand, inputTickTS};
	}

}
