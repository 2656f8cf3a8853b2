/*
 * Keeps two security prices in dollars that move together. Each updatePrices call draws a Gaussian
 * return for the first, builds the second's return from it and a fresh draw, and compounds both
 * through DataGenerator.nextBrownian. The getters report rounded cents.
 */
package pt.uc.dei.benchmarks.pairs.tools.datagenerator;

import java.util.Random;

/**
 * The price movement of sec1 is correlated with the price movement of
 * sec2, following the given Pearson factor.
 */
class Correlation {

	private int sec1;
	private int sec2;
	private double currentPrice1;
	private double currentPrice2;
	private double expectedReturn;
	private double volatility;
	private double pearsonFactor;
	private final Random rnd;

	public Correlation(int sec1, int sec2, double currentPrice1, double currentPrice2,
			double expectedReturn, double volatility, double pearsonFactor, Random rnd) {
		this.sec1 = sec1;
		this.sec2 = sec2;
		this.currentPrice1 = currentPrice1;
		this.currentPrice2 = currentPrice2;
		this.expectedReturn = expectedReturn;
		this.volatility = volatility;
		this.pearsonFactor = pearsonFactor;
		this.rnd = rnd;
	}

	public void updatePrices() {
		double n1 = expectedReturn + rnd.nextGaussian() * volatility;

		// Mixing as p*n1 + sqrt(1-p^2)*independent draw gives the two returns a correlation of p;
		// with p=0.9 the fresh draw is weighted by about 0.436.
		double n2 = pearsonFactor * n1 + Math.sqrt(1 - pearsonFactor * pearsonFactor)
				* (
						expectedReturn + rnd.nextGaussian() * volatility
						);

		currentPrice1 = DataGenerator.nextBrownian(currentPrice1, n1);
		currentPrice2 = DataGenerator.nextBrownian(currentPrice2, n2);
	}

	public int getSec1() {
		return sec1;
	}

	public int getSec2() {
		return sec2;
	}

	public int getPriceFor(int sec) {
		if (sec == sec1) return getPriceSec1();
		if (sec == sec2) return getPriceSec2();
		// -1 marks a security index that belongs to neither side of this pair.
		return -1;
	}

	public int getPriceSec1() {
		// convert the price to cents
		return (int) Math.round(currentPrice1 * 100);
	}

	public int getPriceSec2() {
		// convert the price to cents
		return (int) Math.round(currentPrice2 * 100);
	}
}
