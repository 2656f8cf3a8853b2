/*
 * Runs DataGeneratorApp.main in console mode on configuration files that lack a property or hold
 * one that does not parse. It checks the message printed on stderr, and then checks that no output
 * file appeared in the folder.
 */
package pt.uc.dei.benchmarks.pairs.tools.datagenerator.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGeneratorAppTest {

	@TempDir
	Path dir;

	/** Runs the console mode on a configuration file with these lines and returns what it printed on stderr. */
	private String runConsole(String... properties) throws Exception {
		Path config = dir.resolve("config.properties");
		// Every call overwrites the same config.properties, so the runs replace one another's
		// settings.
		Files.write(config, String.join("\n", properties).getBytes());
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// stderr is swapped for a buffer and put back in finally, even if main throws.
		System.setErr(new PrintStream(captured, true));
		try {
			DataGeneratorApp.main(new String[] { config.toString() });
		} finally {
			System.setErr(err);
		}
		return captured.toString();
	}

	@Test
	void consoleModeRefusesBadSettingsAndWritesNothing() throws Exception {
		// Backslashes become slashes because a backslash is an escape character in a properties
		// file.
		String folder = "dGenFolder=" + dir.toString().replace('\\', '/') + "/";

		assertTrue(runConsole(folder).contains("\"scaleFactor\" property is missing on configuration file."));
		assertTrue(runConsole(folder, "scaleFactor=").contains("\"scaleFactor\" property is missing on configuration file."));
		assertTrue(runConsole(folder, "scaleFactor=abc").contains("Invalid scale factor (\"abc\")."));
		assertTrue(runConsole(folder, "scaleFactor=1", "fileCount=two")
				.contains("Invalid value for \"fileCount\" property (\"two\")."));

		// Only config.properties is left, so none of the four refused runs wrote output.
		try (var files = Files.list(dir)) {
			assertEquals(1, files.count(), "only the configuration file");
		}
	}
}
