package pt.uc.dei.benchmarks.pairs.tools.datagenerator.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.util.Properties;

import javax.swing.Timer;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import pt.uc.dei.benchmarks.pairs.tools.datagenerator.DataGenerator;

/**
 * The main class of the application.
 */
public class DataGeneratorApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override 
    protected void startup() {
        show(new DataGeneratorView(this));
    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override 
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of DataGeneratorApp
     */
    public static DataGeneratorApp getApplication() {
        return Application.getInstance(DataGeneratorApp.class);
    }

    /**
     * Sets the default fonts and foreground colours of the UI components.
     */
    private static void setUI() {
        Font plain = new Font("SansSerif", Font.PLAIN, 11);
        Font bold = new Font("SansSerif", Font.BOLD, 11);

        UIManager.put("Label.font", plain);
        UIManager.put("Label.foreground", Color.BLACK);

        UIManager.put("TextField.font", plain);
        UIManager.put("TextField.foreground", Color.BLACK);

        UIManager.put("List.font", plain);
        UIManager.put("List.foreground", Color.BLACK);

        UIManager.put("Table.font", plain);
        UIManager.put("Table.foreground", Color.BLACK);

        UIManager.put("Button.font", plain);
        UIManager.put("Button.foreground", Color.BLACK);

        UIManager.put("RadioButton.font", plain);
        UIManager.put("RadioButton.foreground", Color.BLACK);

        UIManager.put("CheckBox.font", plain);
        UIManager.put("CheckBox.foreground", Color.BLACK);

        UIManager.put("ComboBox.font", plain);
        UIManager.put("ComboBox.foreground", Color.BLACK);

        UIManager.put("TitledBorder.font", bold);
        UIManager.put("TitledBorder.foreground", Color.BLACK);
    }

    /**
     * The main method of the application. If no arguments are specified, the
     * graphical user interface (GUI) is displayed. In order to use the
     * application in console mode, the first argument must be the path to a
     * configuration file with the "scaleFactor" property and, optionally, the
     * "dGenFolder" and "fileCount" properties.
     *
     * @param args the command line arguments (if any)
     */
    public static void main(final String[] args) throws Exception {
        if (args.length == 0) {
            // The defaults must be in place before launch creates any component, because Swing
            // components read their font and colour from UIManager when they are built.
            setUI();
            launch(DataGeneratorApp.class, args);
        }
        else {
            String configFile = args[0]; // Path to configuration file.

            // Load configuration file.
            Properties props = new Properties();
            try (FileReader reader = new FileReader(configFile)) {
                props.load(reader);
            }
            catch (Exception e) {
                System.err.println("Could not load configuration file ("
                                                    + e.getMessage() + ").");
                // A load failure ends the JVM with status 1, while the checks below only print a
                // message and return.
                System.exit(1);
            }

            // Get scale factor.
            String scaleFactorStr = props.getProperty("scaleFactor");
            // An empty value is treated the same as an absent one.
            if (scaleFactorStr == null || scaleFactorStr.isEmpty()) {
                System.err.println("\"scaleFactor\" property is missing on "
                                                + "configuration file.");
                return;
            }
            int scaleFactor;
            try {
                // Only the number format is checked here; zero and negative values pass through to
                // the generator.
                scaleFactor = Integer.parseInt(scaleFactorStr);
            }
            catch (NumberFormatException e) {
                System.err.println("Invalid scale factor (\"" + scaleFactorStr +
                                                                    "\").");
                return;
            }

            // Get output folder (if none is set, use the default value.)
            String outputFolder = props.getProperty("dGenFolder");
            if (outputFolder == null || outputFolder.isEmpty()) {
                System.err.println("WARN: \"dGenFolder\" property is missing "
                        + "on configuration file. Default value will be used.");
                // Relative path, resolved against the working directory of the process.
                outputFolder = "./data/";
            }

            // Get number of output files (if none is set, use 1.)
            String fileCountStr = props.getProperty("fileCount");
            if (fileCountStr == null || fileCountStr.isEmpty()) {
                System.err.println("WARN: \"fileCount\" property is missing "
                        + "on configuration file. Default value will be used "
                        + "(1).");
                // The default goes in as a string so it passes through the same parsing as a
                // configured value.
                fileCountStr = "1";
            }
            int fileCount;
            try {
                fileCount = Integer.parseInt(fileCountStr);
            }
            catch (NumberFormatException e) {
                System.err.println("Invalid value for \"fileCount\" "
                        + "property (\"" + fileCountStr + "\").");
                return;
            }
            
            runInConsoleMode(scaleFactor, outputFolder, fileCount);
            // The progress timer can leave the event dispatch thread running after the last
            // report, which would keep the JVM alive, so the run ends it here.
            System.exit(0);
        }
    }

    private static void runInConsoleMode(
            final int scaleFactor, final String outputFolder,
            final int fileCount) throws Exception {
        // Declared final so the anonymous timer listener can read it.
        final DataGenerator datagen = new DataGenerator();
        
        // Start generating.
        long start = System.currentTimeMillis();

        // Refresh interval.
        int refreshInterval = 1000;

        // Progress report.
        Timer progressRefresher = new Timer(refreshInterval,
                new ActionListener() {
            // A Swing Timer fires on the event dispatch thread, so progress keeps printing once a
            // second while generate() blocks the main thread below.
            public void actionPerformed(ActionEvent e) {
                // Get progress.
                System.out.println(datagen.getProgress() + "%");
            }
        });
        progressRefresher.start();

        System.out.println("Generating data...");
        // Generation runs synchronously on the calling thread; the timer is the only concurrent
        // activity.
        datagen.generate(scaleFactor, outputFolder, fileCount);

        // Stopped right after generation so no further progress lines follow the elapsed time
        // report.
        progressRefresher.stop();

        // Integer division truncates, so 2999 ms is reported as 2 seconds.
        System.out.println("Elapsed time: " + (
                (System.currentTimeMillis() - start) / 1000) + " seconds.");
    }
}
