package net.lanrelor.restaurant.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.database.StructureTables.OrderTable;
import net.lanrelor.restaurant.database.StructureTables.SlotTable;

import org.json.simple.JSONObject;

/**
 * @desc This class gives the access to the local SQLite database of the orders and of the slot states
 */
public class DbHelper {
	private static DbHelper instance = null;
	private Connection connection;

	private DbHelper() {
		try {
			connection = DriverManager.getConnection("jdbc:sqlite:" + FileUtils.combinePath(DataManager.getInstance().getDataDir(), "restaurant.db"));
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		onCreate();
	}

	public static synchronized DbHelper getInstance() {
		if (instance == null)
			instance = new DbHelper();
		return instance;
	}

	private void onCreate() {
		execSQL("CREATE TABLE IF NOT EXISTS " + OrderTable.TABLE_NAME + " ("
				+ OrderTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ OrderTable.COLUMN_NAME_ID_ORDER + " TEXT,"
				+ OrderTable.COLUMN_NAME_ID_USER + " TEXT,"
				+ OrderTable.COLUMN_NAME_DATE + " TEXT,"
				+ OrderTable.COLUMN_NAME_NOTE + " TEXT,"
				+ OrderTable.COLUMN_NAME_NAME_DISH + " TEXT,"
				+ OrderTable.COLUMN_NAME_ID_TYPE_DISH + " INTEGER,"
				+ OrderTable.COLUMN_NAME_ID_DISH + " INTEGER,"
				+ OrderTable.COLUMN_NAME_ID_SLOT + " INTEGER,"
				+ OrderTable.COLUMN_NAME_QUANTITY + " INTEGER,"
				+ OrderTable.COLUMN_NAME_STATUS + " INTEGER,"
				+ OrderTable.COLUMN_NAME_PRICE + " REAL)", true);
		execSQL("CREATE TABLE IF NOT EXISTS " + SlotTable.TABLE_NAME + " ("
				+ SlotTable._ID + " INTEGER PRIMARY KEY,"
				+ SlotTable.COLUMN_NAME_STATE + " INTEGER)", true);
	}

	/**
	 * @desc Function to drop the tables and create them again, empty
	 */
	public synchronized void onUpgrade(int oldVersion, int newVersion) {
		execSQL("DROP TABLE IF EXISTS " + OrderTable.TABLE_NAME, true);
		execSQL("DROP TABLE IF EXISTS " + SlotTable.TABLE_NAME, true);
		onCreate();
	}

	/**
	 * @desc Function to execute a statement
	 * @param report - if a failure is printed
	 */
	public synchronized void execSQL(String sql, boolean report) {
		try (Statement st = connection.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			if (report)
				e.printStackTrace();
		}
	}

	/**
	 * @desc Function to execute a query
	 * @return one JSONObject a row, keyed by column name, with the values as SQLite stores them
	 */
	@SuppressWarnings("unchecked")
	public synchronized ArrayList<JSONObject> execResultSQL(String sql) {
		ArrayList<JSONObject> rows = new ArrayList<JSONObject>();

		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++)
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				rows.add(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rows;
	}
}
