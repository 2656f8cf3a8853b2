package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * LONG_SHORT is entered by buying symbol1, SHORT_LONG by buying symbol2; FLAT holds neither.
 */
public enum Position {
	FLAT,
	LONG_SHORT,
	SHORT_LONG
}
