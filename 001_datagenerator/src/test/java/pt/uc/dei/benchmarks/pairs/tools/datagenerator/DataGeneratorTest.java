/*
 * Checks the files DataGenerator.generate writes into a temporary folder. qGenInput.txt holds a
 * count line and then disjoint pairs of six-letter symbols, and each numbered .dat file holds
 * symbol,price,volume,timestamp lines. Each test builds its own generator and reads getProgress
 * after the run. One test calls stop from the main thread while generate runs on another.
 */
package pt.uc.dei.benchmarks.pairs.tools.datagenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGeneratorTest {

	@TempDir
	Path dir;

	/**
	 * The folder is a parameter because one test writes into two subfolders that use the same file
	 * names.
	 */
	private List<String> lines(Path folder, String file) throws Exception {
		return Files.readAllLines(folder.resolve(file));
	}

	@Test
	void customRunWritesTicksAndPairs() throws Exception {
		DataGenerator datagen = new DataGenerator();
		// 20 symbols at 200 ticks/s, constant rate, over 10 s
		datagen.generate(20, 5, 10, 200, true, false, 1.5, 10, dir.toString(), 1);

		// The first line repeats the third argument (10), and each correlation adds one pair line,
		// so 5 correlations give 6 lines.
		List<String> qGen = lines(dir, "qGenInput.txt");
		assertEquals("10", qGen.get(0));
		assertEquals(6, qGen.size());
		Set<String> paired = new HashSet<>();
		for (String pair : qGen.subList(1, qGen.size())) {
			assertTrue(pair.matches("[A-Z]{6},[A-Z]{6}"), pair);
			// Set.add returns false for a symbol already seen, so a symbol that appears in two
			// pairs fails here.
			for (String symbol : pair.split(",")) assertTrue(paired.add(symbol), "symbol in two pairs: " + symbol);
		}

		List<String> ticks = lines(dir, "1.dat");
		// 200 ticks/s over 10 s is 2000 ticks, and the accepted window allows 10% either way.
		assertTrue(ticks.size() > 1800 && ticks.size() < 2200, "ticks: " + ticks.size());
		Set<String> symbols = new HashSet<>();
		long lastTimestamp = 0;
		for (int i = 0; i < ticks.size(); i++) {
			String[] tick = ticks.get(i).split(",");
			assertEquals(4, tick.length, ticks.get(i));
			symbols.add(tick[0]);
			int volume = Integer.parseInt(tick[2]);
			// A volume must be a multiple of 10 from 10 to 1000 inclusive.
			assertTrue(volume >= 10 && volume <= 1000 && volume % 10 == 0, ticks.get(i));
			long timestamp = Long.parseLong(tick[3]);
			// Timestamps may repeat but may not go backwards within one file.
			assertTrue(timestamp >= lastTimestamp, ticks.get(i));
			lastTimestamp = timestamp;
			// every symbol ticks once per pass, in the same order
			if (i >= 20) assertEquals(ticks.get(i - 20).split(",")[0], tick[0]);
		}
		assertEquals(20, symbols.size());
		assertTrue(symbols.containsAll(paired));
		// Timestamps are in milliseconds, so a 10 s run must end between 9900 and 10000.
		assertTrue(lastTimestamp >= 9900 && lastTimestamp <= 10000, "last timestamp " + lastTimestamp);
		// A run that completes on its own reports progress 100.
		assertEquals(100, datagen.getProgress());
	}

	@Test
	void fileCountSpreadsTheSameTicksInTurn() throws Exception {
		Path one = Files.createDirectory(dir.resolve("one"));
		Path three = Files.createDirectory(dir.resolve("three"));
		new DataGenerator().generate(20, 5, 10, 200, true, false, 1.5, 5, one.toString(), 1);
		new DataGenerator().generate(20, 5, 10, 200, true, false, 1.5, 5, three.toString(), 3);

		List<String> all = lines(one, "1.dat");
		List<List<String>> parts = new ArrayList<>();
		for (int i = 1; i <= 3; i++) parts.add(lines(three, i + ".dat"));
		for (int i = 0; i < all.size(); i++) {
			assertEquals(all.get(i), parts.get(i % 3).get(i / 3));
		}
		// The sizes must add up, so none of the three files holds ticks beyond the round-robin
		// split.
		assertEquals(all.size(), parts.get(0).size() + parts.get(1).size() + parts.get(2).size());
		// The pairs file does not depend on the file count.
		assertEquals(lines(one, "qGenInput.txt"), lines(three, "qGenInput.txt"));
	}

	@Test
	void variableRateRunEndsAtFullProgress() throws Exception {
		DataGenerator datagen = new DataGenerator();
		// the ramp-up of 60 s comes on top of the 60 s
		datagen.generate(20, 5, 10, 200, true, true, 1.5, 60, dir.toString(), 1);
		List<String> ticks = lines(dir, "1.dat");
		long lastTimestamp = Long.parseLong(ticks.get(ticks.size() - 1).split(",")[3]);
		// With the 60 s ramp-up added to the 60 s run, the last tick must fall between 119 s and
		// 120.1 s.
		assertTrue(lastTimestamp > 119_000 && lastTimestamp <= 120_100, "last timestamp " + lastTimestamp);
		assertEquals(100, datagen.getProgress());
	}

	@Test
	void tooManyCorrelationsAreRefusedBeforeWriting() {
		// 11 correlations over 20 symbols is more than half, which is 10, so generate throws.
		Exception e = assertThrows(Exception.class,
				() -> new DataGenerator().generate(20, 11, 10, 200, true, false, 1.5, 10, dir.toString(), 1));
		assertEquals("Number of correlations cannot exceed half of the number of symbols.", e.getMessage());
		// The folder is still empty, so the check runs before any file is opened.
		assertEquals(0, new File(dir.toString()).list().length);
	}

	@Test
	void stopEndsALongRun() throws Exception {
		final DataGenerator datagen = new DataGenerator();
		Thread run = new Thread(() -> {
			try {
				// This overload takes a scale factor, the folder and the file count. With scale
				// factor 1 it writes 25 strategies and runs long enough to still be busy after
				// half a second.
				datagen.generate(1, dir.toString(), 1);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		run.start();
		Thread.sleep(500);
		datagen.stop();
		// The 10 s limit makes an ignored stop fail the test instead of hanging it.
		run.join(10_000);
		assertTrue(!run.isAlive(), "the run did not stop");
		// A stopped run ends short of full progress.
		assertTrue(datagen.getProgress() < 100, "progress " + datagen.getProgress());
		// The pairs file is already in place by the time stop is called.
		assertEquals("25", lines(dir, "qGenInput.txt").get(0));
	}
}
