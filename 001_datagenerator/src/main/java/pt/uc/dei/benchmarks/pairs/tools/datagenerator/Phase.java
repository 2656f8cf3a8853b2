package pt.uc.dei.benchmarks.pairs.tools.datagenerator;

/**
 * Used by Scheduler to keep track of the ramp-up, decrease, minimum and
 * increase phases of the input rate.
 */
enum Phase {
	/**
	 * Scheduler moves through these phases in declaration order, and FINISHED ends variable-rate
	 * generation.
	 */
	RAMP_UP,
	DECREASE,
	MI, // minimum
	INCREASE,
	FINISHED
}
