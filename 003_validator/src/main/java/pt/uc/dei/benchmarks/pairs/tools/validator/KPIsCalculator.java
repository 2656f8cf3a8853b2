/*
 * Keeps a sliding window of the last numPeriods price ratios, with a running sum and sum of
 * squares, so each consume call updates the mean and sample standard deviation without rescanning
 * the list. The bands are mean ± multFactor × stdDev. getLastResult returns null until the window
 * first fills, then the newest result.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator;

import java.util.LinkedList;

/**
 * Calculates the KPIs of a PairsTrading Strategy. The KPIs define the price ratio and Bollinger Bands
 * @see pt.uc.dei.benchmarks.pairs.tools.validator.Indicator
 */
public class KPIsCalculator {
	final String strategyID;
	final double multFactor;
	final int numPeriods;
	private LinkedList<Double> items;
	private double sum;
	private double sumSq;

	private Indicator lastResult;
	
	public KPIsCalculator(String strategyID, int numPeriods, double multFactor) {
		this.strategyID = strategyID;
		this.numPeriods = numPeriods;
		this.multFactor = multFactor;
		sum = 0;
		sumSq = 0;
		items = new LinkedList<Double>();
	}
	
	public void consume(double ratio, long inputTS) {
	    items.offer(ratio);
	    sum += ratio;
	    sumSq += ratio * ratio;
	    
	    if(items.size() >= numPeriods){
        	if (items.size() > numPeriods) {
        		expireFirst();
        	}
        	double avg = sum/items.size();
        	
        	// Sample variance is (sumSq − sum²/n)/(n−1). For example, ratios 1, 2, 3 give sum 6
        	// and sumSq 14, so the variance is (14 − 12)/2 = 1.
        	double stdDev = Math.sqrt((sumSq - sum*sum/items.size())/(items.size() - 1));
        	double upperBand = avg + multFactor*stdDev;
        	double lowerBand = avg - multFactor*stdDev;
        	
        	lastResult = new Indicator(strategyID, ratio, avg, upperBand, lowerBand, inputTS);
        }
	}

    public Indicator getLastResult() {
    	return lastResult;
    }
    
    private void expireFirst() {
    	double expired = items.poll();
        sum -= expired;
        sumSq -= expired*expired;
    }
    
}
