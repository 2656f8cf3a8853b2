package pt.uc.dei.benchmarks.pairs.tools.querygenerator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

/**
 * This tool generates the queries for the pairs trading benchmark. The input file holds the number of strategies
 * to generate, followed by the list of the correlations that will be tracked.
 * The strategies will be assigned to one of these correlations, consecutively and in the order they appear in the correlation list. 
 * The period length and number of periods of each strategy are chosen at random from pre-defined arrays of values. 
 */
public class QueryGen {
	
	/** The decimal format for the strategies' aliases. */
	private static final DecimalFormat aliasFormat = new DecimalFormat("00000");

	/** Array of pre-defined period lengths. */
	private static final int[] periodLengths = new int[]{5, 10, 20, 30, 60};
	
	/** Array of pre-defined number of periods. */
	private static final int[] numPeriods = new int[]{5, 6, 7, 8, 9, 10, 15, 20, 25, 30};
	
	/** Main entry point. */
	public static void main(String[] args) throws IOException {
		// READ CONFIG FILE
		if (args.length == 0) {
			System.err.println("Error: Missing configuration file.");
			printUsage();
			return;
		}
		String configFile = args[0];
		Properties props = new Properties();
		// A load failure exits with status 1, while a missing argument only returns.
		try (FileReader reader = new FileReader(configFile)) {
			props.load(reader);
		} catch (Exception e) {
			System.err.println("Could not load configuration file (" + e.getMessage() + ").");
			System.exit(1);
		}
		String outputFolder = props.getProperty("qGenFolder");
		if (outputFolder==null || outputFolder.isEmpty()) {
			System.err.println("WARN: \"qGenFolder\" property is missing on configuration file. Default value will be used.");
			outputFolder = "./queries/";
		}
		String dataGenFolder = props.getProperty("dGenFolder");
		if (dataGenFolder==null || dataGenFolder.isEmpty()) {
			System.err.println("WARN: \"dGenFolder\" property is missing on configuration file. Default value will be used.");
			dataGenFolder = "./data/";
		}
		// Paths are joined by plain concatenation, so configured folders must end with a
		// separator, as the defaults do.
		String setupFile = dataGenFolder + "qGenInput.txt";
		
		BufferedReader setupReader = new BufferedReader(new FileReader(setupFile));
		// First read the number of strategies to generate
		String numStrategiesStr = null;
		int numStrategies;
		try {
			numStrategiesStr = setupReader.readLine();
			// An empty file makes readLine return null, which parseInt also rejects with
			// NumberFormatException, so it is reported the same way.
			numStrategies = Integer.parseInt(numStrategiesStr);
		} catch (NumberFormatException e) {
			System.err.println("Invalid number of strategies (\""+numStrategiesStr+"\"). Query generation will be aborted.");
			setupReader.close();
			return;
		}
		ArrayList<Correlation> correlations = new ArrayList<Correlation>();
		String line;
		while ((line = setupReader.readLine())!=null) {
			// Blank lines are skipped. Each other line must hold at least two comma-separated
			// symbols; any fields after the second are ignored.
			if (line.trim().isEmpty()) continue;
			String[] splitLine = line.split(",");
			correlations.add(new Correlation(splitLine[0], splitLine[1]));
		}
		setupReader.close();
		// Opened once the input is read, so a rejected input leaves an earlier queries.xml as it was.
		BufferedWriter qWriter = new BufferedWriter(new FileWriter(outputFolder+"queries.xml"));
		PairsStrategy[] strategies = new PairsStrategy[numStrategies];
		qWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"); qWriter.newLine();
		qWriter.write("<Strategies>"); qWriter.newLine();
		// The fixed seed makes the random choices, and so the output file, the same on every run.
		Random rnd = new Random(123);
		for (int i = 0; i < strategies.length; i++) {
			// Strategies cycle through the correlations, so at least one is needed; with 3
			// correlations, i=3 reuses the first. Aliases are 1-based and zero-padded, so i=0
			// gives st_00001. Period length is drawn before the number of periods, and swapping
			// them changes the output for this seed.
			strategies[i] = new PairsStrategy("st_"+aliasFormat.format(i+1), 1000000, correlations.get(i%correlations.size()).symbol1,
					correlations.get(i%correlations.size()).symbol2, periodLengths[rnd.nextInt(periodLengths.length)],
					numPeriods[rnd.nextInt(numPeriods.length)], 1.25, 0.3);
			qWriter.write(strategies[i].toXML()); qWriter.newLine();
		}
		qWriter.write("</Strategies>"); qWriter.newLine();
		qWriter.flush();
		qWriter.close();
	}
	
	private static void printUsage() {
		System.out.println("USAGE:\n java -jar QueryGen.jar configurationFile");
	}
}
