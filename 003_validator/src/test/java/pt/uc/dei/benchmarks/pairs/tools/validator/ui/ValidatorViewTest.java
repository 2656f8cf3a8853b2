/*
 * Opens the validator window through ValidatorApp.main with no arguments. It fills the strategies,
 * data, SUT and database fields with Scenario files and the wrong SUT output, clicks Validate and
 * waits for the status to say Finished. It then checks the summary counts on buttons and labels
 * and reads the row in the detail form that the wrong-orders count opens. Last, it exports the
 * indicators to CSV files in the database folder. Every Swing access goes through onEdt.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.uc.dei.benchmarks.pairs.tools.validator.Scenario;

/** Needs a display: run under Xvfb where there is none. */
class ValidatorViewTest {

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

	private static Component component(Class<?> frameClass, String name) {
		for (Frame frame : Frame.getFrames()) {
			// The frame class limits the lookup to one kind of window, such as the SQLDetailForm
			// that lists the rows behind a count. Only showing frames are searched.
			Component found = frame.isShowing() && frameClass.isInstance(frame) ? find(frame, name) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static Component component(String name) {
		// Frame.class accepts every frame, so this searches all showing windows.
		return component(Frame.class, name);
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		// invokeAndWait runs the task on the event dispatch thread and blocks until it ends. The
		// result comes back through the AtomicReference, and checked exceptions are wrapped
		// because a Runnable cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	private static String text(String name) throws Exception {
		return onEdt(() -> {
			Component c = component(name);
			// Counts are shown on both labels and buttons, so text reads either kind. Any other
			// component type fails the cast.
			return c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText();
		});
	}

	@Test
	void windowShowsTheSummaryAndTheRowsBehindACount() throws Exception {
		Scenario.writeInput(dir);
		Path sut = Scenario.writeSut(dir.resolve("wrong.txt"), Scenario.wrongOutput());
		// A separate folder holds the database and the exported CSV files.
		Path db = Files.createDirectory(dir.resolve("db"));

		ValidatorApp.main(new String[0]);
		long deadline = System.currentTimeMillis() + 20_000;
		while (component("validateBtn") == null && System.currentTimeMillis() < deadline) Thread.sleep(100);
		assertNotNull(component("validateBtn"), "the window did not open");
		onEdt(() -> {
			((JTextField) component("strategiesField")).setText(dir.resolve("queries.xml").toString());
			((JTextField) component("dataField")).setText(dir.resolve("1.dat").toString());
			((JTextField) component("sutField")).setText(sut.toString());
			((JTextField) component("dbField")).setText(db.toString());
			((AbstractButton) component("validateBtn")).doClick();
			return null;
		});

		deadline = System.currentTimeMillis() + 20_000;
		while (!text("statusMessageLabel").startsWith("Finished") && System.currentTimeMillis() < deadline) Thread.sleep(100);
		// The status text serves as the failure message, so a failed assertion shows what the
		// window reported.
		assertEquals("FAILED!", text("resultLbl"), text("statusMessageLabel"));
		// From wrongOutput: the indicator at 5000 is missing, so 3 against 2. The SELL price 101
		// makes one wrong order, leaving 2 correct and none extra.
		assertEquals("3", text("valIndicatorsBtn"));
		assertEquals("2", text("sutIndicatorsBtn"));
		assertEquals("1", text("missingIndicatorsBtn"));
		assertEquals("2", text("correctOrdersLbl"));
		assertEquals("1", text("wrongOrdersBtn"));
		assertEquals("0", text("extraOrdersBtn"));

		onEdt(() -> { ((AbstractButton) component("wrongOrdersBtn")).doClick(); return null; });
		// The table is read from the SQLDetailForm frame the click opened, not from the main
		// window.
		TableModel rows = onEdt(() -> ((JTable) component(SQLDetailForm.class, "jTable1")).getModel());
		assertEquals(1, (int) onEdt(rows::getRowCount));
		Object[] row = new Object[9];
		for (int i = 0; i < row.length; i++) {
			// The lambda needs an effectively final copy of the loop index.
			final int column = i;
			row[i] = onEdt(() -> rows.getValueAt(0, column));
		}
		// The row is laid out as strategy, action and timestamp, then validator and SUT values
		// side by side for symbol, price and the fifth order value.
		assertArrayEquals(new Object[] { "st_00001", "SELL", 6000L, "AAAAAA", "AAAAAA", 100, 101, 2000, 2000 }, row);

		onEdt(() -> { ((AbstractButton) component("exportBtn")).doClick(); return null; });
		// One line per indicator with no header line: 3 from the validator and 2 from the SUT.
		assertEquals(3, Files.readAllLines(db.resolve("val_Indicators.csv")).size());
		assertEquals(2, Files.readAllLines(db.resolve("sut_Indicators.csv")).size());
		assertTrue(text("statusMessageLabel").startsWith("Indicators exported"));
	}
}
