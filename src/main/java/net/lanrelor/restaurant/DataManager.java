package net.lanrelor.restaurant;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.lanrelor.pmlib.AppManager;
import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.utils.PmUtils;
import net.lanrelor.restaurant.controller.order.OrderController;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.controller.table.TableController;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.database.StructureTables;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * @desc This class provides all the access to the data and settings manipulation
 */
public class DataManager extends AppManager
{
	//// Properties
	private static DataManager instance = null;
	/**
	 * There is only one instance, built lazily on the first getInstance call. Its preferences node
	 * is named after DataManager.
	 */
	private String username;
	private String password;
	private String dataDir;
	private String imageDir;
	private HashMap<String, JSONObject> tableData = new HashMap<>();
	private HashMap<String, JSONObject> dishTypeData = new HashMap<>();
	private HashMap<String, JSONObject> dishData = new HashMap<>();
	private HashMap<String, String> settingData = new HashMap<>();
	
	////////////////////
	// Constructor	  //
	////////////////////
	
	/**
	 * @desc This is the default constructor of the class
	 */
	private DataManager()
	{
		username = "";
		password = "";
		
		// mkdir creates only one level, so dataDir must be created before imageDir.
		dataDir = FileUtils.combinePath(System.getProperty("user.home"), ".restaurant");
		imageDir = FileUtils.combinePath(dataDir, "images");

		//Creating the directory
		File theDir = new File(dataDir);

		// if the directory does not exist, create it
		if (!theDir.exists()) 
			theDir.mkdir();
		
		File theDir2 = new File(imageDir);

		// if the directory does not exist, create it
		if (!theDir2.exists()) 
			theDir2.mkdir();
	}
	
	////////////////////
	// Public Methods //
	////////////////////

	/**
	 * @desc Function that returns the only instance of the DataManager class
	 * @return The DataManager instance
	 */
	public static DataManager getInstance()
	{
		if (instance == null)
			instance = new DataManager();

		return instance;
	}
	
	/* GETTERS AND SETTERS*/
	/**
	 * @return The administrator username
	 */
	public String getUsername() 
	{
		return username;
	}
	/**
	 * @param username The administrator username
	 */
	public void setUsername(String username) 
	{
		this.username = username;
	}
	/**
	 * @return The administrator password
	 */
	public String getPassword() 
	{
		return password;
	}
	/**
	 * @param password The administrator password
	 */
	public void setPassword(String password) 
	{
		this.password = password;
	}
	/**
	 * @return The table data
	 */
	public HashMap<String, JSONObject> getTableData()
	{
		return tableData;
	}
	/**
	 * @param tableData The table data to set
	 */
	public void setTableData(HashMap<String, JSONObject> tableData)
	{
		// This replaces the map reference, so code holding the earlier map keeps the old content.
		// The JSONArray overload instead clears and refills the same map.
		this.tableData = tableData;
	}
	/**
	 * @param tables The table data to set
	 */
	public void setTableData(JSONArray tables)
	{
		tableData.clear();
		
		for (int i = 0; i < tables.size(); i++)
		{
			JSONObject t = (JSONObject) tables.get(i);
			
			// Entries are keyed by the string form of "id", for example 5 becomes "5". A duplicate
			// id keeps the last entry.
			tableData.put(t.get("id").toString(), t);
		}
	}
	
	/**
	 * @return The dish type data
	 */
	public HashMap<String, JSONObject> getDishTypeData()
	{
		return dishTypeData;
	}
	/**
	 * @param dishTypeData The dish type data
	 */
	public void setDishTypeData(HashMap<String, JSONObject> dishTypeData)
	{
		this.dishTypeData = dishTypeData;
	}
	/**
	 * @param dishTypes The dish type data
	 */
	public void setDishTypeData(JSONArray dishTypes)
	{
		dishTypeData.clear();
		
		for (int i = 0; i < dishTypes.size(); i++)
		{
			JSONObject t = (JSONObject) dishTypes.get(i);
			
			dishTypeData.put(t.get("id").toString(), t);
		}
	}
	
	/**
	 * @return The dish data
	 */
	public HashMap<String, JSONObject> getDishData()
	{
		return dishData;
	}
	/**
	 * @param dishData	The dish data to set
	 */
	public void setDishData(HashMap<String, JSONObject> dishData)
	{
		this.dishData = dishData;
	}
	/**
	 * @param dishes	The dish data to set
	 */
	public void setDishData(JSONArray dishes)
	{
		dishData.clear();
		
		for (int i = 0; i < dishes.size(); i++)
		{
			JSONObject t = (JSONObject) dishes.get(i);
			
			dishData.put(t.get("id").toString(), t);
		}
	}
	
	/**
	 * @return The settings of the application
	 */
	public HashMap<String, String> getSettingData()
	{
		return settingData;
	}
	/**
	 * @param settingData The settings of the application
	 */
	public void setSettingData(HashMap<String, String> settingData)
	{
		this.settingData = settingData;
	}
	/**
	 * @param settings The settings of the application
	 */
	public void setSettingData(JSONArray settings)
	{
		settingData.clear();
		
		for (int i = 0; i < settings.size(); i++)
		{
			JSONObject t = (JSONObject) settings.get(i);
			
			// Every entry needs both "key" and "value", or toString throws NullPointerException.
			settingData.put(t.get("key").toString(), t.get("value").toString());
		}
	}

	/**
	 * @return the dataDir
	 */
	public String getDataDir() {
		return dataDir;
	}

	/**
	 * @return the imageDir
	 */
	public String getImageDir() {
		return imageDir;
	}

	/**
	 * @desc Function to delete the image cache
	 */
	public void deleteImageDir() {
		File theDir2 = new File(imageDir);

		try {
			FileUtils.deleteRecursive(theDir2);
			// The directory is recreated so imageDir still exists afterwards. If deleteRecursive
			// throws, mkdir is skipped.
			theDir2.mkdir();
		} catch (FileNotFoundException e) { }
	}
	
	/**
	 * @desc Function to create the slot record if not exists in the database,
	 * remove stale slot records and load the stored slot states
	 */
	public void initSlotState()
	{
		DbHelper db = DbHelper.getInstance();
		DataManager dm = DataManager.getInstance();

		// This is a live view of tableData's keys and is read below.
		Set<String> keys = dm.getTableData().keySet();
		List<JSONObject> values = new ArrayList<JSONObject>(dm.getTableData().values());

		for (JSONObject t: values)
		{
			// Inserts run before the SELECT, so every current table has a Slot row to read back.
			db.execSQL("INSERT INTO 'Slot' (ID,state) VALUES (" + t.get("id").toString() + ", 0)", false);
		}

		ArrayList<JSONObject> states = db.execResultSQL("SELECT * FROM 'Slot'");
		for (JSONObject state: states)
		{
			// IDs are compared as strings, so the Slot ID and the table "id" must print the same
			// way.
			if (!keys.contains(state.get("ID").toString()))
				db.execSQL("DELETE FROM 'Slot' WHERE ID=" + state.get("ID").toString(), true);
			else
				dm.getTableData().get(state.get("ID").toString()).put("state", state.get("state"));
		}
	}
	
	/**
	 * @desc Function to close an on going order
	 * @param tableID the ID of the table
	 */
	public void closeOrder(final String tableID) 
	{
		DbHelper db = DbHelper.getInstance();

		// One UUID is generated per call, so every row closed by this statement shares the same
		// order id. Only rows with status 1 change; they move to status 2.
		String str_order = "UPDATE 'Order' SET " + 
				StructureTables.OrderTable.COLUMN_NAME_ID_ORDER + "='" + String.valueOf(PmUtils.generateUUID()) + "'," +
				StructureTables.OrderTable.COLUMN_NAME_STATUS + "=2," +
				StructureTables.OrderTable.COLUMN_NAME_DATE + "=datetime('now')" + 
				" WHERE " + StructureTables.OrderTable.COLUMN_NAME_ID_SLOT + "=" + tableID + 
				" AND " + StructureTables.OrderTable.COLUMN_NAME_STATUS + "=1";

		db.execSQL(str_order, true);

		// tableID must be a key of tableData, or get returns null. The in-memory state and the
		// Slot row are both set to 0 so they stay matching.
		getTableData().get(tableID).put("state", 0);
		db.execSQL("UPDATE 'Slot' SET state=0 WHERE ID=" + tableID, true);

		// The selection is cleared before the refresh, so the views no longer show the closed
		// table.
		if (TableCell.getSelectedCell() != null && TableCell.getSelectedCell().getData().get("id").toString().equals(tableID))
			TableCell.setSelectedCell(null);

		TableController.getInstance().refresh();
		OrderController.getInstance().refresh();
	}
	
	/**
	 * @desc Function to delete an on going order
	 * @param tableID the ID of the table
	 */
	public void deleteOrder(final String tableID) 
	{
		DbHelper db = DbHelper.getInstance();
		
		// Open rows are removed here instead of moved to status 2. The rest mirrors closeOrder.
		String str_order = "DELETE FROM 'Order' WHERE " + 
				StructureTables.OrderTable.COLUMN_NAME_ID_SLOT + "=" + tableID + 
				" AND " + StructureTables.OrderTable.COLUMN_NAME_STATUS + "=1";

		db.execSQL(str_order, true);

		getTableData().get(tableID).put("state", 0);
		db.execSQL("UPDATE 'Slot' SET state=0 WHERE ID=" + tableID, true);

		if (TableCell.getSelectedCell() != null && TableCell.getSelectedCell().getData().get("id").toString().equals(tableID))
			TableCell.setSelectedCell(null);

		TableController.getInstance().refresh();
		OrderController.getInstance().refresh();
	}
}
