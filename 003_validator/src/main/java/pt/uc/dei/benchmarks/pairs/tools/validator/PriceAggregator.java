package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * Computes the average value of a security price (i.e. symbol) for a period of ticks. 
 */
public class PriceAggregator {
	private final String security;
	private long sum;
	private long count;

	public PriceAggregator(String security){
		this.security = security;
		sum = 0;
		count = 0;
	}
	
	public void consume(Tick t) {
		if(t.symbol.equals(security)){
			count++;
			sum += t.price;
		}
	}
	
	/**
	 * Null when no tick of this security arrived since the last reset. The 1.0 forces a fractional
	 * mean, e.g. sum 7 over 2 ticks gives 3.5.
	 */
	public Double getValue() {
		if(count == 0){
			return null;
		}
		return 1.0*sum/count;
	}

	public void reset() {
		count = 0;
		sum = 0;
	}
}
