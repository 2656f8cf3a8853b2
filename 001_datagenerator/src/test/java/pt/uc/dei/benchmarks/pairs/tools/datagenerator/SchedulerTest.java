package pt.uc.dei.benchmarks.pairs.tools.datagenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SchedulerTest {

	@Test
	void constantDeterministicRateSpacesEventsEvenly() {
		Scheduler s = new Scheduler(1000, false, false, 1.5, 2, 60, 1L);
		int events = 0;
		while (!s.isFinished()) {
			assertEquals(1_000_000, s.getInterArrivalTime());
			events++;
		}
		assertEquals(2000, events);
	}

	@Test
	void variableRateRampsUpToThePeakThenRunsTheDuration() {
		Scheduler s = new Scheduler(1000, false, true, 1.5, 100, 10, 1L);
		long time = 0;
		long peakInterTime = Long.MAX_VALUE;
		while (!s.isFinished()) {
			long interTime = s.getInterArrivalTime();
			peakInterTime = Math.min(peakInterTime, interTime);
			time += interTime;
			// the minimum phase runs from 35 s to 85 s at the base rate
			if (time > 40_000_000_000L && time < 80_000_000_000L) assertEquals(1_000_000, interTime, "at " + time);
		}
		// the ramp-up, then the decrease, minimum and increase phases: 10 + 100 seconds
		assertTrue(Math.abs(time - 110_000_000_000L) < 10_000_000L, "simulated " + time);
		// the peak rate is 1.5 times the base rate
		assertTrue(Math.abs(peakInterTime - 666_667) < 1000, "peak inter-arrival " + peakInterTime);
	}
}
