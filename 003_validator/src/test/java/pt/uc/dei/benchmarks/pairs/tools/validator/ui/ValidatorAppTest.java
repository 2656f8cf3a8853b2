/*
 * Runs ValidatorApp.main in console mode on the Scenario data. The first run uses a SUT file that
 * matches the expected records: it passes and prints the replay statistics. The second run skips
 * input validation and uses a SUT file with one indicator missing, one wrong order price and lines
 * to be ignored, and it fails with these counts. A third test truncates the last tick so the
 * replay fails and expects ExecutionException out of main.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator.ui;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.uc.dei.benchmarks.pairs.tools.validator.Scenario;

/** Runs in target/, where the validator keeps its database (./valid/). */
class ValidatorAppTest {

	@TempDir
	Path dir;

	/** Runs the console mode on a configuration file with these lines and returns what it printed. */
	private String runConsole(String... properties) throws Exception {
		// Every call overwrites the same config.properties.
		Path config = Files.write(dir.resolve("config.properties"), String.join("\n", properties).getBytes());
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			ValidatorApp.main(new String[] { config.toString() });
		} finally {
			System.setOut(out);
		}
		// Carriage returns are dropped so the expected "\n" text matches on any platform.
		return captured.toString().replace("\r", "");
	}

	private String path(Path file) {
		// Absolute path with slashes, since backslashes are escapes in a properties file.
		return file.toAbsolutePath().toString().replace('\\', '/');
	}

	@Test
	void comparesTheSutOutputWithTheReplayedStrategies() throws Exception {
		// Without dGenFolder the input data is read from ./data/.
		Path data = Files.createDirectories(Paths.get("data"));
		// ./data/ lies under the working directory, not the TempDir, so it outlives the test.
		Scenario.writeInput(data);
		Path goodSut = Scenario.writeSut(dir.resolve("good.txt"), Scenario.OUTPUT);
		String passed = runConsole("qGenFolder=./data/", "validFolder=./valid/", "sutFile=" + path(goodSut));
		// Replaying the scenario gives 3 indicators, one cross each way and 3 orders with no stop
		// loss.
		assertTrue(passed.contains(" - indicators=3\n - crossUps=1\n - crossLows=1\n"), passed);
		assertTrue(passed.contains(" - stopLosses=0\n - marketOrders=3"), passed);
		assertTrue(passed.contains("Validation result: PASSED!"), passed);

		// Skipping the input validation compares a new SUT file with the results stored above. Lines
		// of another type and entries that do not parse are left out.
		List<String> records = new ArrayList<>(Scenario.wrongOutput());
		// A line of another type and an indicator whose ratio is not a number are both left out,
		// so the SUT indicators stay at 2.
		records.add("7,Heartbeat,st_00001");
		records.add("8,Indicator,st_00001,x,2.0,3.0,1.0,7000");
		// No replay runs here, so the comparison uses the validator rows stored by the first run.
		String failed = runConsole("sutFile=" + path(Scenario.writeSut(dir.resolve("wrong.txt"), records)),
				"skipInputValidation=true");
		assertTrue(!failed.contains("Processing input data..."), failed);
		// The missing indicator at 5000 gives 3 validator answers against 2 SUT answers. The SELL
		// price of 101 instead of 100 makes 1 of the 3 orders wrong.
		assertTrue(failed.contains("Validation result: FAILED!\n"
				+ " - Indicators: \n"
				+ "   # validator answers: 3\n"
				+ "   # SUT answers: 2\n"
				+ "   # correct answers: 2\n"
				+ "   # missing answers: 1\n"
				+ "   # undue answers: 0\n"
				+ "   # wrong answers: 0\n"
				+ " - Orders: \n"
				+ "   # validator answers: 3\n"
				+ "   # SUT answers: 3\n"
				+ "   # correct answers: 2\n"
				+ "   # missing answers: 0\n"
				+ "   # undue answers: 0\n"
				+ "   # wrong answers: 1\n"), failed);
	}

	@Test
	void aReplayThatFailsOnATruncatedTickFailsTheValidation() throws Exception {
		Scenario.writeInput(dir);
		// Appends "AAAAAA,10", a tick with only two fields and no line end.
		Files.write(dir.resolve("1.dat"), (Scenario.TICKS + "AAAAAA,10").getBytes());
		Path sut = Scenario.writeSut(dir.resolve("good.txt"), Scenario.OUTPUT);
		String folder = path(dir) + "/";
		// The failed replay comes out of main as an ExecutionException, the wrapper a Future uses
		// for a task that threw.
		assertThrows(ExecutionException.class,
				() -> runConsole("dGenFolder=" + folder, "qGenFolder=" + folder, "validFolder=" + folder, "sutFile=" + path(sut)));
	}
}
