package pt.uc.dei.benchmarks.pairs.tools.datagenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

/**
 * Brownian model for stock price evolution
 */
public class DataGenerator {

	public int progress = 0;
	volatile boolean keepGenerating = true;
	/**
	 * The fixed seed and the single Random shared with every Correlation make the output
	 * repeatable, as long as the order of random calls stays the same.
	 */
	private static final Long randomGenerationSeed = 123L;
	private final Random rnd = new Random(randomGenerationSeed);
	private final int maxDop = Math.max(Runtime.getRuntime().availableProcessors() - 1, 1);
	private BufferedWriter[] dataFileWriters;
	private BufferedWriter qGenWriter;
	private int[] secPrices;
	Correlation[] correlations;
	int[] uncorrelated;
	private static final double expectedReturn = 1E-7;
	private static final double volatility = 0.001;
	private static final double pearsonFactor = 0.9; // a pretty high value

	public int getProgress() {
		return progress;
	}

	/**
	 * @param scaleFactor a proportional measure of the size of the
	 *                    output.
	 * @param outputFolder folder where the output files are written
	 * @param fileCount number of data files the entries are spread over
	 */
	public void generate(int scaleFactor, String outputFolder, int fileCount) throws Exception {
		// some base values:
		int symbols = (1 + (scaleFactor-1)/10) * 100;
		// Worked example for scaleFactor 25: the multiplier is 1 + 24/10 = 3, giving 300 symbols,
		// 75 correlations, 25*75/3 = 625 strategies and a base rate of 15000/s.
		int correlations = symbols / 4; // number of pairs involved in a positive correlation
		int strategies = (scaleFactor * correlations) / (1 + (scaleFactor-1)/10);
		int inputRate = 5_000 * (1 + (scaleFactor-1)/10); // base rate of 5000/s
		boolean poisson = true;
		boolean variableInputRate = true;
		double peakFactor = 1.5; // the peak input rate is peakFactor times the base rate
		int duration = 7200; // two hours

		generate(symbols, correlations, strategies, inputRate, poisson, variableInputRate, peakFactor, duration, outputFolder, fileCount);
	}

	public void generate(int numSymbols, int numCorrelations, int numStrategies, int inputRate, boolean poisson,
			boolean variableRate, double peakFactor, int duration, String outputFolder, int fileCount) throws Exception {

		validate(numSymbols, numCorrelations, numStrategies, inputRate, poisson, variableRate, duration /* in seconds */);
		System.out.println("output folder: " + outputFolder);
		System.out.println("file count: " + fileCount);
		progress = 0;
		keepGenerating = true;

		// initialize the prices: (each security starts between 50 and 100 dollars, in cents)
		secPrices = new int[numSymbols];
		for (int i=0; i<secPrices.length; ++i) {
			// 50 + [0,49] + [0,1) dollars, stored in cents, so values run from 5000 to 10000.
			secPrices[i] = (int) Math.round(100 * (50 + rnd.nextInt(50) + rnd.nextDouble()));
		}

		dataFileWriters = new BufferedWriter[fileCount];
		for (int i=0; i<dataFileWriters.length; ++i) {
			// Files are named 1.dat to fileCount.dat. Entries go to them in turn, so fileCount
			// must be at least 1.
			dataFileWriters[i] = new BufferedWriter(new FileWriter(outputFolder + File.separator + (i+1) + ".dat"));
		}
		qGenWriter = new BufferedWriter(new FileWriter(outputFolder + File.separator + "qGenInput.txt"));
		// The first line holds the strategy count, followed by one "SYM1,SYM2" pair per line.
		qGenWriter.write("" + numStrategies);
		qGenWriter.newLine();

		// initialize scheduler
		long rampUp = 60;
		// A variable rate adds the ramp-up to the duration, so the run simulates that much time.
		long simulatedTime = variableRate ? duration + rampUp : duration;
		Scheduler scheduler = new Scheduler(inputRate, poisson, variableRate, peakFactor, duration, rampUp, randomGenerationSeed);

		// generate the symbols: we generate 6-letter symbols, all uppercase
		String[] symbols = generateSymbols(numSymbols);

		// create the correlations: these are the pairs of symbols for which we will generate correlated
		// prices, tick by tick.
		generateCorrelations(numCorrelations, numSymbols);
		// This loop reads the field set by generateCorrelations, so that call must come first.
		for (int i=0; i<correlations.length; ++i) {
			qGenWriter.write(symbols[correlations[i].getSec1()] + "," + symbols[correlations[i].getSec2()]);
			qGenWriter.newLine();
		}
		qGenWriter.flush();
		qGenWriter.close();

		// generate input
		int i=0; // index of the current symbol
		int j=0; // index for writing data file
		long count = 0;
		long currentTime = 0;
		while (keepGenerating && !scheduler.isFinished()) {
			// Prices advance one step per full pass over the symbols, so every symbol gets exactly
			// one tick per step.
			if (i == 0) { // update prices per batch
				updateAllPrices();
			}
			String symbol = symbols[i];
			int price = secPrices[i];
			int volume = 10 * (1 + rnd.nextInt(100));
			// currentTime is in nanoseconds, and the timestamp is written in milliseconds.
			long timestamp = Math.round(currentTime / 1000000.0);

			dataFileWriters[j].write(symbol + "," + price + "," + volume + "," + timestamp);
			dataFileWriters[j].newLine();
			i = (i+1) % numSymbols;
			j = (j+1) % fileCount;

			count++;
			if (count % 10_000 == 0) {
				for (int k=0; k<dataFileWriters.length; ++k) dataFileWriters[k].flush();
				// Progress is the percentage of the whole simulated time, in nanoseconds, that has
				// been simulated.
				progress = (int) Math.round((currentTime/((double)simulatedTime*1000000000))*100);
			}
			currentTime += scheduler.getInterArrivalTime();
		}
		for (int k=0; k<dataFileWriters.length; ++k) {
			dataFileWriters[k].flush();
			dataFileWriters[k].close();
		}
		progress = (int) Math.round((currentTime/((double)simulatedTime*1000000000))*100);
		if (keepGenerating) System.out.println("Finished! (" + count + " entries generated.)");
	}

	private String[] generateSymbols(int symbolCount) {
		String[] ret = new String[symbolCount];
		Set<String> symbols = new TreeSet<String>();
		while (symbols.size() < symbolCount) symbols.add(generateSymbol(6));
		symbols.toArray(ret);
		return ret;
	}

	private String generateSymbol(int charCount) {
		char[] cArr = new char[charCount];
		// charCount characters from A to Z
		for (int i=0; i<charCount; ++i) {
			cArr[i] = (char) ('A' + rnd.nextInt(26));
		}
		return new String(cArr);
	}

	private void generateCorrelations(int count, int numSymbols) {
		this.correlations = new Correlation[count];
		// The leftover securities after removing 2 per pair. validate keeps this size from going
		// negative.
		this.uncorrelated = new int[numSymbols - count*2];
		ArrayList<Integer> uncorrelated = new ArrayList<>(numSymbols);
		for (int i=0; i<numSymbols; ++i) uncorrelated.add(i);
		// This check only runs when assertions are enabled. validate enforces the same rule when
		// generate is used.
		assert count <= numSymbols/2;
		for (int i=0; i<count; ++i) {
			// this prevents having the same security in two different correlations
			int sec1Index = uncorrelated.remove(rnd.nextInt(uncorrelated.size()));
			int sec2Index = uncorrelated.remove(rnd.nextInt(uncorrelated.size()));
			// These start prices replace the initial secPrices of paired securities at the first
			// update.
			double price1 = 50 + rnd.nextInt(50) + rnd.nextDouble();
			double price2 = 50 + rnd.nextInt(50) + rnd.nextDouble();
			correlations[i] = new Correlation(sec1Index, sec2Index, price1, price2, expectedReturn, volatility, pearsonFactor, rnd);
		}
		for (int i=0; i<uncorrelated.size(); ++i) this.uncorrelated[i] = uncorrelated.get(i);
	}

	private void updateAllPrices() {
		// first, compute the correlated prices
		for (int i=0; i<correlations.length; ++i) {
			correlations[i].updatePrices();
			secPrices[correlations[i].getSec1()] = correlations[i].getPriceSec1();
			secPrices[correlations[i].getSec2()] = correlations[i].getPriceSec2();
		}
		// now for the non-correlated ones
		for (int i=0; i<uncorrelated.length; ++i) {
			// Unpaired prices are read back from cents, so each step rounds to the cent before the
			// next one.
			double lastPrice = (double) secPrices[uncorrelated[i]] / 100;
			double n = expectedReturn + rnd.nextGaussian() * volatility;
			secPrices[uncorrelated[i]] = (int) Math.round(nextBrownian(lastPrice, n) * 100);
		}
	}

	public static double nextBrownian(double lastValue, double normalNumber) {
		// Multiplicative step, e.g. 80.00 with n = 0.001 becomes 80.08.
		return lastValue * (1 + normalNumber);
	}

	private void validate(int numSymbols, int numCorrelations, int numStrategies, int inputRate, boolean poisson,
			boolean variableRate, int duration) throws Exception {
		// This is the only parameter check; the other arguments are accepted as given.
		if (numCorrelations > numSymbols/2) throw new Exception("Number of correlations cannot exceed half of the number of symbols.");
	}

	public void stop() {
		// The loop exits at its next check. Writers are still closed, but "Finished" is not
		// printed.
		keepGenerating = false;
	}
}
