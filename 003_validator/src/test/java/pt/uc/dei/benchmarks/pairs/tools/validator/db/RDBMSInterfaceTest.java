/*
 * Checks RDBMSInterface, which stores indicators and orders under a Source, VALIDATOR or SUT, in a
 * database folder and compares the two sides. The first test builds rows of every outcome, reads
 * the summary and the detail lists, then clears the SUT rows. The second test wraps the JDBC
 * connection in a recording proxy to see that each save closes its statement.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.uc.dei.benchmarks.pairs.tools.validator.Indicator;
import pt.uc.dei.benchmarks.pairs.tools.validator.Order;
import pt.uc.dei.benchmarks.pairs.tools.validator.Summary;

class RDBMSInterfaceTest {

	@TempDir
	Path dir;

	@Test
	void matchesOnKeysAndComparesValuesWithinTheThreshold() throws Exception {
		RDBMSInterface db = new RDBMSInterface(dir.toString());
		db.save(new Indicator("st_1", 1.0, 1.0, 1.5, 0.5, 1000), Source.VALIDATOR);
		// The two indicators at 1000 differ by 1e-8 and count as correct. The pair at 2000 differs
		// by 1e-5 and counts as wrong, so the tolerance lies between these.
		db.save(new Indicator("st_1", 1.00000001, 1.0, 1.5, 0.5, 1000), Source.SUT);
		db.save(new Indicator("st_1", 1.0, 1.0, 1.5, 0.5, 2000), Source.VALIDATOR);
		db.save(new Indicator("st_1", 1.0, 1.0, 1.5, 0.50001, 2000), Source.SUT);
		// st_2 has no validator row, which makes it the one extra indicator.
		db.save(new Indicator("st_2", 1.0, 1.0, 1.5, 0.5, 2000), Source.SUT);
		db.save(new Order("st_1", "BUY", "AAAAAA", 500, 20, 1000), Source.VALIDATOR);
		// BUY and SELL at the same strategy and time do not match, so the action is part of the
		// order key. This gives one missing order and one extra order.
		db.save(new Order("st_1", "SELL", "AAAAAA", 500, 20, 1000), Source.SUT);
		db.save(new Order("st_1", "BUY", "BBBBBB", 100, 20, 2000), Source.VALIDATOR);
		// Same strategy, action and time but 20 against 10 in the fifth value, so this is the one
		// wrong order.
		db.save(new Order("st_1", "BUY", "BBBBBB", 100, 10, 2000), Source.SUT);

		Summary summary = db.getSummary();
		assertEquals(2, summary.valKPIs);
		assertEquals(3, summary.sutKPIs);
		assertEquals(0, summary.missingKPIs);
		assertEquals(1, summary.extraKPIs);
		assertEquals(1, summary.wrongKPIs);
		assertEquals(1, summary.correctKPIs);
		assertEquals(1, summary.missingOrders);
		assertEquals(1, summary.extraOrders);
		assertEquals(1, summary.wrongOrders);
		assertEquals(0, summary.correctOrders);

		List<Object[]> wrongIndicators = db.getWrongIndicators();
		assertEquals(1, wrongIndicators.size());
		assertEquals("st_1", wrongIndicators.get(0)[0]);
		assertEquals(2000L, wrongIndicators.get(0)[1]);
		// Element 5 of a wrong indicator holds the gap on the last value, 0.50001 - 0.5.
		assertEquals(0.00001, (Double) wrongIndicators.get(0)[5], 1e-9);
		// Each wrong order row holds the key (strategy, action, timestamp), then validator and SUT
		// side by side for symbol, price and the fifth value.
		assertArrayEquals(new Object[] { "st_1", "BUY", 2000L, "BBBBBB", "BBBBBB", 100, 100, 20, 10 },
				db.getWrongOrders().get(0));
		assertEquals("st_1,BUY,AAAAAA,500,20,1000", db.getMissingOrders().get(0).toCSV());
		assertEquals("st_1,SELL,AAAAAA,500,20,1000", db.getExtraOrders().get(0).toCSV());
		assertEquals("st_2", db.getExtraIndicators().get(0).strategy);

		// Only SUT rows go, so both validator indicators now count as missing and the two
		// validator orders stay.
		db.clearSUTData();
		assertEquals(0, db.getIndicatorsCount(Source.SUT));
		assertEquals(2, db.getMissingIndicatorsCount());
		assertEquals(2, db.getOrdersCount(Source.VALIDATOR));
		db.close();
	}

	@Test
	void eachSaveClosesItsStatement() throws Exception {
		RDBMSInterface db = new RDBMSInterface(dir.toString());
		// The connection field is reachable because the test shares the package.
		Connection connection = db.connection;
		List<Statement> statements = new ArrayList<>();
		db.connection = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					// Each call goes on to the real connection, and every Statement it hands out
					// is recorded.
					Object result = method.invoke(connection, args);
					if (result instanceof Statement) statements.add((Statement) result);
					return result;
				});
		db.save(new Indicator("st_1", 1.0, 1.0, 1.5, 0.5, 1000), Source.VALIDATOR);
		db.save(new Order("st_1", "BUY", "AAAAAA", 500, 20, 1000), Source.SUT);

		// One statement per save, and both were closed by the time save returned.
		assertEquals(2, statements.size());
		for (Statement statement : statements) assertTrue(statement.isClosed());
		// The real connection is put back before close.
		db.connection = connection;
		db.close();
	}
}
