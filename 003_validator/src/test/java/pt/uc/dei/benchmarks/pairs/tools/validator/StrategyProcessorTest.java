package pt.uc.dei.benchmarks.pairs.tools.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.uc.dei.benchmarks.pairs.tools.validator.db.RDBMSInterface;
import pt.uc.dei.benchmarks.pairs.tools.validator.db.Source;

class StrategyProcessorTest {

	@TempDir
	Path dir;

	@Test
	void stopLossClosesALongShortPosition() throws Exception {
		RDBMSInterface db = new RDBMSInterface(dir.toString());
		Stats stats = new Stats();
		PairsStrategy conf = new PairsStrategy("st_00001", 1000000, "AAAAAA", "BBBBBB", 1, 3, 1.0, 0.3);
		StrategyProcessor processor = new StrategyProcessor(conf, db, stats);
		// Period ratios 1, 2, 3, 1, 0.5: the cross below the lower band at ratio 1 buys AAAAAA, and
		// ratio 0.5 is at most 70% of it, which stops the position out.
		int[] prices1 = {100, 200, 300, 100, 50, 100};
		for (int period = 0; period < prices1.length; period++) {
			long start = 1000L * (period + 1);
			processor.consume(new Tick("AAAAAA", prices1[period], 10, start));
			if (period < prices1.length - 1) processor.consume(new Tick("BBBBBB", 100, 10, start + 500));
		}

		List<Order> orders = db.getOrders(Source.VALIDATOR);
		assertEquals(2, orders.size());
		assertEquals("st_00001,BUY,AAAAAA,50,20000,5000", orders.get(0).toCSV());
		assertEquals("st_00001,SELL,AAAAAA,100,20000,6000", orders.get(1).toCSV());
		// indicators, crossUps, crossLows, totalCrosses, positionChanges, stopLosses, marketOrders
		assertEquals("3,0,1,1,1,1,2", stats.toCSV());
		db.close();
	}
}
