package pt.uc.dei.benchmarks.pairs.tools.validator.db;

/**
 * Selects which pair of tables a call reads or writes.
 */
public enum Source {
	VALIDATOR,//data from the validator
	SUT; //data from SUT
}
