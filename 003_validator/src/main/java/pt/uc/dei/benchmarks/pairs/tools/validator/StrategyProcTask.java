package pt.uc.dei.benchmarks.pairs.tools.validator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Parses the tick input for a set of pairs trading strategies
 * processing the stream one single time.
 */
class StrategyProcTask implements Callable<Void>{
	/**
	 * One pass over the file feeds every tick, in file order, to every processor.
	 */
	private final ArrayList<StrategyProcessor> strProcs;
	
	private final String inputDataFile;
	private long totalReadBytes;
	private final long inputFileSize;
	
	public StrategyProcTask(String inputFile, ArrayList<StrategyProcessor> strProcs){
		this.inputDataFile = inputFile;
		this.inputFileSize = new File(inputDataFile).length();
		this.strProcs = strProcs;
	}
	
	public Void call() throws Exception{
		try (BufferedReader reader = new BufferedReader(new FileReader(inputDataFile))) {
   	 
			String line;
			totalReadBytes = 0;
			long charsPerByte = (long) Charset.defaultCharset().newDecoder().averageCharsPerByte();
			String[] splitLine;
			Tick tick;
			while ((line = reader.readLine()) != null) {
				// An estimate only: two bytes are assumed per line terminator, so a 30-char line
				// counts as 32 bytes at one char per byte.
				totalReadBytes += (line.length()/charsPerByte) + 2;
				splitLine = split(line, ",");
			
				// Fields 1 and 2 are parsed as int and field 3 as long; a malformed line ends the call
				// with an exception.
				tick = new Tick(splitLine[0], Integer.parseInt(splitLine[1]), Integer.parseInt(splitLine[2]), Long.parseLong(splitLine[3]));
			
				for (StrategyProcessor strProc: strProcs) {
					strProc.consume(tick);
				}
			}
 
		}
		
		return null;
    }

	public double getProgress() {
		return 100d*totalReadBytes/inputFileSize;
	}
	
	/**
	 * Keeps empty fields, trailing ones too: "a,,b," gives a, empty, b, empty. The separator must
	 * be one character, since only i+1 is skipped.
	 */
	public static String[] split(String line, String separator){
	        if (line == null) return null;

	        // list of the words
	        String ret[] = null;
	        ArrayList<String> cols = new ArrayList<String>();
	        
	        // reach all the separator occurrences
	        // in the source string, from the end
	        while (true) {
	            // get the last occurrence in the remaining string
	            int i = line.lastIndexOf(separator);
	            // no separator
	            if (i == -1) {
	               break;
	            }

	            // add the word to the ArrayList
	            cols.add(line.substring(i + 1));

	            // drop the parsed word from the end of the string
	            line = line.substring(0, i);
	        }

	        cols.add(line);
	        
	        // Create the new array, restoring the original word order
	        ret = new String[cols.size()];
	        int i = ret.length - 1;
	        for(String c:cols){
	        	ret[i] = c;
	        	i--;
	        }
	        
	        return ret;
	}
	
}
