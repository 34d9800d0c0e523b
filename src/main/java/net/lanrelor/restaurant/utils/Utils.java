/*
 * Reads the restaurant's JSON data into the DataManager, taking each file's array from its
 * "result" key. loadAllJSONData loads tables, dish types, dishes and settings in that order, and
 * the dish-type step also adds an entry for all types.
 */
package net.lanrelor.restaurant.utils;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.restaurant.DataManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Utils {

	public static JSONArray JSONStringToJSONArray(String json) {
		JSONObject jobj = FileUtils.parseJSON(json);
		JSONArray jobjlist = (JSONArray) jobj.get("result");
		if (jobjlist != null) {
			return jobjlist;
		} else {
			// A string whose "result" key is absent gives an empty array instead of null.
			return new JSONArray();
		}
	}

	public static void loadAllJSONData(DataManager dm, String labelDishTypeAll) {
		loadJSONData(dm, "table", null);
		loadJSONData(dm, "dish_type", labelDishTypeAll);
		loadJSONData(dm, "dish", null);
		loadJSONData(dm, "setting", null);
	}

	@SuppressWarnings("unchecked")
	public static void loadJSONData(DataManager dm, String mDataType,
			String labelDishTypeAll) {
		JSONArray arrayList = JSONFileToJSONArray(dm.getDataDir(), mDataType, "result");
		if (mDataType.equals("table")) {
			dm.setTableData(arrayList);
		} else if (mDataType.equals("dish")) {
			dm.setDishData(arrayList);
		} else if (mDataType.equals("dish_type")) {
			dm.setDishTypeData(arrayList);
			// pseudo dish type standing for "all types", stored under id "0"
			JSONObject all = new JSONObject();
			all.put("name", labelDishTypeAll);
			all.put("id", "0");
			// This runs after setDishTypeData so that the extra entry goes into the data just
			// stored.
			dm.getDishTypeData().put("0",all);
		} else if (mDataType.equals("setting")) {
			dm.setSettingData(arrayList);
		}
	}

	public static JSONArray JSONFileToJSONArray(String datadir, String name, String rootTag) {
		JSONArray jsonData = new JSONArray();
		JSONObject js_obj = FileUtils.loadJSONFile(datadir, name);
		if (js_obj != null) {
			// If the file loads but has no rootTag key, this gives null; if the file does not
			// load, the empty array from above is returned.
			jsonData = (JSONArray) js_obj.get(rootTag);
		}
		return jsonData;
	}
	
}
