/*
 * Runs QueryGen.main on a config.properties that points dGenFolder and qGenFolder at one temporary
 * folder. QueryGen reads qGenInput.txt there and writes queries.xml. One test parses that XML and
 * checks every PairsStrategy element. The other captures console output for a call without
 * arguments and for a strategy count that is not a number.
 */
package pt.uc.dei.benchmarks.pairs.tools.querygenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class QueryGenTest {

	@TempDir
	Path dir;

	private Path config() throws Exception {
		// Slashes replace backslashes, which would be read as escapes in a properties file, and
		// the trailing slash lets file names be appended directly.
		String folder = dir.toString().replace('\\', '/') + "/";
		return Files.write(dir.resolve("config.properties"),
				("dGenFolder=" + folder + "\nqGenFolder=" + folder + "\n").getBytes());
	}

	@Test
	void writesOneStrategyPerCountCyclingThroughThePairs() throws Exception {
		// Five strategies over two pairs, so the pairs are used in turn.
		Files.write(dir.resolve("qGenInput.txt"), "5\nAAAAAA,BBBBBB\nCCCCCC,DDDDDD\n".getBytes());

		QueryGen.main(new String[] { config().toString() });

		NodeList strategies = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(dir.resolve("queries.xml").toFile()).getDocumentElement().getElementsByTagName("PairsStrategy");
		// Each unit of the count yields one PairsStrategy element.
		assertEquals(5, strategies.getLength());
		List<Integer> periodLengths = Arrays.asList(5, 10, 20, 30, 60);
		List<Integer> numPeriods = Arrays.asList(5, 6, 7, 8, 9, 10, 15, 20, 25, 30);
		for (int i = 0; i < 5; i++) {
			Element strategy = (Element) strategies.item(i);
			// Aliases start at 1 and are zero-padded to five digits, from st_00001 to st_00005.
			assertEquals("st_0000" + (i + 1), strategy.getAttribute("alias"));
			assertEquals("1000000", strategy.getAttribute("availableFunds"));
			// Strategy i uses pair i % 2, so the first, third and fifth use AAAAAA/BBBBBB. The
			// attribute names symbo11 and symbo12 are matched as they stand.
			assertEquals(i % 2 == 0 ? "AAAAAA" : "CCCCCC", strategy.getAttribute("symbo11"));
			assertEquals(i % 2 == 0 ? "BBBBBB" : "DDDDDD", strategy.getAttribute("symbo12"));
			// periodLength and numPeriods are drawn from fixed sets, so only membership is
			// checked.
			assertTrue(periodLengths.contains(Integer.parseInt(strategy.getAttribute("periodLength"))));
			assertTrue(numPeriods.contains(Integer.parseInt(strategy.getAttribute("numPeriods"))));
			assertEquals("1.25", strategy.getAttribute("bandsMultiplier"));
			assertEquals("0.3", strategy.getAttribute("stopLossPerc"));
		}
	}

	@Test
	void refusesAMissingConfigurationAndABadStrategyCount() throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		// Both streams feed one buffer and are put back in finally.
		System.setErr(new PrintStream(captured, true));
		try {
			QueryGen.main(new String[0]);
			// A call without arguments prints the usage line.
			assertTrue(captured.toString().contains("java -jar QueryGen.jar configurationFile"), captured.toString());

			Files.write(dir.resolve("qGenInput.txt"), "many\nAAAAAA,BBBBBB\n".getBytes());
			QueryGen.main(new String[] { config().toString() });
			// A first line that is not a number is refused with this message.
			assertTrue(captured.toString().contains("Invalid number of strategies (\"many\")."), captured.toString());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
	}
}
