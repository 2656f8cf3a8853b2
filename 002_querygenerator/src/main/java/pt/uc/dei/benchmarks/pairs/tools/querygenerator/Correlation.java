/*
 * Holds two symbols as a pair; its fields are read directly within the package.
 */
package pt.uc.dei.benchmarks.pairs.tools.querygenerator;

public class Correlation {
	String symbol1;
	String symbol2;

	public Correlation(String symbol1, String symbol2) {
		this.symbol1 = symbol1;
		this.symbol2 = symbol2;
	}

}
