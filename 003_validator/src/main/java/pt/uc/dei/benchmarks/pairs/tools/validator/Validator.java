/*
 * Checks a system-under-test's output against a reference replay kept in a shared RDBMSInterface.
 * When revalidating, validate parses pairs strategies from XML and replays the input data through
 * StrategyProcessor objects, grouped into StrategyProcTask batches on a fixed thread pool. It then
 * reloads the SUT's CSV records into the same database and asks it for a Summary. getProgress
 * averages task progress while the replay runs and otherwise reports the progress field. closeDB
 * releases the database once the caller is finished.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import pt.uc.dei.benchmarks.pairs.tools.validator.db.RDBMSInterface;
import pt.uc.dei.benchmarks.pairs.tools.validator.db.Source;

public class Validator {
	/**
	 * Degree of parallelism: one less than the CPU count, but at least 1, so 8 CPUs give 7 threads
	 * and 1 CPU gives 1.
	 */
	private final int maxDop;
	private String strategiesFile, inputDataFile;
	private final String sutOutputFile;
	private ArrayList<StrategyProcTask> tasks;
	public RDBMSInterface db;
	/**
	 * True only from the constructors that take strategy and input files; the SUT-only constructor
	 * leaves those paths null and so must skip the replay.
	 */
	private final boolean revalidate;
	private double progress;
	
	public Validator(String strategiesFile, String inputDataFile, String sutFile)
			throws SQLException, ClassNotFoundException {
		this(strategiesFile, inputDataFile, sutFile, null);
	}
	
	public Validator(String strategiesFile, String inputDataFile, String sutFile, String dbFolder)
			throws SQLException, ClassNotFoundException {
		this.strategiesFile = strategiesFile;
		this.inputDataFile = inputDataFile;
		this.sutOutputFile = sutFile;
		this.db = new RDBMSInterface(dbFolder);
		this.revalidate = true;
		
		int numCPUs = Runtime.getRuntime().availableProcessors();	
		if (numCPUs > 1)
			this.maxDop = numCPUs - 1;
		else
			this.maxDop = 1;
	}
	
	public Validator(String sutFile)
			throws SQLException, ClassNotFoundException {
		this.sutOutputFile = sutFile;
		this.db = new RDBMSInterface(false);
		this.revalidate = false;
		
		int numCPUs = Runtime.getRuntime().availableProcessors();	
		if (numCPUs > 1)
			this.maxDop = numCPUs - 1;
		else
			this.maxDop = 1;
	}
	
	/**
	 * The replay runs first so the database holds reference rows before the SUT rows are loaded
	 * and the two are compared by getSummary.
	 */
	public Summary validate() throws Exception {
		if (revalidate)
			processInputData();
		processSUTData();
		progress = 50;
		
		System.out.println("Comparing results...");
		long t0 = System.currentTimeMillis();
		Summary summary = db.getSummary();
		long t1 = System.currentTimeMillis();
		// Integer division truncates, so 1999 ms prints as 1 second.
		System.out.println("Done! (elapsed: " + (t1-t0)/1000 + " seconds).");
		progress = 100;
		return summary;
	}

	public void closeDB() throws SQLException {
		db.close();
	}
	
	private void processInputData() throws Exception {
		System.out.println("Processing input data...");
		PairsStrategy[] strategies = parseStrategies(strategiesFile);
		StrategyProcessor[] strProcs = new StrategyProcessor[strategies.length];		
		Stats stats = new Stats();
		for (int i = 0; i < strProcs.length; i++)
			strProcs[i] = new StrategyProcessor(strategies[i], db, stats);
		
		ExecutorService pool = Executors.newFixedThreadPool(this.maxDop);
		// Spreads strategies evenly over maxDop tasks: 10 strategies with maxDop 3 give ceil(10/3)
		// = 4 per task, so tasks of 4, 4 and 2.
		int numStrategiesPerTask = (int)Math.ceil(1.0 * strategies.length / maxDop);
		// The zero check avoids dividing by zero when the XML has no strategies; the loop below
		// then never runs, so i % 0 is never evaluated.
		tasks = new ArrayList<StrategyProcTask>(numStrategiesPerTask == 0 ? 0 : strategies.length / numStrategiesPerTask);
		ArrayList<StrategyProcessor> taskStrategies = null;
		for (int i = 0; i < strProcs.length; i++) {
			// Starts a new batch every numStrategiesPerTask processors; the task holds the same
			// list, so later adds here land in that task.
			if (i % numStrategiesPerTask == 0) {
				taskStrategies = new ArrayList<StrategyProcessor>(numStrategiesPerTask);
				tasks.add(new StrategyProcTask(inputDataFile, taskStrategies));
			}
			taskStrategies.add(strProcs[i]);
		}
		
		long t0 = System.currentTimeMillis();
		// Blocks until every task ends; tasks stays set meanwhile so getProgress can average their
		// progress from another thread.
		List<Future<Void>> results = pool.invokeAll(tasks);
		long t1 = System.currentTimeMillis();
		System.out.println("Done! (elapsed: " + (t1-t0)/1000 + " seconds).");
		
		pool.shutdown();
		// A task that failed, e.g. on a malformed input line, stopped replaying its strategies, so
		// its failure fails the validation.
		for (Future<Void> result : results)
			result.get();
		// Clearing tasks makes getProgress fall back to the progress field.
		tasks = null;
		System.out.println(stats.toString());
		System.out.println(stats.toCSV());
	}
	
	private void processSUTData() throws SQLException, IOException {
		System.out.println("Processing SUT data...");
		long t0 = System.currentTimeMillis();
		// Old SUT rows are cleared so a rerun does not mix in a previous load.
		db.clearSUTData();
		try (BufferedReader reader = new BufferedReader(new FileReader(sutOutputFile))) {
			//skipping SUT output header
			for (int i = 0; i < 8; i++)
				reader.readLine();
		
			// One Indicator and one Order are refilled for each line rather than allocated anew.
			Indicator kpi = new Indicator("", 0, 0, 0, 0, 0);
			Order o = new Order("", "", "", 0, 0, 0);
			String line;
			while ((line = reader.readLine()) != null) {
				// Column 1 holds the record type, and columns 2 to 7 hold its fields. Lines of any
				// other type are ignored, and so are lines with no column 1, such as blank ones.
				String[] splitLine = line.split(",");
				// For "x,MarketOrder,S1,BUY,ABC,100,10,123", index 1 is MarketOrder and indices 2
				// to 7 give strategy S1, type BUY, symbol ABC, price 100, size 10 and tick time
				// 123.
				String type = splitLine.length > 1 ? splitLine[1] : "";
			
				if (type.equals("Indicator")) {
					try {
						kpi.strategy = splitLine[2];
						kpi.ratio = Double.parseDouble(splitLine[3]);
						kpi.avgRatio = Double.parseDouble(splitLine[4]);
						kpi.upperBand = Double.parseDouble(splitLine[5]);
						kpi.lowerBand = Double.parseDouble(splitLine[6]);
						kpi.inputTickTS = Long.parseLong(splitLine[7]);
						db.save(kpi, Source.SUT);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						System.err.println("Invalid Indicator entry: " + e.getMessage());
					}
				} else if (type.equals("MarketOrder")) {
					try {
						o.strategy = splitLine[2];
						o.type = splitLine[3];
						o.symbol = splitLine[4];
						o.price = Integer.parseInt(splitLine[5]);
						o.size = Integer.parseInt(splitLine[6]);
						o.inputTickTS = Long.parseLong(splitLine[7]);
						db.save(o, Source.SUT);
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						System.err.println("Invalid Order entry: " + e.getMessage());
					}
				}
			}
		}
		long t1 = System.currentTimeMillis();
		System.out.println("Done! (elapsed: " + (t1-t0)/1000 + " seconds).");
	}
	
	public double getProgress() {
		// While replay tasks exist, progress is the mean over tasks, so tasks at 100 and 50 give
		// 75.
		if (tasks != null) {
			double sum = 0;
			for (StrategyProcTask task : tasks) 
				sum += task.getProgress();
			return sum/tasks.size();
		} else return this.progress;
	}
	
	/**
	 * Builds one PairsStrategy per PairsStrategy element anywhere under the root, in document
	 * order. An absent numeric attribute yields an empty string, so the parse call throws
	 * NumberFormatException and no strategies are returned.
	 */
	static PairsStrategy[] parseStrategies(String strategiesFile) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new File(strategiesFile));
		Element xmlFileRoot = doc.getDocumentElement();

		//strategies stuff
		NodeList strategies = xmlFileRoot.getElementsByTagName("PairsStrategy");
		PairsStrategy[] ret = new PairsStrategy[strategies.getLength()];
		for (int i = 0; i < strategies.getLength(); i++) {
			Element str = (Element)strategies.item(i);
			String alias = str.getAttribute("alias");
			int funds = Integer.parseInt(str.getAttribute("availableFunds"));
			String symbol1 = str.getAttribute("symbo11");
			String symbol2 = str.getAttribute("symbo12");
			int periodLength = Integer.parseInt(str.getAttribute("periodLength"));
			int numPeriods = Integer.parseInt(str.getAttribute("numPeriods"));
			double multiplier = Double.parseDouble(str.getAttribute("bandsMultiplier"));
			double stopLossPerc = Double.parseDouble(str.getAttribute("stopLossPerc"));
			ret[i] = new PairsStrategy(alias, funds, symbol1, symbol2, periodLength, numPeriods, multiplier, stopLossPerc);
		}
		
		return ret;
	}
}
