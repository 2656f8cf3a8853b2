/*
 * Fixed settings for one pairs trading strategy. They give the two symbols whose price ratio is
 * tracked, the starting funds, the period length and how many periods feed the bands, the band
 * multiplier and the stop-loss threshold. toString writes each setting as a quoted key="value"
 * line.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * Class encapsulating the configuration of a Pairs Trading Strategy
 */
public class PairsStrategy {

    public final String alias;
    public final int availableFunds;
    public final String symbol1;
    public final String symbol2;
    /**
     * StrategyProcessor multiplies this by 1000 because tick timestamps are in milliseconds.
     */
    public final int periodLength; // seconds
    public final int numPeriods;
    public final double bandsMultiplier;
    /**
     * Used as a fraction: StrategyProcessor compares the ratio against (1 ± stopLossPerc) times
     * the ratio at entry.
     */
    public final double stopLossPerc;

    public PairsStrategy(String alias, int availableFunds, String symbol1, String symbol2,
                         int periodLength, int numPeriods, double bandsMultiplier, double stopLossPerc) {
        this.alias = alias;
        this.availableFunds = availableFunds;
        this.symbol1 = symbol1;
        this.symbol2 = symbol2;
        this.periodLength = periodLength;
        this.numPeriods = numPeriods;
        this.bandsMultiplier = bandsMultiplier;
        this.stopLossPerc = stopLossPerc;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("alias=\"" + alias + "\"");
        sb.append("\navailableFunds=\"" + availableFunds + "\"");
        sb.append("\nsymbo11=\"" + symbol1 + "\"");
        sb.append("\nsymbo12=\"" + symbol2 + "\"");
        sb.append("\nperiodLength=\"" + periodLength + "\"");
        sb.append("\nnumPeriods=\"" + numPeriods + "\"");
        sb.append("\nbandsMultiplier=\"" + bandsMultiplier + "\"");
        sb.append("\nstopLossPerc=\"" + stopLossPerc + "\"");
        sb.append("\n");

        return sb.toString();
    }

}
