/*
 * Holds one strategy's parameters and renders them as one XML element string; the constructor
 * stores every value unchecked, and toXML reads them in a fixed order.
 */
package pt.uc.dei.benchmarks.pairs.tools.querygenerator;

/**
 * One generated strategy; toXML writes its fields as attributes under the same names, except
 * symbol1 and symbol2, which queries.xml spells symbo11 and symbo12.
 */
public class PairsStrategy {
	String alias;
	int availableFunds;
	String symbol1;
	String symbol2;
	int periodLength;
	int numPeriods;
	double bandsMultiplier;
	double stopLossPerc;

	public PairsStrategy(String alias, int availableFunds, String symbol1,
			String symbol2, int periodLength, int numPeriods,
			double bandsMultiplier, double stopLossPerc) {
		this.alias = alias;
		this.availableFunds = availableFunds;
		this.symbol1 = symbol1;
		this.symbol2 = symbol2;
		this.periodLength = periodLength;
		this.numPeriods = numPeriods;
		this.bandsMultiplier = bandsMultiplier;
		this.stopLossPerc = stopLossPerc;
	}
	/**
	 * Builds a one-space-indented element with each attribute on its own three-space-indented
	 * line; doubles are concatenated in Java's default form, so 1.25 prints as "1.25".
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(" <PairsStrategy");
		sb.append("\n   alias=\"" + alias + "\"");
		sb.append("\n   availableFunds=\"" + availableFunds + "\"");
		sb.append("\n   symbo11=\"" + symbol1 + "\"");
		sb.append("\n   symbo12=\"" + symbol2 + "\"");
		sb.append("\n   periodLength=\"" + periodLength + "\"");
		sb.append("\n   numPeriods=\"" + numPeriods + "\"");
		sb.append("\n   bandsMultiplier=\"" + bandsMultiplier + "\"");
		// The start tag's closing bracket rides on this last attribute, so a field added after it
		// must move the bracket.
		sb.append("\n   stopLossPerc=\"" + stopLossPerc + "\">");
		sb.append("\n </PairsStrategy>");
		return sb.toString();
	}
}
