/*
 * Replays ticks for one strategy and averages each symbol's price over a period. When a tick opens
 * a new period, the ratio of the two averages goes to KPIsCalculator. Band crossings open or
 * switch positions and stop-losses close them. buy and sell update cash and share counts, and each
 * Indicator and Order is saved. Boundaries come from comparing each tick with the previous one, so
 * ticks should arrive in timestamp order.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator;

import java.util.HashMap;

import pt.uc.dei.benchmarks.pairs.tools.validator.db.RDBMSInterface;
import pt.uc.dei.benchmarks.pairs.tools.validator.db.Source;

/**
 * The core of the Pairs Trading Strategy emulator. Measures the price ratio of the stocks and Bollinger bands,
 * sells and buys, and finally flattens positions on stop losses.
 */
public class StrategyProcessor{
	
	private final PairsStrategy strConf;
	
	private PriceAggregator aggSec1;
	private PriceAggregator aggSec2;
	private KPIsCalculator kpisCalc;
	private Tick prevTick;
	private Indicator prevKpis;

	private HashMap<String, Integer> secPrices;
	private RDBMSInterface db;
	
	private Position currentPos;
	private int balance;
	private int shares1;
	private int shares2;
	/**
	 * Ratio at the last position change or stop-loss; the stop-loss threshold is measured from it.
	 */
	private double ratioOnChange;
	
	/**
	 * -1 means no tick has arrived yet. Period offsets are measured from the first tick's
	 * timestamp.
	 */
	long firstTickTS = -1;
	
	long ioCount = 0;
	
	private Stats stats;
	
	public StrategyProcessor(PairsStrategy conf,
							 RDBMSInterface db,
							 Stats st) {
		this.strConf = conf;
		
		aggSec1 = new PriceAggregator(conf.symbol1);
		aggSec2 = new PriceAggregator(conf.symbol2);
		kpisCalc = new KPIsCalculator(conf.alias, conf.numPeriods, conf.bandsMultiplier);

		this.db = db;
		secPrices = new HashMap<String, Integer>();
		
		// Placeholder with timestamp 0. Its offset from the first tick is zero or negative, so the
		// first real tick is never taken as a boundary.
		prevTick = new Tick("", -1, -1, 0);
		
		currentPos = Position.FLAT;
		balance = conf.availableFunds;
		shares1 = 0;
		shares2 = 0;
		
		stats = st;
	}

	public void consume(Tick tick){
		if(firstTickTS == -1){
			firstTickTS = tick.timestamp;
		}
        
		// Stored before any trade, so orders in this call use each symbol's latest price,
		// including this tick's.
		secPrices.put(tick.symbol, tick.price);
		
		// If a period is completed
        // Emulator works with ms
        if (tick.timestamp != 0 && tick.timestamp > prevTick.timestamp && 
        	(tick.timestamp-firstTickTS)%(strConf.periodLength*1000) < (prevTick.timestamp-firstTickTS)%(strConf.periodLength*1000)){

        	// A boundary is where the offset within the period wraps. With a period of 60000 ms,
        	// an offset of 59000 followed by 1000 opens a new period. This tick joins the
        	// aggregators only after the block, so it counts toward the next period.
        	double aggPrice1 = aggSec1.getValue();
            double aggPrice2 = aggSec2.getValue();
            aggSec1.reset();
            aggSec2.reset();
            
        	double ratio = aggPrice1/aggPrice2;
        	kpisCalc.consume(ratio, tick.timestamp);
        	
        	Indicator kpis = kpisCalc.getLastResult();
        	
        	// Null until the window fills. The KPI count rises only if the save succeeds; a failed
        	// save is printed and otherwise ignored.
        	if(kpis != null){
        		try{
        			save(kpis);
        			stats.incrementKPIs();
        		}catch(Exception e){
        			System.err.println("ERROR when storing Indicator into DB: " + e.getMessage());
        		}
        	}
        	
            if(prevKpis != null) {
	            // Up-cross: the ratio reached the upper band after being below it in the previous
	            // period. From FLAT, symbol2 is bought. From LONG_SHORT, symbol1 is sold first so
	            // its proceeds fund the buy. In SHORT_LONG only the cross is counted.
	            if (kpis.ratio >= kpis.upperBand &&
	            	prevKpis.ratio < prevKpis.upperBand) {
	            	stats.incrementCrossUp();
	        		if (currentPos == Position.FLAT) {
		                stats.incrementPosChange();
		                
		                buy(2, tick.timestamp);
	                    
		                currentPos = Position.SHORT_LONG;
		            	ratioOnChange = kpis.ratio;
		            }else if (currentPos == Position.LONG_SHORT) {
		                stats.incrementPosChange();

		                sell(1, tick.timestamp);

		                buy(2, tick.timestamp);
		                
		                currentPos = Position.SHORT_LONG;
		            	ratioOnChange = kpis.ratio;
		            }
	            }
	            // Mirrors the up-cross: the position enters or switches to LONG_SHORT by buying
	            // symbol1.
	            if (kpis.ratio <= kpis.lowerBand &&
	              	prevKpis.ratio > prevKpis.lowerBand) {
	            	stats.incrementCrossLow();
	        		if (currentPos == Position.FLAT) {
		                stats.incrementPosChange();
		                
		                buy(1, tick.timestamp);

		                currentPos = Position.LONG_SHORT;
		                 
		            	ratioOnChange = kpis.ratio;
		               
		            }else if (currentPos == Position.SHORT_LONG) {
		                stats.incrementPosChange();

		                sell(2, tick.timestamp);

		                buy(1, tick.timestamp);

		                currentPos = Position.LONG_SHORT;
		                
		            	ratioOnChange = kpis.ratio;
		            }
              	}
            }

        	// Stop-loss
            if (currentPos == Position.SHORT_LONG &&
            	kpis.ratio >= (1+strConf.stopLossPerc)*ratioOnChange) {
            	// With stopLossPerc 0.05 and ratioOnChange 2.0, SHORT_LONG closes at a ratio of
            	// 2.1 or above and LONG_SHORT at 1.9 or below.
            	stats.incrementStopLosses();
            	sell(2, tick.timestamp);

               	currentPos = Position.FLAT;

               	ratioOnChange = kpis.ratio;
            } else if (currentPos == Position.LONG_SHORT &&
            		   kpis.ratio <= (1-strConf.stopLossPerc)*ratioOnChange){
            	stats.incrementStopLosses();
            	sell(1, tick.timestamp);
                
            	currentPos = Position.FLAT;
            	
            	ratioOnChange = kpis.ratio;
            }

            prevKpis = kpis;
        }

        aggSec1.consume(tick);
        aggSec2.consume(tick);
        prevTick = tick;
	}

	private void buy(int secIndex, long timestamp) {
		stats.incrementOrders();
		String symbol;
		if(secIndex == 1){
			symbol = strConf.symbol1;
		}else{
			symbol = strConf.symbol2;
		}
		int price = secPrices.get(symbol);

		// A round number of shares is purchased given the current available funds
		int size = 10 * (balance / (price*10));

		// Integer division rounds the size down to a multiple of 10. For example, balance 10000 at
		// price 37 gives 270 shares costing 9990, leaving 10.
		Order o = new Order(strConf.alias, "BUY", symbol, price, size, timestamp);
		
		balance -= price * size;

		if (secIndex == 1) {
		    shares1 += size;
		}else{
		    shares2 += size;
		}

		try{
			save(o);
		}catch(Exception e){
   			System.err.println("ERROR when storing Order into DB: " + e.getMessage());
		}
	}

	private void sell(int secIndex, long timestamp) {
		stats.incrementOrders();
		String symbol;
		if(secIndex == 1){
			symbol = strConf.symbol1;
		}else{
			symbol = strConf.symbol2;
		}
	    int price = secPrices.get(symbol);

	    int size;
	    // Previously bought stocks are sold
	    if (secIndex == 1) {
	    	size = shares1;
	    }else{
	        size = shares2;
	    }

	    Order o = new Order(strConf.alias, "SELL", symbol, price, size, timestamp);
	     
	    balance += price * size;

	    if (secIndex == 1) {
	        shares1 -= size;
	    }else{
	        shares2 -= size;
	    }

		try{
			save(o);
		}catch(Exception e){
			System.err.println("ERROR when storing Order into DB: " + e.getMessage());
		}
	}
	

	private void save(Indicator i) throws Exception {
		// Locking on db makes saves take turns when several processors share one db instance.
		synchronized(db){
			db.save(i, Source.VALIDATOR);
		}
    }
    
    private void save(Order o) throws Exception {
    	synchronized(db){
	    	db.save(o, Source.VALIDATOR);
    	}
    }
}
