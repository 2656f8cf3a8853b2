/*
 * Opens the data generator window through DataGeneratorApp.main with no arguments and finds its
 * components by name in the showing frames. First it checks that scale factor 11 fills in the
 * standard values. Then it switches to custom values, generates into three files, waits for the
 * status label to report completion and counts the ticks written. Every read and write of a Swing
 * component goes through onEdt, because Swing components are meant to be touched only on the event
 * dispatch thread.
 */
package pt.uc.dei.benchmarks.pairs.tools.datagenerator.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display: run under Xvfb where there is none. */
class DataGeneratorViewTest {

	@TempDir
	Path dir;

	/**
	 * Searches nested containers depth first and returns the first component with that name, or
	 * null.
	 */
	private static Component find(Container container, String name) {
		for (Component c : container.getComponents()) {
			if (name.equals(c.getName())) return c;
			if (c instanceof Container) {
				Component found = find((Container) c, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Component component(String name) {
		// Only showing frames are searched, so hidden or closed windows never match.
		for (Frame frame : Frame.getFrames()) {
			Component found = frame.isShowing() ? find(frame, name) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		// invokeAndWait runs the task on the event dispatch thread and blocks until it ends. The
		// AtomicReference carries the result back, and checked exceptions are wrapped because a
		// Runnable cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	private static void spin(String name, Object value) throws Exception {
		// Setting the value fires the spinner's change listeners just as a user edit would, which
		// is how the other spinners get refilled.
		onEdt(() -> { ((JSpinner) component(name)).setValue(value); return null; });
	}

	private static Object value(String name) throws Exception {
		return onEdt(() -> ((JSpinner) component(name)).getValue());
	}

	@Test
	void windowGeneratesACustomDataSet() throws Exception {
		DataGeneratorApp.main(new String[0]);
		long deadline = System.currentTimeMillis() + 20_000;
		while (component("generateBtn") == null && System.currentTimeMillis() < deadline) Thread.sleep(100);
		assertNotNull(component("generateBtn"), "the window did not open");
		assertEquals("Generate", onEdt(() -> ((AbstractButton) component("generateBtn")).getText()));
		assertTrue(onEdt(() -> ((AbstractButton) component("standardRdBtn")).isSelected()));

		// Scale factor 11 gives 200 symbols, 50 correlations, 275 strategies (25 per unit of scale
		// factor) and an input rate of 10000.
		spin("sfSpinner", 11);
		assertEquals(200, value("symbolsSpinner"));
		assertEquals(50, value("correlationsSpinner"));
		assertEquals(275, value("strategiesSpinner"));
		assertEquals(10000, value("inputRateSpinner"));

		// Custom mode is chosen before the spinners are edited, so that the run uses the values
		// set next.
		onEdt(() -> { ((AbstractButton) component("customRdBtn")).doClick(); return null; });
		spin("symbolsSpinner", 20);
		spin("correlationsSpinner", 5);
		spin("strategiesSpinner", 10);
		spin("inputRateSpinner", 200);
		spin("durationSpinner", 1);
		onEdt(() -> {
			((AbstractButton) component("variableInputRateCheck")).setSelected(false);
			((AbstractButton) component("spliFilesCheck")).setSelected(true);
			((JTextField) component("outputField")).setText(dir.toString());
			return null;
		});
		// The file count is set after the split-files box is checked.
		spin("filesSpinner", 3);
		// the mouse passing over the standard button keeps the custom values
		onEdt(() -> { ((AbstractButton) component("standardRdBtn")).getModel().setRollover(true); return null; });
		// The rollover must not have put the standard values back.
		assertEquals(20, value("symbolsSpinner"));
		onEdt(() -> { ((AbstractButton) component("generateBtn")).doClick(); return null; });

		// The label is looked up once, and each read of its text goes through onEdt.
		JLabel status = (JLabel) component("statusMessageLabel");
		deadline = System.currentTimeMillis() + 20_000;
		while (!onEdt(status::getText).startsWith("Finished") && System.currentTimeMillis() < deadline) Thread.sleep(100);
		// The status must read "Finished (N seconds)." and the Generate button must be enabled
		// again for another run.
		assertTrue(onEdt(status::getText).matches("Finished \\(\\d+ seconds\\)\\."), onEdt(status::getText));
		assertTrue(onEdt(() -> component("generateBtn").isEnabled()));

		assertEquals("10", Files.readAllLines(dir.resolve("qGenInput.txt")).get(0));
		int ticks = 0;
		// The ticks are spread over 1.dat to 3.dat, so they are summed. 200 ticks/s for 60 s is
		// 12000 ticks, give or take about 8%.
		for (int i = 1; i <= 3; i++) ticks += Files.readAllLines(dir.resolve(i + ".dat")).size();
		// 200 ticks/s over one minute
		assertTrue(ticks > 11_000 && ticks < 13_000, "ticks: " + ticks);
	}
}
