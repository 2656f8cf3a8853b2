package pt.uc.dei.benchmarks.pairs.tools.validator;

/**
 * LONG_SHORT is entered by buying symbo11, SHORT_LONG by buying symbo12; FLAT holds neither.
 */
public enum Position {
	FLAT,
	LONG_SHORT,
	SHORT_LONG
}
