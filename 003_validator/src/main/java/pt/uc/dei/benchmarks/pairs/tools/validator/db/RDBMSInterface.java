package pt.uc.dei.benchmarks.pairs.tools.validator.db;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pt.uc.dei.benchmarks.pairs.tools.validator.Indicator;
import pt.uc.dei.benchmarks.pairs.tools.validator.Order;
import pt.uc.dei.benchmarks.pairs.tools.validator.Summary;

/**
 * Keeps validator output and SUT output in matching pairs of HSQLDB tables and compares them with
 * SQL joins. The indicator rows are keyed by strategy and inputTickTS, and the order rows by
 * strategy, type and inputTickTS.
 */
public class RDBMSInterface {
	Connection connection;

	private static final String valIndicatorsTable = "val_Indicators";
	private static final String sutIndicatorsTable = "sut_Indicators";
	private static final String valOrdersTable = "val_Orders";
	private static final String sutOrdersTable = "sut_Orders";
	
	public static final int MAX_ROW_COUNT = 1000;
	/**
	 * Indicator values count as different only when the absolute difference exceeds this. For
	 * example, val ratio 0.5000000 and sut ratio 0.5000030 differ by 0.000003 and are counted. The
	 * value is written into the SQL text as a literal.
	 */
	public static final double ERROR_THRESHOLD = 0.0000001;

	public RDBMSInterface() throws SQLException, ClassNotFoundException{
		this("./valid/", "val_data", true);
	}

	/**
	 * With createNew false the existing tables and rows are reused, so they must already exist
	 * from an earlier run.
	 */
	public RDBMSInterface(boolean createNew) throws SQLException, ClassNotFoundException{
		this("./valid/", "val_data", createNew);
	}
	public RDBMSInterface(String dbFolder) throws SQLException, ClassNotFoundException {
		this(dbFolder, "val_data", true);
	}
	/**
	 * Open a connection to the HSQLDB file database
	 * @param dbFolder
	 * @param dbName
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public RDBMSInterface(String dbFolder, String dbName, boolean createNew) throws SQLException, ClassNotFoundException {
		// A null or empty folder falls back to the same default folder the shorter constructors
		// use.
		if(dbFolder == null || dbFolder.isEmpty())
			dbFolder = "./valid/";

		// Loading the driver class registers it with DriverManager. This throws
		// ClassNotFoundException when HSQLDB is not on the classpath.
		Class.forName("org.hsqldb.jdbcDriver");
		// For example, "./valid/" and "val_data" give "jdbc:hsqldb:file:./valid//val_data" on a
		// system whose separator is "/".
		final String url = "jdbc:hsqldb:file:"+dbFolder+File.separator+dbName;
		connection = DriverManager.getConnection(url,"sa","");//with empty pw
		
		// Creating anew drops both sources' tables, so all earlier validator and SUT rows are
		// lost.
		if(createNew)
			createDB();
	}

	/**
	 * Creates the DB tables and indexes
	 * If the tables already exist, they are dropped and then created from scratch
	 * @throws SQLException
	 */
	private void createDB() throws SQLException{
		// Drops run before the creates, so a database left by an earlier run does not make CREATE
		// TABLE fail.
		connection.prepareStatement("DROP TABLE "+valIndicatorsTable+" IF EXISTS;").execute();
		connection.prepareStatement("DROP TABLE "+sutIndicatorsTable+" IF EXISTS;").execute();
		connection.prepareStatement("DROP TABLE "+valOrdersTable+" IF EXISTS;").execute();
		connection.prepareStatement("DROP TABLE "+sutOrdersTable+" IF EXISTS;").execute();
		
		// Column order matters. save() inserts by position, and the readers fetch columns by index
		// 1 to 6. DECIMAL(12, 7) keeps 7 fractional digits and at most 5 before the point.
		String indicatorsSchema = "(strategy VARCHAR(50), ratio DECIMAL(12, 7), avgRatio DECIMAL(12, 7), upperBand DECIMAL(12, 7), lowerBand DECIMAL(12, 7), "
				+ "inputTickTS BIGINT);";
		connection.prepareStatement("CREATE TABLE "+valIndicatorsTable+indicatorsSchema).execute();
		connection.prepareStatement("CREATE TABLE "+sutIndicatorsTable+indicatorsSchema).execute();
		// These indexes cover the join keys used by the missing, extra and wrong queries.
		connection.prepareStatement("CREATE INDEX valIndicatorsIndex ON "+valIndicatorsTable+"(strategy, inputTickTS)").execute();
		connection.prepareStatement("CREATE INDEX sutIndicatorsIndex ON "+sutIndicatorsTable+"(strategy, inputTickTS)").execute();

		// Orders match on type as well as strategy and tick, so one tick can hold one order per
		// type.
		String ordersSchema = "(strategy VARCHAR(50), type VARCHAR(4), symbol CHAR(6), "
				+ "price INTEGER, size INTEGER, "
				+ "inputTickTS BIGINT);";
		connection.prepareStatement("CREATE TABLE "+valOrdersTable+ordersSchema).execute();
		connection.prepareStatement("CREATE TABLE "+sutOrdersTable+ordersSchema).execute();
		connection.prepareStatement("CREATE INDEX valOrdersIndex ON "+valOrdersTable+"(strategy, type, inputTickTS)").execute();
		connection.prepareStatement("CREATE INDEX sutOrdersIndex ON "+sutOrdersTable+"(strategy, type, inputTickTS)").execute();
	}
	
	/**
	 * Remove all the SUT data, i.e, all rows from the "sut_" tables
	 * @throws SQLException
	 */
	public void clearSUTData() throws SQLException {
		// Only SUT rows are removed, so a new SUT run can be checked against validator data that
		// is already stored.
		connection.prepareStatement("TRUNCATE TABLE "+sutIndicatorsTable+";").execute();
		connection.prepareStatement("TRUNCATE TABLE "+sutOrdersTable+";").execute();
	}
	/**
	 * Add an indicator result for a specific strategy 
	 * @param kpi
	 * @param src
	 * @throws SQLException 
	 */
	public void save(Indicator kpi, Source src) throws SQLException {
		String tableName = null;
		// A null src throws NullPointerException from this switch. The same holds for every method
		// that switches on src.
		switch(src) {
		case VALIDATOR:
			tableName = valIndicatorsTable;
			break;
		case SUT:
			tableName = sutIndicatorsTable;
			break;
		}
		// The parameter order must follow the schema column order defined in createDB().
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO "+tableName+" VALUES (?, ?, ?, ?, ?, ?);")) {
			ps.setString(1, String.valueOf(kpi.strategy));
			ps.setDouble(2, kpi.ratio);
			ps.setDouble(3, kpi.avgRatio);
			ps.setDouble(4, kpi.upperBand);
			ps.setDouble(5, kpi.lowerBand);
			ps.setLong(6, kpi.inputTickTS);
			ps.execute();
		}
	}

	/**
	 * Add a new Order to the database
	 * @param o
	 * @param src
	 * @throws SQLException 
	 */
	public void save(Order o, Source src) throws SQLException {
		String tableName = null;
		switch(src) {
		case VALIDATOR:
			tableName = valOrdersTable;
			break;
		case SUT:
			tableName = sutOrdersTable;
			break;
		}
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO "+tableName+" VALUES (?, ?, ?, ?, ?, ?);")) {
			ps.setString(1, String.valueOf(o.strategy));
			ps.setString(2, String.valueOf(o.type));
			ps.setString(3, String.valueOf(o.symbol));
			ps.setInt(4, o.price);
			ps.setInt(5, o.size);
			ps.setLong(6, o.inputTickTS);
			ps.execute();
		}
	}
	
	/**
	 * Return a summary with the counts of ...
	 * Indicators/orders stored by VAL and by SUT
	 * Missing indicators/orders 
	 * Wrong (value that are different) indicators/orders
	 * Extra indicators/orders (there in SUT but not in VAL)
	 * @throws SQLException 
	 */
	public Summary getSummary() throws SQLException {
		// Each figure comes from its own query. Rows saved between these calls can make the
		// figures disagree with one another.
		long valIndicators = getIndicatorsCount(Source.VALIDATOR);
		long sutIndicators = getIndicatorsCount(Source.SUT);
		
		long missingIndicators = getMissingIndicatorsCount();
		long extraIndicators = getExtraIndicatorsCount();
		long wrongIndicators = getWrongIndicatorsCount();
		
		long valOrders = getOrdersCount(Source.VALIDATOR);
		long sutOrders = getOrdersCount(Source.SUT);
		
		long missingOrders = getMissingOrdersCount();
		long extraOrders = getExtraOrdersCount();
		long wrongOrders = getWrongOrdersCount();
		
		return new Summary(valIndicators, sutIndicators, missingIndicators, extraIndicators, wrongIndicators,
				valOrders, sutOrders, missingOrders, extraOrders, wrongOrders);
	}
	
	/**
	 * Return the number of indicators in the database from a given source (VALIDATOR or SUT)
	 * @param src
	 * @return
	 * @throws SQLException
	 */
	public long getIndicatorsCount(Source src) throws SQLException {
		String tableName = null;
		switch(src) {
		case VALIDATOR:
			tableName = valIndicatorsTable;
			break;
		case SUT:
			tableName = sutIndicatorsTable;
			break;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM "+tableName+";")) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return the number of orders in the database from a given source (VALIDATOR or SUT)
	 * @param src
	 * @return
	 * @throws SQLException
	 */
	public long getOrdersCount(Source src) throws SQLException {
		String tableName = null;
		switch(src) {
		case VALIDATOR:
			tableName = valOrdersTable;
			break;
		case SUT:
			tableName = sutOrdersTable;
			break;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM "+tableName+";")) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	/**
	 * Return the first 1000 indicators in the database from a given source (VALIDATOR or SUT)
	 * @param src
	 * @return
	 * @throws SQLException
	 */
	public List<Indicator> getIndicators(Source src) throws SQLException {
		ArrayList<Indicator> ret = new ArrayList<>();
		String tableName = null;
		switch(src) {
		case VALIDATOR:
			tableName = valIndicatorsTable;
			break;
		case SUT:
			tableName = sutIndicatorsTable;
			break;
		}
		// No ORDER BY is given, so which 1000 rows come back is not defined.
		try (PreparedStatement ps = connection.prepareStatement("SELECT TOP 1000 * FROM "+tableName+";")) {
			ResultSet rs = ps.executeQuery();

			while(rs.next())
				ret.add(new Indicator(rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getLong(6)));
		}

		return ret;
	}
	/**
	 * Return the first 1000 orders in the database from a given source (VALIDATOR or SUT)
	 * @param src
	 * @return
	 * @throws SQLException
	 */
	public List<Order> getOrders(Source src) throws SQLException {
		ArrayList<Order> ret = new ArrayList<>();
		String tableName = null;
		switch(src) {
		case VALIDATOR:
			tableName = valOrdersTable;
			break;
		case SUT:
			tableName = sutOrdersTable;
			break;
		}
		try (PreparedStatement ps = connection.prepareStatement("SELECT TOP 1000 * FROM "+tableName+";")) {
			ResultSet rs = ps.executeQuery();

			while(rs.next())
				ret.add(new Order(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5), rs.getLong(6)));
		}

		return ret;
	}

	/**
	 * Return the number of indicators that are present in VALIDATION's database but absent on SUT's data
	 * @return
	 * @throws SQLException
	 */
	public long getMissingIndicatorsCount() throws SQLException {
		// A validator row counts as missing only when no SUT row shares its key. Differing values
		// are counted by the wrong queries instead. This join must stay in step with
		// getMissingIndicators so the count and the list agree.
		String sql = "SELECT COUNT(*) FROM "+valIndicatorsTable+" AS val LEFT JOIN "+sutIndicatorsTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE sut.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return the number of orders that are present in VALIDATOR database but absent on SUT's data
	 * @return
	 * @throws SQLException
	 */
	public long getMissingOrdersCount() throws SQLException {
		String sql = "SELECT COUNT(*) FROM "+valOrdersTable+" AS val LEFT JOIN "+sutOrdersTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.type = sut.type AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE sut.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return a list of the first 1000 indicators that are present in VALIDATOR's database but are absent on SUT's data
	 * @return
	 * @throws SQLException
	 */
	public List<Indicator> getMissingIndicators() throws SQLException {
		ArrayList<Indicator> ret = new ArrayList<>();
		String sql = "SELECT TOP 1000 val.* FROM "+valIndicatorsTable+" AS val LEFT JOIN "+sutIndicatorsTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE sut.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				ret.add(new Indicator(rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getLong(6)));
		}
		return ret;
	}
	
	/**
	 * Return a list of the first 1000 orders that are present in VALIDATOR's database but are absent on SUT's data
	 * @return
	 * @throws SQLException
	 */
	public List<Order> getMissingOrders() throws SQLException {
		ArrayList<Order> ret = new ArrayList<Order>();
		
		String sql = "SELECT TOP 1000 val.* FROM "+valOrdersTable+" AS val LEFT JOIN "+sutOrdersTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.type = sut.type AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE sut.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				ret.add(new Order(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5), rs.getLong(6)));
		}
		
		return ret;
	}
	
	/**
	 * Return the number of indicators that are present in SUT's but absent in VALIDATION's database
	 * @return
	 * @throws SQLException
	 */
	public long getExtraIndicatorsCount() throws SQLException {
		// This mirrors the missing query with the sides swapped: SUT rows with no validator row on
		// the same key.
		String sql = "SELECT COUNT(*) FROM "+sutIndicatorsTable+" AS sut LEFT JOIN "+valIndicatorsTable+" AS val "
				+ "ON sut.strategy = val.strategy AND sut.inputTickTS = val.inputTickTS "
				+ "WHERE val.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return the number of orders that are present in SUT's but absent in VALIDATION's database
	 * @return
	 * @throws SQLException
	 */
	public long getExtraOrdersCount() throws SQLException {
		String sql = "SELECT COUNT(*) FROM "+sutOrdersTable+" AS sut LEFT JOIN "+valOrdersTable+" AS val "
				+ "ON sut.strategy = val.strategy AND sut.type = val.type AND sut.inputTickTS = val.inputTickTS "
				+ "WHERE val.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return a list of the first 1000 indicators that are present in SUT's but absent in VALIDATION's database
	 * @return
	 * @throws SQLException
	 */
	public List<Indicator> getExtraIndicators() throws SQLException {
		ArrayList<Indicator> ret = new ArrayList<>();
		String sql = "SELECT TOP 1000 sut.* FROM "+sutIndicatorsTable+" AS sut LEFT JOIN "+valIndicatorsTable+" AS val "
				+ "ON sut.strategy = val.strategy AND sut.inputTickTS = val.inputTickTS "
				+ "WHERE val.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				ret.add(new Indicator(rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getLong(6)));
		}
		return ret;
	}
	
	/**
	 * Return a list of the first 1000 orders that are present in SUT's but absent in VALIDATION's database
	 * @return
	 * @throws SQLException
	 */
	public List<Order> getExtraOrders() throws SQLException {
		ArrayList<Order> ret = new ArrayList<Order>();
		
		String sql = "SELECT TOP 1000 sut.* FROM "+sutOrdersTable+" AS sut LEFT JOIN "+valOrdersTable+" AS val "
				+ "ON sut.strategy = val.strategy AND sut.type = val.type AND sut.inputTickTS = val.inputTickTS "
				+ "WHERE val.inputTickTS IS NULL;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			while(rs.next())
				ret.add(new Order(rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4), rs.getInt(5), rs.getLong(6)));
		}
		
		return ret;
	}
	
	/**
	 * Return the number of indicators that are present in VALIDATION's and SUT's database but with different values
	 * The search is based on the "strategy" and "inputTickTS" column values
	 * The different value fields checked are the four indicator kpi (ratio, avgRatio, upperBand and lowerBand)
	 * @return
	 * @throws SQLException
	 */
	public long getWrongIndicatorsCount() throws SQLException {
		// The inner join gives one row per matching pair. Two val rows and three sut rows on the
		// same key can therefore be counted up to 6 times.
		String sql = "SELECT COUNT(*) FROM "+valIndicatorsTable+" AS val JOIN "+sutIndicatorsTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE abs(sut.ratio - val.ratio) > "+ERROR_THRESHOLD+" "
				+ "OR abs(sut.avgRatio - val.avgRatio) > "+ERROR_THRESHOLD+" "
				+ "OR abs(sut.upperBand - val.upperBand) > "+ERROR_THRESHOLD+" "
				+ "OR abs(sut.lowerBand - val.lowerBand) > "+ERROR_THRESHOLD+";";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return the number of orders that are present in VALIDATION's and SUT's database but with different values
	 * The search is based on the "strategy", "order type" and "inputTickTS" column values
	 * The different value fields checked are the three order parameters (symbol, price and size)
	 * @return
	 * @throws SQLException
	 */
	public long getWrongOrdersCount() throws SQLException {
		// The columns are compared with <>, so a NULL in a compared column makes the test unknown
		// and the pair is not counted.
		String sql = "SELECT COUNT(*) FROM "+valOrdersTable+" AS val JOIN "+sutOrdersTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.type = sut.type AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE sut.symbol <> val.symbol "
				+ "OR sut.price <> val.price "
				+ "OR sut.size <> val.size;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getLong(1);
		}
	}
	
	/**
	 * Return a list with the first 1000 indicators that are present in VALIDATION's and SUT's database but with different values
	 * The search is based on the "strategy" and "inputTickTS" column values
	 * The different value fields checked are the four indicator kpi (ratio, avgRatio, upperBand and lowerBand)
	 * @return
	 * @throws SQLException
	 */
	public List<Object[]> getWrongIndicators() throws SQLException {
		// Each element has the layout {strategy, inputTickTS, ratio error, avgRatio error,
		// upperBand error, lowerBand error}. Errors are sut minus val: sut 1.25 against val 1.2
		// gives 0.05.
		ArrayList<Object[]> ret = new ArrayList<>();
		
		String sql = "SELECT TOP 1000 sut.strategy, sut.inputTickTS, "
				+ "sut.ratio - val.ratio as error_ratio, "
				+ "sut.avgRatio - val.avgRatio as error_avgRatio, "
				+ "sut.upperBand - val.upperBand as error_upperBand, "
				+ "sut.lowerBand - val.lowerBand as error_lowerBand "
				+ "FROM "+valIndicatorsTable+" AS val JOIN "+sutIndicatorsTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE abs(sut.ratio - val.ratio) > "+ERROR_THRESHOLD+" "
				+ "OR abs(sut.avgRatio - val.avgRatio) > "+ERROR_THRESHOLD+" "
				+ "OR abs(sut.upperBand - val.upperBand) > "+ERROR_THRESHOLD+" "
				+ "OR abs(sut.lowerBand - val.lowerBand) > "+ERROR_THRESHOLD+";";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				ret.add(new Object[] {rs.getString(1), rs.getLong(2), rs.getDouble(3), rs.getDouble(4), rs.getDouble(5), rs.getDouble(6)});
			}
		}
		return ret;
	}
	
	/**
	 * Return a list with the first 1000 orders that are present in VALIDATION's and SUT's database but with different values
	 * The search is based on the "strategy", "order type" and "inputTickTS" column values
	 * The different value fields checked are the three order parameters (symbol, price and size)
	 * @return
	 * @throws SQLException
	 */
	public List<Object[]> getWrongOrders() throws SQLException {
		ArrayList<Object[]> ret = new ArrayList<>();
		
		// Each element has the layout {strategy, type, inputTickTS, val symbol, sut symbol, val
		// price, sut price, val size, sut size}.
		String sql = "SELECT TOP 1000 sut.strategy, sut.type, sut.inputTickTS, "
				+ "val.symbol as val_symbol, "
				+ "sut.symbol as sut_symbol, "
				+ "val.price as val_price, "
				+ "sut.price as sut_price, "
				+ "val.size as val_size, "
				+ "sut.size as sut_size "
				+ "FROM "+valOrdersTable+" AS val JOIN "+sutOrdersTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.type = sut.type AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE sut.symbol <> val.symbol "
				+ "OR sut.price <> val.price "
				+ "OR sut.size <> val.size;";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ResultSet rs = ps.executeQuery();

			while(rs.next())
				ret.add(new Object[] {
						rs.getString(1), rs.getString(2), rs.getLong(3), 
						rs.getString(4), rs.getString(5),
						rs.getInt(6), rs.getInt(7),
						rs.getInt(8), rs.getInt(9)});
		}

		return ret;
	}
	/**
	 * Export all (no limit) the indicators stored in the database (from a given source: VALIDATOR or SUT) to a CSV file in the given output folder
	 * The resulting file will have the same name as the table
	 * @param src
	 * @param outputFolder
	 * @throws IOException
	 * @throws SQLException
	 */
	public void exportIndicators(Source src, String outputFolder) throws IOException, SQLException {
		String tableName = null;
		switch(src) {
		case VALIDATOR:
			tableName = valIndicatorsTable;
			break;
		case SUT:
			tableName = sutIndicatorsTable;
			break;
		}
		// The file is named after the table, for example outputFolder/sut_Indicators.csv. An
		// existing file is overwritten.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFolder+File.separator+tableName+".csv"));
				PreparedStatement ps = connection.prepareStatement("SELECT * FROM "+tableName+";")) {
			ResultSet rs = ps.executeQuery();

			long count = 0L;

			// Rows are written without a header or quoting, so a strategy that contains a comma shifts
			// the later columns. Doubles use Java's string form, which is why 0.0000001 appears as
			// 1.0E-7.
			while(rs.next()) {
				writer.write(rs.getString(1)+","+rs.getDouble(2)+","+rs.getDouble(3)+","+
						rs.getDouble(4)+","+rs.getDouble(5)+","+rs.getLong(6));
				writer.newLine();

				count++;
				// Because count is reset to 0, this fires after every 1000 written rows.
				if(count % 1000 == 0) {//flush file every 1000 records
					writer.flush();
					count=0;
				}
			}

			// This writes the final partial batch of fewer than 1000 rows.
			writer.flush();
		}
	}

	/**
	 * Close database connection (commit all transactions and close the HSQLDB file handler)
	 * @throws SQLException
	 */
	public void close() throws SQLException{
		// SHUTDOWN makes HSQLDB write its files and release the database. close() comes after it.
		connection.createStatement().execute("SHUTDOWN;");
		connection.close();
	}
	
	/**
	 * Print a sample wrong-indicators query
	 * @param args
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public static void main(String[] args) throws SQLException, ClassNotFoundException {
		// This only prints the SQL text and opens no connection. Its 0.00001 tolerance is written
		// inline rather than taken from ERROR_THRESHOLD.
		String sql = "SELECT TOP 1000 sut.strategy, sut.inputTickTS, "
				+ "sut.ratio - val.ratio as error_ratio, "
				+ "sut.avgRatio - val.avgRatio as error_avgRatio, "
				+ "sut.upperBand - val.upperBand as error_upperBand, "
				+ "sut.lowerBand - val.lowerBand as error_lowerBand "
				+ "FROM "+valIndicatorsTable+" AS val JOIN "+sutIndicatorsTable+" AS sut "
				+ "ON val.strategy = sut.strategy AND val.inputTickTS = sut.inputTickTS "
				+ "WHERE abs(sut.ratio - val.ratio) > 0.00001 "
				+ "OR abs(sut.avgRatio - val.avgRatio) > 0.00001 "
				+ "OR abs(sut.upperBand - val.upperBand) > 0.00001 "
				+ "OR abs(sut.lowerBand - val.lowerBand) > 0.00001;";
		System.out.println(sql);
	}
}
