/*
 * Builds the main window of a data generator and drives one DataGenerator instance from it. The
 * user picks standard mode, where only the scale factor sf is edited and every other parameter is
 * derived from it, or custom mode, which unlocks those parameters for editing; an output folder
 * and an optional file count complete the input. Generate hands the chosen generate overload to a
 * SwingWorker, so the generator works off the event dispatch thread, while a 500 ms Swing Timer
 * polls getProgress and restores the buttons once the bar reads 100. Stop, a failing generate and
 * completion each stop the timers and swap Generate and Stop back. The status bar also follows
 * TaskMonitor property events for started, done, message and progress.
 */
package pt.uc.dei.benchmarks.pairs.tools.datagenerator.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

import pt.uc.dei.benchmarks.pairs.tools.datagenerator.DataGenerator;

/**
 * The application's main frame.
 */
public class DataGeneratorView extends FrameView {

    /**
     * Created once in the constructor and reused by every run: generate, getProgress and stop all
     * go to this single instance.
     */
    private DataGenerator datagen;
    /**
     * Set to true when a run starts and to false when Stop is pressed.
     */
    private boolean keepProcessing = true;
    /** 
     * This instance of javax.swing.Timer is used to periodically poll the backend 
     * for progress updates, in order to refresh the GUI status, e.g. the progress bar.
     * It is created and started when data generation begins.
     */
    private Timer guiRefresher;
    /**
     * Opened by the browse button; it starts in ./data/ and returns folders only, whose paths
     * become the output field text.
     */
    private JFileChooser fileChooser;

    public DataGeneratorView(SingleFrameApplication app) {
        super(app);

        // Built before initComponents, so the generator exists before any button can reach it.
        datagen = new DataGenerator();
        // A relative path, so it is resolved against the process working directory.
        fileChooser = new JFileChooser("./data/");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // Must run before the status bar setup below, which uses the labels and the progress bar
        // created here.
        initComponents();
        
        // Replaces whatever text initComponents loaded from resources, so the field always opens
        // showing ./data/.
        outputField.setText("./data/");

        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // Milliseconds after which a status message is cleared; it is read from this view's
        // resource map.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        // One-shot timer (see setRepeats below) that blanks the status message when it fires.
        messageTimer = new Timer(messageTimeout, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        messageTimer.setRepeats(false);
        // Delay in milliseconds between busy animation frames, also read from the resource map.
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        // The busyIcons array has 15 slots, so resource keys StatusBar.busyIcons[0] to
        // StatusBar.busyIcons[14] are loaded. The field initializer has already built the array
        // before this constructor body runs.
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        // Repeating timer that advances the busy animation by one frame per tick.
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Wraps around modulo the array length: with 15 icons, index 14 goes back to 0, so
                // the animation loops with no end.
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
                statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
            }
        });
        // Shown whenever no work is running; the done event and the constructor both install it.
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
        statusAnimationLabel.setIcon(idleIcon);
        // The bar starts visible even before any run.
        progressBar.setVisible(true);

        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // Reacts to four property names; events with any other name are ignored.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            @Override
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    // The check keeps a second started event from resetting the animation that is
                    // already running.
                    if (!busyIconTimer.isRunning()) {
                        statusAnimationLabel.setIcon(busyIcons[0]);
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                    progressBar.setVisible(true);
                    // Indeterminate until the first progress event gives a real percentage.
                    progressBar.setIndeterminate(true);
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                    statusAnimationLabel.setIcon(idleIcon);
                    // At done the bar is hidden and reset to 0, so the next run starts from an
                    // empty bar.
                    progressBar.setVisible(false);
                    progressBar.setValue(0);
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    // A null message is shown as an empty label, never as the text null.
                    statusMessageLabel.setText((text == null) ? "" : text);
                    // restart, not start, so the timeout counts from the latest message: a second
                    // message shortly after the first keeps the label for a full timeout.
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    // The new value is expected to be an Integer; it is unboxed directly.
                    int value = (Integer) (evt.getNewValue());
                    progressBar.setVisible(true);
                    // Switching to determinate mode here lets the bar show the percentage carried
                    // by the event.
                    progressBar.setIndeterminate(false);
                    progressBar.setValue(value);
                }
            }
        });
        
        // The window keeps the size computed from the layouts below and cannot be resized by the
        // user.
        this.getFrame().setResizable(false);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The separator is local because only the status panel layout refers to it; every other
        // component is kept in a field.
        JSeparator statusPanelSeparator;

        mainPanel = new JPanel();
        jPanel1 = new JPanel();
        standardRdBtn = new JRadioButton();
        customRdBtn = new JRadioButton();
        inputRateLbl = new JPanel();
        sfLbl = new JLabel();
        sfSpinner = new JSpinner();
        symbolsLbl = new JLabel();
        correlationsLbl = new JLabel();
        symbolsSpinner = new JSpinner();
        correlationsSpinner = new JSpinner();
        strategiesLbl = new JLabel();
        strategiesSpinner = new JSpinner();
        inputRateSpinner = new JSpinner();
        jLabel1 = new JLabel();
        poissonCheck = new JCheckBox();
        variableInputRateCheck = new JCheckBox();
        inputRateLbl2 = new JLabel();
        durationLbl2 = new JLabel();
        durationLbl = new JLabel();
        durationSpinner = new JSpinner();
        peakSpinner = new JSpinner();
        peakLbl = new JLabel();
        generateBtn = new JButton();
        stopBtn = new JButton();
        jPanel2 = new JPanel();
        outputLbl = new JLabel();
        outputField = new JTextField();
        browseBtn = new JButton();
        spliFilesCheck = new JCheckBox();
        filesSpinner = new JSpinner();
        statusPanel = new JPanel();
        statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        statusAnimationLabel = new JLabel();
        progressBar = new JProgressBar();
        confRadioGroup = new ButtonGroup();

        mainPanel.setName("mainPanel"); // NOI18N

        // Labels, titles, icons and fonts for every component come from this view's resource map,
        // looked up through the running application instance.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(pt.uc.dei.benchmarks.pairs.tools.datagenerator.ui.DataGeneratorApp.class).getContext().getResourceMap(DataGeneratorView.class);
        jPanel1.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel1.border.title"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N

        // Placing both radio buttons in confRadioGroup makes them mutually exclusive, so exactly
        // one mode is selected at any time.
        confRadioGroup.add(standardRdBtn);
        // Standard mode is the default, which is why the custom controls below are created
        // disabled.
        standardRdBtn.setSelected(true);
        standardRdBtn.setText(resourceMap.getString("standardRdBtn.text")); // NOI18N
        standardRdBtn.setName("standardRdBtn"); // NOI18N
        // Selecting or deselecting this button triggers the handler. Selecting customRdBtn
        // deselects this one through confRadioGroup, so custom mode is covered as well.
        standardRdBtn.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                standardRdBtnStateChanged(evt);
            }
        });

        // customRdBtn has no listener of its own; the listener on standardRdBtn handles both
        // modes.
        confRadioGroup.add(customRdBtn);
        customRdBtn.setText(resourceMap.getString("customRdBtn.text")); // NOI18N
        customRdBtn.setName("customRdBtn"); // NOI18N

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Lays the two radio buttons side by side, 18 pixels apart, with slack space on the right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addComponent(standardRdBtn)
                    .addGap(18, 18, 18)
                    .addComponent(customRdBtn)
                    .addContainerGap(164, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(standardRdBtn)
                    .addComponent(customRdBtn))
        );

        inputRateLbl.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("inputRateLbl.border.title"))); // NOI18N
        inputRateLbl.setName("inputRateLbl"); // NOI18N

        sfLbl.setText(resourceMap.getString("sfLbl.text")); // NOI18N
        sfLbl.setName("sfLbl"); // NOI18N

        // Initial value 1, minimum 1, no maximum (null) and step 1; sf is unbounded above.
        sfSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        sfSpinner.setMaximumSize(new Dimension(40, 20));
        sfSpinner.setMinimumSize(new Dimension(40, 20));
        sfSpinner.setName("sfSpinner"); // NOI18N
        sfSpinner.setPreferredSize(new Dimension(40, 20));
        // Each change of sf rewrites all derived custom fields through revalidateParams.
        sfSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                sfSpinnerStateChanged(evt);
            }
        });

        symbolsLbl.setText(resourceMap.getString("symbolsLbl.text")); // NOI18N
        symbolsLbl.setName("symbolsLbl"); // NOI18N

        correlationsLbl.setText(resourceMap.getString("correlationsLbl.text")); // NOI18N
        correlationsLbl.setName("correlationsLbl"); // NOI18N

        // The defaults 100, 25, 25 and 5000 below equal what revalidateParams derives for sf = 1,
        // so the form opens consistent with the default sf.
        symbolsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(100), Integer.valueOf(1), null, Integer.valueOf(1)));
        // Disabled at start because standard mode is selected; setUIenabled turns it on in custom
        // mode.
        symbolsSpinner.setEnabled(false);
        symbolsSpinner.setMaximumSize(new Dimension(40, 20));
        symbolsSpinner.setMinimumSize(new Dimension(40, 20));
        symbolsSpinner.setName("symbolsSpinner"); // NOI18N
        symbolsSpinner.setPreferredSize(new Dimension(40, 20));

        correlationsSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(25), Integer.valueOf(1), null, Integer.valueOf(1)));
        correlationsSpinner.setEnabled(false);
        correlationsSpinner.setMaximumSize(new Dimension(40, 20));
        correlationsSpinner.setMinimumSize(new Dimension(40, 20));
        correlationsSpinner.setName("correlationsSpinner"); // NOI18N
        correlationsSpinner.setPreferredSize(new Dimension(40, 20));

        strategiesLbl.setText(resourceMap.getString("strategiesLbl.text")); // NOI18N
        strategiesLbl.setName("strategiesLbl"); // NOI18N

        strategiesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(25), Integer.valueOf(1), null, Integer.valueOf(1)));
        strategiesSpinner.setEnabled(false);
        strategiesSpinner.setMaximumSize(new Dimension(40, 20));
        strategiesSpinner.setMinimumSize(new Dimension(40, 20));
        strategiesSpinner.setName("strategiesSpinner"); // NOI18N
        strategiesSpinner.setPreferredSize(new Dimension(40, 20));

        // Steps by 100 rather than 1, with a minimum of 1 and no maximum.
        inputRateSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(5000), Integer.valueOf(1), null, Integer.valueOf(100)));
        inputRateSpinner.setEnabled(false);
        inputRateSpinner.setMaximumSize(new Dimension(40, 20));
        inputRateSpinner.setMinimumSize(new Dimension(40, 20));
        inputRateSpinner.setName("inputRateSpinner"); // NOI18N
        inputRateSpinner.setPreferredSize(new Dimension(40, 20));

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // Starts selected, the same state revalidateParams restores after every sf change.
        poissonCheck.setSelected(true);
        poissonCheck.setText(resourceMap.getString("poissonCheck.text")); // NOI18N
        poissonCheck.setEnabled(false);
        poissonCheck.setName("poissonCheck"); // NOI18N

        variableInputRateCheck.setSelected(true);
        variableInputRateCheck.setText(resourceMap.getString("variableInputRateCheck.text")); // NOI18N
        variableInputRateCheck.setEnabled(false);
        variableInputRateCheck.setName("variableInputRateCheck"); // NOI18N
        // A ChangeListener on a check box fires on any model change (rollover, press, selection);
        // the handler recomputes from the current state each time, so repeated calls do no harm.
        variableInputRateCheck.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                variableInputRateCheckStateChanged(evt);
            }
        });

        inputRateLbl2.setText(resourceMap.getString("inputRateLbl2.text")); // NOI18N
        inputRateLbl2.setName("inputRateLbl2"); // NOI18N

        durationLbl2.setText(resourceMap.getString("durationLbl2.text")); // NOI18N
        durationLbl2.setName("durationLbl2"); // NOI18N

        durationLbl.setText(resourceMap.getString("durationLbl.text")); // NOI18N
        durationLbl.setName("durationLbl"); // NOI18N

        // Default 120; the worker multiplies this value by 60 before passing it to generate.
        durationSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(120), Integer.valueOf(1), null, Integer.valueOf(1)));
        durationSpinner.setEnabled(false);
        durationSpinner.setMaximumSize(new Dimension(40, 20));
        durationSpinner.setMinimumSize(new Dimension(40, 20));
        durationSpinner.setName("durationSpinner"); // NOI18N
        durationSpinner.setPreferredSize(new Dimension(40, 20));

        // A double model (1.5, from 1.0 to 10.0, step 0.1). The worker casts its value to Double,
        // so replacing it with an integer model would break that cast.
        peakSpinner.setModel(new SpinnerNumberModel(1.5d, 1.0d, 10.0, 0.1d));
        peakSpinner.setEnabled(false);
        peakSpinner.setName("peakSpinner"); // NOI18N

        peakLbl.setText(resourceMap.getString("peakLbl.text")); // NOI18N
        peakLbl.setName("peakLbl"); // NOI18N

        // inputRateLbl is a titled panel, and this layout fills it with the sf and custom
        // parameter rows.
        GroupLayout inputRateLblLayout = new GroupLayout(inputRateLbl);
        inputRateLbl.setLayout(inputRateLblLayout);
        // Labels form one trailing-aligned column, spinners a second column sharing one width, and
        // unit labels a third; the two check box rows are indented 87 pixels.
        inputRateLblLayout.setHorizontalGroup(
            inputRateLblLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(inputRateLblLayout.createSequentialGroup()
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(inputRateLblLayout.createSequentialGroup()
                            .addContainerGap()
                            .addGroup(inputRateLblLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel1, Alignment.TRAILING)
                                .addComponent(strategiesLbl, Alignment.TRAILING)
                                .addComponent(correlationsLbl, Alignment.TRAILING)
                                .addComponent(symbolsLbl, Alignment.TRAILING)
                                .addComponent(sfLbl, Alignment.TRAILING)
                                .addComponent(durationLbl, Alignment.TRAILING))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(inputRateLblLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(inputRateLblLayout.createParallelGroup(Alignment.TRAILING, false)
                                    .addComponent(inputRateSpinner, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(strategiesSpinner, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(correlationsSpinner, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(symbolsSpinner, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(sfSpinner, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE))
                                .addComponent(durationSpinner, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addGroup(inputRateLblLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(durationLbl2)
                                .addComponent(inputRateLbl2)))
                        .addGroup(inputRateLblLayout.createSequentialGroup()
                            .addGap(87, 87, 87)
                            .addComponent(variableInputRateCheck)
                            .addGap(10, 10, 10)
                            .addComponent(peakLbl)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(peakSpinner, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE))
                        .addGroup(inputRateLblLayout.createSequentialGroup()
                            .addGap(87, 87, 87)
                            .addComponent(poissonCheck)))
                    .addContainerGap(18, Short.MAX_VALUE))
        );
        // Rows run from top to bottom: sf, symbols, correlations, strategies, input rate, the
        // variable rate with peak, the Poisson check box, then duration after a stretchable gap of
        // at least 20.
        inputRateLblLayout.setVerticalGroup(
            inputRateLblLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(inputRateLblLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(sfLbl)
                        .addComponent(sfSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(symbolsLbl)
                        .addComponent(symbolsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(correlationsLbl)
                        .addComponent(correlationsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(strategiesLbl)
                        .addComponent(strategiesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(inputRateSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1)
                        .addComponent(inputRateLbl2))
                    .addGap(7, 7, 7)
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.CENTER)
                        .addComponent(variableInputRateCheck)
                        .addComponent(peakLbl)
                        .addComponent(peakSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(poissonCheck)
                    .addPreferredGap(ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                    .addGroup(inputRateLblLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(durationLbl)
                        .addComponent(durationSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(durationLbl2))
                    .addContainerGap())
        );

        generateBtn.setIcon(resourceMap.getIcon("generateBtn.icon")); // NOI18N
        generateBtn.setText(resourceMap.getString("generateBtn.text")); // NOI18N
        generateBtn.setName("generateBtn"); // NOI18N
        // Starts a generation run; the handler disables this button until the run ends, is stopped
        // or fails.
        generateBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                generateBtnActionPerformed(evt);
            }
        });

        stopBtn.setIcon(resourceMap.getIcon("stopBtn.icon")); // NOI18N
        stopBtn.setText(resourceMap.getString("stopBtn.text")); // NOI18N
        // Disabled until a run starts, so Stop cannot be pressed with no work running.
        stopBtn.setEnabled(false);
        stopBtn.setName("stopBtn"); // NOI18N
        // The main layout below fixes the width at 96, so only the preferred height of 25 carries
        // over.
        stopBtn.setPreferredSize(new Dimension(80, 25));
        stopBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopBtnActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jPanel2.border.title"))); // NOI18N
        jPanel2.setName("jPanel2"); // NOI18N

        outputLbl.setText(resourceMap.getString("outputLbl.text")); // NOI18N
        outputLbl.setName("outputLbl"); // NOI18N

        // Overwritten with ./data/ by the constructor right after initComponents returns.
        outputField.setText(resourceMap.getString("outputField.text")); // NOI18N
        outputField.setName("outputField"); // NOI18N

        browseBtn.setFont(resourceMap.getFont("browseBtn.font")); // NOI18N
        browseBtn.setText(resourceMap.getString("browseBtn.text")); // NOI18N
        browseBtn.setName("browseBtn"); // NOI18N
        // Lets the user pick the output folder instead of typing it.
        browseBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseBtnActionPerformed(evt);
            }
        });

        spliFilesCheck.setText(resourceMap.getString("spliFilesCheck.text")); // NOI18N
        spliFilesCheck.setName("spliFilesCheck"); // NOI18N
        // Keeps filesSpinner enabled only while this box is checked.
        spliFilesCheck.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                spliFilesCheckStateChanged(evt);
            }
        });

        // Initial value 2, minimum 1, no maximum; it stays disabled until splitting is checked.
        filesSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(2), Integer.valueOf(1), null, Integer.valueOf(1)));
        filesSpinner.setEnabled(false);
        filesSpinner.setName("filesSpinner"); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The output row stretches the text field between the label and a 22-pixel browse button;
        // the split row puts the check box beside a 47-pixel file count.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(outputLbl)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(outputField, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(browseBtn, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(spliFilesCheck)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(filesSpinner, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)
                            .addContainerGap(142, Short.MAX_VALUE))))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.CENTER)
                        .addComponent(outputField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(outputLbl)
                        .addComponent(browseBtn, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.CENTER)
                        .addComponent(spliFilesCheck)
                        .addComponent(filesSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Stacks the mode, parameter and output panels at full width, with Stop and Generate
        // aligned to the right edge below them.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(inputRateLbl, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                            .addComponent(stopBtn, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(generateBtn)
                            .addGap(8, 8, 8))
                        .addComponent(jPanel1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        // Only the parameter panel can grow vertically; the other panels keep their preferred
        // heights.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(mainPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(inputRateLbl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addGroup(mainPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(stopBtn, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                        .addComponent(generateBtn, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        statusAnimationLabel.setHorizontalAlignment(SwingConstants.LEFT);
        statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

        progressBar.setName("progressBar"); // NOI18N
        // Paints the percentage text over the bar.
        progressBar.setStringPainted(true);

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // The message label sits left and the bar and animation icon sit right, with a flexible
        // gap of at least 194 between them.
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)
                .addGroup(statusPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(statusMessageLabel)
                    .addPreferredGap(ComponentPlacement.RELATED, 194, Short.MAX_VALUE)
                    .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(statusAnimationLabel)
                    .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(statusPanelLayout.createSequentialGroup()
                    .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(statusPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(statusMessageLabel)
                        .addComponent(statusAnimationLabel)
                        .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(3, 3, 3))
        );

        // Hands the built panels to FrameView as the frame content and the status bar.
        setComponent(mainPanel);
        setStatusBar(statusPanel);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Called on every change of sf, in either mode.
     */
    private void sfSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_sfSpinnerStateChanged
        revalidateParams();
    }//GEN-LAST:event_sfSpinnerStateChanged

    /**
     * Runs on both select and deselect of standardRdBtn. Custom controls are enabled exactly when
     * standard is not selected, and revalidateParams then reloads them from sf, so entering custom
     * mode starts from the derived values.
     */
    private void standardRdBtnStateChanged(ItemEvent evt) {//GEN-FIRST:event_standardRdBtnStateChanged
        setUIenabled( !standardRdBtn.isSelected() );
        revalidateParams();
    }//GEN-LAST:event_standardRdBtnStateChanged

    /**
     * Needs a non-empty output folder text; a text of only spaces passes this check. The UI
     * changes, the polling timer and the worker all start in this order on the event dispatch
     * thread.
     */
    private void generateBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_generateBtnActionPerformed
        if( outputField.getText() == null || outputField.getText().isEmpty() ) {
            JOptionPane.showMessageDialog(null, "Inform the output folder.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        // Reset at the start of each run, after any earlier Stop set it to false.
        keepProcessing = true;
        // Generate is disabled at once so a second run cannot start until this one completes, is
        // stopped or fails.
        this.generateBtn.setEnabled(false);
        this.stopBtn.setEnabled(true);
        statusMessageLabel.setText("Generating data...");
        // Captured before the work starts; the completion tick subtracts it to report the elapsed
        // time.
        final long start = System.currentTimeMillis();
                    // Starts the busy animation directly; the TaskMonitor path is not needed for
                    // it.
                    busyIconTimer.start();
                    /**
                     * the Swing Timer to be used to periodically poll the backend for progress updates:
                     */
                    guiRefresher = new Timer(500, new java.awt.event.ActionListener() {
                        // Runs on the event dispatch thread every 500 ms and copies the backend's
                        // percentage into the bar.
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            updateProgress( datagen.getProgress() );
                            // Completion is detected from the bar, not from the worker. The bar's
                            // default range is 0 to 100 and its model clamps larger values, so a
                            // reported 120 also reads as 100. Until the bar reaches 100, polling
                            // continues until Stop or a failure stops it.
                            if( progressBar.getValue() == 100 ) { // done
                               // Milliseconds since Generate was pressed.
                               long elapsedTime = System.currentTimeMillis() - start;
                               busyIconTimer.stop();
                               generateBtn.setEnabled(true);
                               stopBtn.setEnabled(false);
                               // Integer division truncates: 61500 ms is reported as "Finished (61
                               // seconds)."
                               statusMessageLabel.setText("Finished (" + (elapsedTime/1000) + " seconds).");
                               // Stopping from inside its own tick is allowed; no further ticks
                               // follow.
                               guiRefresher.stop();
                            } 
                        }
                    });
                    // The timer starts before the worker, so the first poll may see progress left
                    // over from an earlier run until generate resets it.
                    guiRefresher.start(); // start the polling timer
        
        // runs the data generation in the background, off the event dispatch thread:
        SwingWorker workerForConcurrentProcessing = new SwingWorker(){ 
            
            @Override
            protected Object doInBackground() throws Exception {
                
                try {
                    
                    // The form is read when the worker runs. Standard mode passes sf, the folder
                    // and the file count. Custom mode passes symbols, correlations, strategies,
                    // input rate, both check boxes, peak, duration times 60 (120 becomes 7200),
                    // the folder and the file count. The count is the spinner value when splitting
                    // is checked (3 gives 3), otherwise 1.
                    if( standardRdBtn.isSelected() )
                        datagen.generate( (Integer) sfSpinner.getValue(), outputField.getText(), 
                                spliFilesCheck.isSelected() ? ((Integer) filesSpinner.getValue()).intValue() : 1 );
                    else
                        datagen.generate( (Integer) symbolsSpinner.getValue(), (Integer) correlationsSpinner.getValue(), 
                                (Integer) strategiesSpinner.getValue(), (Integer) inputRateSpinner.getValue(), 
                                poissonCheck.isSelected(), variableInputRateCheck.isSelected(), (Double) peakSpinner.getValue(), 
                                (Integer) durationSpinner.getValue() * 60, outputField.getText(), 
                                spliFilesCheck.isSelected() ? ((Integer) filesSpinner.getValue()).intValue() : 1 );
                    
                } catch(final Exception e) {
                    // A failing generate restores the idle state on the event dispatch thread:
                    // Generate is enabled, Stop is disabled, and both timers are stopped. The
                    // exception text is then shown. Without this, the polling timer would keep
                    // running after the failure.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            busyIconTimer.stop();
                            generateBtn.setEnabled(true);
                            stopBtn.setEnabled(false);
                            statusMessageLabel.setText("Error.");
                            guiRefresher.stop();
                            // The dialog shows only the exception message; the exception object
                            // itself is not logged.
                            JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
                
                // The result is unused: done is not overridden, and completion is detected by the
                // polling timer.
                return null;
                
            }
            
        };
        
        // Queues doInBackground on a background thread and returns at once, so the event dispatch
        // thread stays responsive.
        workerForConcurrentProcessing.execute();
        
    }//GEN-LAST:event_generateBtnActionPerformed

    /**
     * Restores the idle buttons and stops both timers before asking the generator to stop. The
     * polling timer is stopped first, so no later tick can report completion for a stopped run.
     */
    private void stopBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stopBtnActionPerformed
        keepProcessing = false;
        stopBtn.setEnabled(false);
        generateBtn.setEnabled(true);
        busyIconTimer.stop();
        // guiRefresher stays null until the first Generate; the check guards that case.
        if( guiRefresher != null ) guiRefresher.stop();
        datagen.stop();
        // Overwrites any "Generating data..." text; the message timer is not restarted here, so it
        // remains until the next message.
        statusMessageLabel.setText("Stopped at user's request.");
    }//GEN-LAST:event_stopBtnActionPerformed

    private void browseBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseBtnActionPerformed
        // A null parent centres the dialog on the screen. Cancel, or approval with nothing
        // selected, leaves the output field unchanged.
        int action = fileChooser.showOpenDialog(null);
        if( action == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null ) {
            // The chosen folder's path, relative or absolute as the chooser returns it, becomes
            // the output location passed to generate.
            outputField.setText( fileChooser.getSelectedFile().getPath() );
        }
    }//GEN-LAST:event_browseBtnActionPerformed

    private void spliFilesCheckStateChanged(ChangeEvent evt) {//GEN-FIRST:event_spliFilesCheckStateChanged
        // Recomputed from the current selection on every change event, so rollover and press
        // events leave the state correct.
        filesSpinner.setEnabled(spliFilesCheck.isSelected());
    }//GEN-LAST:event_spliFilesCheckStateChanged

    private void variableInputRateCheckStateChanged(ChangeEvent evt) {//GEN-FIRST:event_variableInputRateCheckStateChanged
        // The peak value is editable only in custom mode, while the variable input rate is selected.
        peakSpinner.setEnabled( variableInputRateCheck.isSelected() && !standardRdBtn.isSelected() );
    }//GEN-LAST:event_variableInputRateCheckStateChanged

    /**
     * Acts only when the percentage differs from the bar's value, so the 500 ms polls print
     * nothing while progress stands still. Each change prints a line such as 42% to standard
     * output and updates the bar.
     */
    private void updateProgress(int progress) {
        if( progress != progressBar.getValue() ) {
            System.out.println(progress + "%");
            progressBar.setValue(progress);
            // Repaint and revalidate ask Swing to redraw the bar with the new value.
            progressBar.repaint();
            progressBar.revalidate();
        }
    }
    
    /**
     * Refills every custom field from the scale factor sf. It runs whenever sf changes and
     * whenever standardRdBtn is selected or deselected, in either mode, so edits made in custom
     * mode are overwritten by the derived values. The derived values are symbols, correlations,
     * strategies and input rate; it also forces both checkboxes on and the duration back to 120.
     */
    private void revalidateParams() {
        
        // The model holds Integer values of at least 1, so the factor below is at least 1.
        int sf = ((Integer) sfSpinner.getValue()).intValue();
        
        // (1+((sf-1)/10)) is a factor that steps once every ten values of sf: sf 1 to 10 gives 1,
        // and sf 11 to 20 gives 2. For example, sf = 11 gives 200 symbols.
        int symbols = (1+((sf-1)/10))*100;
        // Always a quarter of symbols, that is 25 times the factor: sf = 11 gives 50.
        int correlations = symbols/4;
        // Because correlations is 25 times the factor, the division cancels the factor and
        // strategies equals 25 * sf. For sf = 11: 11 * 50 / 2 = 275.
        int strategies = sf*correlations/(1+((sf-1)/10));
        
        symbolsSpinner.setValue( symbols );
        correlationsSpinner.setValue( correlations );
        strategiesSpinner.setValue( strategies );
        // The rate follows the same factor: sf 1 to 10 gives 5000, sf 11 to 20 gives 10000.
        inputRateSpinner.setValue( 5000*(1+((sf-1)/10)) );
        // These resets make both checkboxes selected again after every sf change. The
        // variable-rate listener then re-enables peakSpinner in custom mode.
        poissonCheck.setSelected(true);
        variableInputRateCheck.setSelected(true);
        durationSpinner.setValue(120);
        
    }
    
    /**
     * Toggles only the eight custom parameter controls; sf, the output folder and the split
     * controls stay editable in both modes.
     */
    private void setUIenabled(boolean enabled) {
        symbolsSpinner.setEnabled(enabled);
        correlationsSpinner.setEnabled(enabled);
        strategiesSpinner.setEnabled(enabled);
        inputRateSpinner.setEnabled(enabled);
        poissonCheck.setEnabled(enabled);
        variableInputRateCheck.setEnabled(enabled);
        // Enabled here whatever variableInputRateCheck shows; the check box listener narrows that
        // again on its next change.
        peakSpinner.setEnabled(enabled);
        durationSpinner.setEnabled(enabled);
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton browseBtn;
    /**
     * Holds standardRdBtn and customRdBtn so that at most one is selected.
     */
    private ButtonGroup confRadioGroup;
    private JLabel correlationsLbl;
    private JSpinner correlationsSpinner;
    private JRadioButton customRdBtn;
    private JLabel durationLbl;
    private JLabel durationLbl2;
    private JSpinner durationSpinner;
    private JSpinner filesSpinner;
    private JButton generateBtn;
    /**
     * A titled panel, not a label; it holds every parameter row.
     */
    private JPanel inputRateLbl;
    private JLabel inputRateLbl2;
    private JSpinner inputRateSpinner;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel mainPanel;
    private JTextField outputField;
    private JLabel outputLbl;
    private JLabel peakLbl;
    private JSpinner peakSpinner;
    private JCheckBox poissonCheck;
    private JProgressBar progressBar;
    private JLabel sfLbl;
    private JSpinner sfSpinner;
    private JCheckBox spliFilesCheck;
    private JRadioButton standardRdBtn;
    private JLabel statusAnimationLabel;
    private JLabel statusMessageLabel;
    private JPanel statusPanel;
    private JButton stopBtn;
    private JLabel strategiesLbl;
    private JSpinner strategiesSpinner;
    private JLabel symbolsLbl;
    private JSpinner symbolsSpinner;
    private JCheckBox variableInputRateCheck;
    // End of variables declaration//GEN-END:variables
    private final Timer messageTimer;
    /**
     * Drives the busy animation; it is started by Generate or by a started event and stopped by
     * completion, Stop, failure or a done event.
     */
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    /**
     * 15 animation frames filled from the resource map in the constructor; the array length sets
     * the modulo of the frame cycle.
     */
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Index of the frame on display; a started event resets it to 0 before the animation starts.
     */
    private int busyIconIndex = 0;
}
