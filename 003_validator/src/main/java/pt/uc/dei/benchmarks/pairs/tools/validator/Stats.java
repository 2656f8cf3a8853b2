package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * Measures and accounts:
 * 
 * - the number of calculated KPIs (Indicators)
 * - the number of up-crossed of the market ratio vs Bollinger Bands
 * - the number of low-crossed of the market ratio vs Bollinger Bands
 * - the number of changes in the level of future positions
 * - the number of triggered Stop-losses
 * - the number of issued (buy and sell) market orders
 */
public class Stats {
	
	private int crossUps = 0;
	private int crossLows = 0;
	private int positionChanges = 0;
	private int stopLosses = 0;
	private int marketOrders = 0;
	private int indicators = 0;
	
	/**
	 * Every update is synchronized so one Stats can be shared by processors on different threads.
	 */
	public synchronized void incrementCrossUp(){
		crossUps++;
	}
	
	/**
	 * Adds inc as given, which may be zero or negative.
	 */
	public synchronized void incrementCrossUp(int inc){
		crossUps += inc;
	}
	
	public synchronized void incrementCrossLow(){
		crossLows++;
	}
	
	public synchronized void incrementCrossLow(int inc){
		crossLows += inc;
	}
	
	public synchronized void incrementPosChange(){
		positionChanges++;
	}
	
	public synchronized void incrementPosChange(int inc){
		positionChanges += inc;
	}
	
	public synchronized void incrementStopLosses(){
		stopLosses++;
	}
	
	public synchronized void incrementStopLosses(int inc){
		stopLosses += inc;
	}
	
	public synchronized void incrementOrders(){
		marketOrders++;
	}
	
	public synchronized void incrementOrders(int inc){
		marketOrders += inc;
	}
	
	public synchronized void incrementKPIs(){
		indicators++;
	}
	
	public synchronized void incrementKPIs(int inc){
		indicators += inc;
	}
	
	/**
	 * totalCrosses is derived as crossUps plus crossLows, not stored.
	 */
	@Override
	public String toString() {
		return "Stats: \n"+
		       " - indicators="+indicators+"\n"+
			   " - crossUps="+crossUps+"\n"+
			   " - crossLows="+crossLows+"\n"+
			   " - totalCrosses="+(crossUps+crossLows)+"\n"+
			   " - positionChanges="+positionChanges+"\n"+
			   " - stopLosses="+stopLosses+"\n"+
			   " - marketOrders="+marketOrders;
	}

	/**
	 * Columns follow toString: indicators, crossUps, crossLows, totalCrosses, positionChanges,
	 * stopLosses, marketOrders.
	 */
	public String toCSV() {
		return indicators+","+crossUps+","+crossLows+","+(crossUps+crossLows)+","+positionChanges+","+stopLosses+","+marketOrders;
	}
}
