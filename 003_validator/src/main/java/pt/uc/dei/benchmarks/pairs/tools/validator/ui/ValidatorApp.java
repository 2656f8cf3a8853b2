/*
 * Starts the validator in one of two modes chosen by the command line. With no arguments it
 * applies a cross-platform look and feel with small black fonts, then launches the Swing
 * application framework, whose startup shows a ValidatorView as the main frame. With arguments,
 * the first one is read as a properties file that supplies folders and the SUT file, missing
 * values falling back to defaults. A Validator is then built and run in console mode, which prints
 * progress every two seconds, the elapsed time and a summary of the result.
 */
package pt.uc.dei.benchmarks.pairs.tools.validator.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Timer;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

import pt.uc.dei.benchmarks.pairs.tools.validator.Summary;
import pt.uc.dei.benchmarks.pairs.tools.validator.Validator;

public class ValidatorApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        show(new ValidatorView(this));
    }

    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of ValidatorApp
     */
    public static ValidatorApp getApplication() {
        // Returns the single instance that the application framework created when launch ran for
        // this class.
        return Application.getInstance(ValidatorApp.class);
    }

    /**
     * Must run before launch so that the components built by the view pick up these UIManager
     * defaults.
     */
    private static void setUI() {
	        try {
	            UIManager.setLookAndFeel(UIManager
	                .getCrossPlatformLookAndFeelClassName());
	        } catch (Exception ex) {
	            // A failed look-and-feel change is only logged; the font and colour defaults below
	            // are still applied to whichever look and feel is active.
	            Logger.getLogger(ValidatorApp.class.getName()).log(Level.SEVERE, null, ex);
	        }
	        Font font = new Font("SansSerif", Font.PLAIN, 11);
	        Font boldFont = new Font("SansSerif", Font.BOLD, 11);
	        UIManager.put("Label.font", font);
	        UIManager.put("Label.foreground", Color.BLACK);
	        UIManager.put("TextField.font", font);
	        UIManager.put("TextField.foreground", Color.BLACK);
	        UIManager.put("List.font", font);
	        UIManager.put("List.foreground", Color.BLACK);
	        UIManager.put("Table.font", font);
	        UIManager.put("Table.foreground", Color.BLACK);
	        UIManager.put("Button.font", font);
	        UIManager.put("Button.foreground", Color.BLACK);
	        UIManager.put("RadioButton.font", font);
	        UIManager.put("RadioButton.foreground", Color.BLACK);
	        UIManager.put("CheckBox.font", font);
	        UIManager.put("CheckBox.foreground", Color.BLACK);
	        UIManager.put("ComboBox.font", font);
	        UIManager.put("ComboBox.foreground", Color.BLACK);
	        UIManager.put("TitledBorder.font", boldFont);        
	        UIManager.put("TitledBorder.foreground", Color.BLACK);
    }   
	
    public static void main(String[] args) throws Exception {
    	// An empty argument list selects the GUI; any argument selects console mode, and arguments
    	// after the first are ignored.
    	if(args.length == 0) {
	        setUI();
	        launch(ValidatorApp.class, args);
    	}
    	else {
    		String configFile = args[0];
    		
    		Properties props = new Properties();
        	// The reader is closed by try-with-resources; any failure to open or parse the file
        	// ends the process with exit status 1.
        	try (FileReader reader = new FileReader(configFile)) {
        		props.load(reader);
        	} catch (Exception e) { 
                System.err.println("Could not load configuration file (" + e.getMessage() + ").");
                System.exit(1);
            }

        	String outputFolder = props.getProperty("validFolder");
            if (outputFolder == null || outputFolder.isEmpty()) {
                System.err.println("WARN: \"validFolder\" property is missing on configuration file. Default value will be used.");
                outputFolder = "./valid/";
            }
        	String queriesFolder = props.getProperty("qGenFolder");
            if (queriesFolder == null || queriesFolder.isEmpty()) {
                System.err.println("WARN: \"qGenFolder\" property is missing on configuration file. Default value will be used.");
                queriesFolder = "./queries/";
            }
        	String inputDataFolder = props.getProperty("dGenFolder");
            if (inputDataFolder == null || inputDataFolder.isEmpty()) {
                System.err.println("WARN: \"dGenFolder\" property is missing on configuration file. Default value will be used.");
                inputDataFolder = "./data/";
            }
        	// Unlike the folder settings, the SUT file has no default, so a missing or empty value
        	// returns from main without validating.
        	String sutFile = props.getProperty("sutFile");
            if (sutFile == null || sutFile.isEmpty()) {
                System.err.println("WARN: \"sutFile\" property is missing on configuration file. Validator execution will be aborted.");
                return;
            }
        	String validFolder = props.getProperty("validFolder");
            if (validFolder == null || validFolder.isEmpty()) {
                System.err.println("WARN: \"validFolder\" property is missing on configuration file. Default value will be used.");
                validFolder = "./valid/";
            }
        	String skipInput = props.getProperty("skipInputValidation");
            if (skipInput == null || skipInput.isEmpty()) {
                System.err.println("WARN: \"skipInputValidation\" property is missing on configuration file. Default value will be used.");
                skipInput = "false";
            }
            
        	// Folder values are joined to file names as plain strings, so they need a trailing
        	// separator: "./queries/" gives "./queries/queries.xml", while "./queries" would give
        	// "./queriesqueries.xml".
        	final String queriesFile = queriesFolder+"queries.xml";
        	final String inputFile = inputDataFolder+"1.dat";
        	// The flag is inverted: "true" (any case) skips input validation and selects the
        	// single-argument Validator, while any other text, such as "yes", parses as false and
        	// revalidates.
        	final boolean revalidate = !Boolean.parseBoolean(skipInput);
        	
            final Validator validator;
            Timer progressRefresher = null;
            if(revalidate) {
                validator = new Validator(queriesFile, inputFile, sutFile, validFolder);
                // Prints every 2000 ms; the cast truncates the progress value, so 42.7 prints as
                // "42%".
                progressRefresher = new Timer(2000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                    	System.out.println((int) validator.getProgress() + "%");
                    }
                });
            } else 
                validator = new Validator(sutFile);
    	
	        runInConsoleMode(validator, progressRefresher);
    	}
    }

    
    private static void runInConsoleMode(Validator validator, Timer progressRefresher) throws Exception {
        long startTime = System.currentTimeMillis();
        if(progressRefresher != null)
        	progressRefresher.start();
    	// validate blocks the calling thread, so the timer is only stopped once it returns or
    	// throws. A validation that throws closes the database too.
    	Summary result;
    	try {
    		result = validator.validate();
    	} catch (Exception e) {
    		validator.closeDB();
    		throw e;
    	} finally {
    		if(progressRefresher != null)
    			progressRefresher.stop();
    	}
        // Integer division truncates to whole seconds, so a run of 2999 ms reports 2 seconds.
        System.out.println("Validation Finished. Elapsed time: "+((System.currentTimeMillis()-startTime)/1000)+" seconds.");
		System.out.print("Validation result:");
		// The detailed indicator and order counts are printed only when the summary reports a
		// failure.
		if(result.passed())
			System.out.println(" PASSED!");
		else {
			System.out.println(" FAILED!");
			System.out.println(" - Indicators: ");
			System.out.println("   # validator answers: "+result.valKPIs);
			System.out.println("   # SUT answers: "+result.sutKPIs);
			System.out.println("   # correct answers: "+result.correctKPIs);
			System.out.println("   # missing answers: "+result.missingKPIs);
			System.out.println("   # undue answers: "+result.extraKPIs);
			System.out.println("   # wrong answers: "+result.wrongKPIs);
			System.out.println(" - Orders: ");
			System.out.println("   # validator answers: "+result.valOrders);
			System.out.println("   # SUT answers: "+result.sutOrders);
			System.out.println("   # correct answers: "+result.correctOrders);
			System.out.println("   # missing answers: "+result.missingOrders);
			System.out.println("   # undue answers: "+result.extraOrders);
			System.out.println("   # wrong answers: "+result.wrongOrders);
		}
		// The database is closed only after the whole summary has been printed.
		validator.closeDB();
    }
}
