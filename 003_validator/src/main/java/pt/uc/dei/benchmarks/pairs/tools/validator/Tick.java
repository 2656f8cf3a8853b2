package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * One line of an input data file: symbol,price,volume,timestamp
 */
public class Tick {
	public String symbol;
	public int price;
	public long timestamp;
	
	/**
	 * The volume is part of every line, but no strategy reads it, so it is not kept.
	 */
	public Tick(String symbol, int price, int volume, long timestamp){
		this.symbol = symbol;
		this.price = price;
		this.timestamp = timestamp;
	}

}
