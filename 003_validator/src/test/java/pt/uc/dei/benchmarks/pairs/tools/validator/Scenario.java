package pt.uc.dei.benchmarks.pairs.tools.validator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One strategy on AAAAAA/BBBBBB with 1 s periods, bands over 3 periods at 1 standard deviation.
 * The period ratios 1, 2, 3, 1, 5 give three indicators: (ratio 3, avg 2, bands 3 and 1), then
 * (1, 2, 3, 1), a cross below the lower band that buys AAAAAA, then (5, 3, 5, 1), a cross above
 * the upper band that sells AAAAAA and buys BBBBBB. Orders take the price of the tick that closes
 * the period.
 */
public class Scenario {

	public static final String TICKS = String.join("\n",
			"AAAAAA,100,10,1000", "BBBBBB,100,10,1500",
			"AAAAAA,200,10,2000", "BBBBBB,100,10,2500",
			"AAAAAA,300,10,3000", "BBBBBB,100,10,3500",
			"AAAAAA,100,10,4000", "BBBBBB,100,10,4500",
			"AAAAAA,500,10,5000", "BBBBBB,100,10,5500",
			"AAAAAA,100,10,6000") + "\n";

	public static final String QUERIES = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<Strategies>\n"
			+ " <PairsStrategy alias=\"st_00001\" availableFunds=\"1000000\" symbo11=\"AAAAAA\" symbo12=\"BBBBBB\""
			+ " periodLength=\"1\" numPeriods=\"3\" bandsMultiplier=\"1.0\" stopLossPerc=\"0.3\">\n </PairsStrategy>\n"
			+ "</Strategies>\n";

	public static final List<String> OUTPUT = Arrays.asList(
			"1,Indicator,st_00001,3.0,2.0,3.0,1.0,4000",
			"2,Indicator,st_00001,1.0,2.0,3.0,1.0,5000",
			"3,MarketOrder,st_00001,BUY,AAAAAA,500,2000,5000",
			"4,Indicator,st_00001,5.0,3.0,5.0,1.0,6000",
			"5,MarketOrder,st_00001,SELL,AAAAAA,100,2000,6000",
			"6,MarketOrder,st_00001,BUY,BBBBBB,100,2000,6000");

	/** Writes 1.dat and queries.xml into the folder. */
	public static void writeInput(Path folder) throws IOException {
		Files.write(folder.resolve("1.dat"), TICKS.getBytes());
		Files.write(folder.resolve("queries.xml"), QUERIES.getBytes());
	}

	/** Writes a SUT output file: the 8 header lines, then these records. */
	public static Path writeSut(Path file, List<String> records) throws IOException {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < 8; i++) lines.add("header " + i);
		lines.addAll(records);
		return Files.write(file, lines);
	}

	/** The output with the indicator of tick 5000 left out and the price of the SELL order changed. */
	public static List<String> wrongOutput() {
		List<String> records = new ArrayList<>(OUTPUT);
		records.remove(1);
		records.set(3, "5,MarketOrder,st_00001,SELL,AAAAAA,101,2000,6000");
		return records;
	}
}
