package pt.uc.dei.benchmarks.pairs.tools.validator.ui;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import pt.uc.dei.benchmarks.pairs.tools.validator.Indicator;
import pt.uc.dei.benchmarks.pairs.tools.validator.Order;

/**
 * Class for default result visualization in GUI.
 * 
 */
public class SQLDetailForm extends javax.swing.JFrame {

	private static final long serialVersionUID = 8331826615158744074L;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTable jTable1;

	/**
	 * Creates a new simple display
	 * 
	 * @param title result table title
	 * @param columns column names for table header
	 * @param types column types
	 * @param data data to display. Elements can be of the following types: {@link Order}, {@link Indicator}, array of Objects
	 */
	public SQLDetailForm(String title, String[] columns, final Class[] types, List<? extends Object> data) {
		this(title, columns, types, data, null);
	}
	
	/**
	 * Creates a new simple display
	 * 
	 * @param title result table title
	 * @param columns column names for table header
	 * @param types column types
	 * @param data data to display. Elements can be of the following types: {@link Order}, {@link Indicator}, array of Objects
	 * @param cellRenderer Optional renderer for table cells
	 */
	public SQLDetailForm(String title, String[] columns, final Class[] types, List<? extends Object> data, TableCellRenderer cellRenderer) {
	    super(title);
		initComponents();
		
		if(cellRenderer != null) {
			// Renderer lookup goes by getColumnClass, so only columns typed Double, Integer or
			// String use this renderer; other column types keep JTable's defaults.
			jTable1.setDefaultRenderer(Double.class, cellRenderer);
			jTable1.setDefaultRenderer(Integer.class, cellRenderer);
			jTable1.setDefaultRenderer(String.class, cellRenderer);
		}
		
        DefaultTableModel model = new javax.swing.table.DefaultTableModel(new Object[][]{}, columns) {
			@Override
			public Class getColumnClass(int columnIndex) {
				// types must have at least one entry per column, or this throws
				// ArrayIndexOutOfBoundsException. The class also picks the renderer and the sort
				// comparator.
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return false;
			}	
        };
        jTable1.setModel(model);

        // Null elements and elements of any other type are skipped. DefaultTableModel pads short
        // rows with nulls and cuts long ones to the column count.
        for (Object d : data)
                if(d instanceof Indicator)
                	model.addRow(((Indicator)d).toObjectArray());
                else if(d instanceof Order)
                	model.addRow(((Order)d).toObjectArray());
                else if(d!=null && d.getClass().isArray())
                	model.addRow((Object[]) d);
        setSize(600, 450);
		// This replaces EXIT_ON_CLOSE from initComponents, so closing a detail window doesn't end
		// the application.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
		setVisible(true);
	}


	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		jTable1 = new javax.swing.JTable();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		// With auto row sorting on, JTable builds a new sorter when the model is replaced in the
		// constructor.
		jTable1.setAutoCreateRowSorter(true);
		jTable1.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] { }, new String[] {}));
		jTable1.setName("jTable1"); // NOI18N
		jScrollPane1.setViewportView(jTable1);

		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

		pack();
	}
}
