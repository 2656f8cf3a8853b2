package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * Base class for all possible output elements ({@link Indicator}, {@link Order})
 *
 */
public abstract class Output {
	/**
	 * One CSV record, with no trailing line separator.
	 */
	public abstract String toCSV();
}
