package pt.uc.dei.benchmarks.pairs.tools.datagenerator;

import java.util.Random;

public class Scheduler {

	private double basisRate;
	private boolean poisson;
	boolean variableInputRate;
	private final double stdDev;
	private final double x0; // where the normal curve intercepts the base rate
	private final double x1;
	private long duration; // from the start of increase to the end of decrease
	private long rampUpDuration;
	private long currentTime;
	private final Random rnd;
	private Phase phase;
	private double peakFactor;

	/**
	 * @param basisInputRate in events/s
	 * @param poisson true for poisson distribution, false for deterministic
	 * @param variableInputRate if true, there will be three main phases in the input rate pattern:
	 * 				the decrease phase, a minimum and the increase phase. The rate will
	 * 				be multiplied by a factor between 1 and peakFactor, following a bell curve.
	 * @param peakFactor the input rate can go as high as peakFactor * basisInputRate.
	 * @param duration in seconds. if variableInputRate=true, the duration will be divided by 2
	 *
	 */
	public Scheduler(double basisInputRate, boolean poisson, boolean variableInputRate, double peakFactor, long duration, long rampUp, Long seed) {
		setEventRate(basisInputRate/1000000000.0); // rate is per nanosecond

		this.poisson = poisson;
		this.variableInputRate = variableInputRate;
		this.peakFactor = peakFactor;
		// the peak of the bell curve, 1 / (stdDev * sqrt(2*pi)), equals peakFactor - 1
		double y = 1E-3; // level at which the bell curve is truncated
		// Chosen so the bell peak 1/(σ√(2π)) equals peakFactor - 1. peakFactor must exceed 1. For
		// 1.5, σ ≈ 0.798.
		this.stdDev = 1.0/((peakFactor-1.0) * Math.sqrt(Math.PI*2));
		// for the truncation factor R_bell_factor * R(x) = y :
		// RB * e^(-x^2/(2*std^2)) / (stdDev * sqrt(2*pi)) = y
		// -x^2/(2*std^2) = log(y * stdDev * sqrt(2*pi))
		double c = 2 * stdDev*stdDev * Math.log(y * stdDev * Math.sqrt(Math.PI*2));
		// x = +/- sqrt(-4c)/2
		x0 = -Math.sqrt(-4*c)/2;
		x1 = -x0; // symmetric around zero
		// For example, 7200 s becomes 3600. DECREASE and INCREASE each take half of that and MI
		// takes all of it, so the total is still 7200 s plus the ramp-up.
		if (variableInputRate) duration /= 2;
		setTestDuration((long) (duration * 1e9)); // duration from seconds to nanoseconds
		this.rampUpDuration = (long) (rampUp * 1e9);
		if (seed != null) rnd = new Random(seed);
		else rnd = new Random();

		if (rampUpDuration > 0) phase = Phase.RAMP_UP;
		else {
			phase = Phase.DECREASE;
			// Without a ramp-up, the run starts at the bell peak, exactly where RAMP_UP would have
			// ended.
			currentTime = this.duration/2;
		}
	}

	/**
	 * arg rate should be >0
	 * @param rate the event rate in events/nanosecond
	 */
	private void setEventRate(double rate) {
		if (rate > 0) this.basisRate = rate;
		else this.basisRate = 1E-10;// to avoid a division by zero error
	}

	private void setTestDuration(long duration) {
		if (duration > 0) {
			this.duration = duration;
		} else {
			// 1,000,000 ns is 1 ms.
			this.duration = 1000000;
		}
	}

	public long getInterArrivalTime() {
		if (poisson) return getPoissonInterArrivalTime();
		return getDeterministicInterArrivalTime();
	}

	private long getDeterministicInterArrivalTime() {
		long interTime = Math.round(1/getEventRate(currentTime));
		currentTime += interTime;
		return interTime;
	}

	private long getPoissonInterArrivalTime() {
		// Exponential inter-arrival time through the inverse transform -ln(U)/λ.
		long interTime = Math.round((-Math.log(rnd.nextDouble()) / getEventRate(currentTime)));
		currentTime += interTime;
		return interTime;
	}

	private double getEventRate(long t /* in nanoseconds */) {
		if (!variableInputRate) return basisRate;
		double factor;
		switch (phase) {
		case RAMP_UP: // linear increase of the input rate, up to the peak rate at the end of the ramp-up
			// Phase changes happen on the first call after a boundary is crossed. Resetting
			// currentTime discards any overshoot.
			if (currentTime >= rampUpDuration) {
				// start "decrease" phase
				currentTime = duration/2;
				t = currentTime;
				phase = Phase.DECREASE;
				// Falls through to the bell with t = duration/2, which maps to x = 0, the peak.
				// That matches the peakFactor rate at the end of the ramp.
				break;
			}
			else {
				double bottom = 1E-9; // so as to not really start with zero rate
				// Rises linearly from about 0 to basisRate*peakFactor at the end of the ramp.
				return bottom + t * basisRate * peakFactor / rampUpDuration;
			}
		case DECREASE: // decrease the input rate
			if (currentTime >= duration) {
				//start minimum phase
				currentTime = 0;
				t = 0;
				phase = Phase.MI;
			}
			break;
		case MI: // wait until the end of this phase, at the base rate
			if (currentTime >= duration) {
				// start "increase" phase
				currentTime = 0;
				t = 0;
				phase = Phase.INCREASE;
				break;
			}
			return basisRate;
		case INCREASE: // increase the input rate
			if (currentTime >= duration/2) phase = Phase.FINISHED;
			break;
		default:
			break;
		}
		// At x = 0, normalDist equals peakFactor - 1, so the factor equals peakFactor. At x0 or x1
		// it is about 1.001.
		factor = 1 + normalDist(0, stdDev, f(t, duration, x0, x1));
		return factor * basisRate;
	}

	public boolean isFinished() {
		if (this.variableInputRate) return phase == Phase.FINISHED;
		// In constant-rate mode the run ends after the full, unhalved duration.
		return currentTime >= duration;
	}

	//prints to stdout the input rate curve for the variable rate case. can be graphed to check correctness.
	private void drawInputRateCurve() {
		long lastPrint = 0;
		long count = 0;
		while (!isFinished()) {
			getPoissonInterArrivalTime();
			++count;
			long simulationTime = getActualTime();
			if (simulationTime - lastPrint >= 1E9) {
				// report rate
				System.out.println((simulationTime/1E9) + "," + ((count * 1E9) / (simulationTime - lastPrint)));
				lastPrint = simulationTime;
				count = 0;
			}
		}
	}

	private long getActualTime() {
		switch (phase) {
		case RAMP_UP:
			return currentTime;
		case DECREASE:
			// Converts phase-local time into time elapsed since the start of the run.
			return rampUpDuration + currentTime - duration/2;
		case MI:
			return rampUpDuration + duration/2 + currentTime;
		case INCREASE:
			return rampUpDuration + duration/2 + duration + currentTime;
		case FINISHED:
			return rampUpDuration + 2*duration;
		default:
			return 0;
		}
	}

	// linearly maps x in [0, maxX] to [x0, x1]
	private static double f(long x, long maxX, double x0, double x1) {
		// For example, x = maxX/2 maps to (x0 + x1)/2, which is 0 here.
		return x0 + x * (x1 - x0) / maxX;
	}

	// normal distribution (gaussian)
	private static double normalDist(double mean, double stddev, double x) {
		return Math.pow(Math.E, -Math.pow((x-mean), 2)/(2*stddev*stddev)) / (stddev * Math.sqrt(2*Math.PI));
	}

	public static void main(String[] args) {
		// Constant rate (variableInputRate false), so this prints roughly 5000 events per
		// simulated second.
		Scheduler s = new Scheduler(5000, true, false, 1.5, 7200, 60, 123L);
		s.drawInputRateCurve();
	}
}
