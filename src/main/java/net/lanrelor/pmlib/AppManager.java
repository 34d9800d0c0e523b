package net.lanrelor.pmlib;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Each subclass stores its values in its own preferences node, because the node is named after the
 * runtime class (DataManager gets its own node, not AppManager's).
 */
public class AppManager {
	private Preferences prefs = null;
	
	public AppManager()
	{
		prefs = Preferences.userRoot().node(this.getClass().getName());
	}
	
	/** 
	 * This method set the key value in the preferences store 
	 * @param type The type of the data to be set
	 * @param name The key of the row
	 * @param value The value of the row
	 * */
	public void setPreference(String type, String name, Object value)
	{
		// The value must match the type name ("long" needs a Long, and so on) or the cast throws
		// ClassCastException; an unknown type stores nothing.
		if (type.equals("string"))
			prefs.put(name, (String)value);
		else if (type.equals("long"))
			prefs.putLong(name,(Long)value);
		else if (type.equals("int"))
			prefs.putInt(name,(Integer)value);
		else if (type.equals("bool"))
			prefs.putBoolean(name,(Boolean)value);
	}
	
	/** 
	 * This method read the key value from the preferences store
	 * @param type The type of the data to be read
	 * @param name The key of the row
	 * @param def Default value
	 * */
	public Object getPreference(String type,String name,Object def)
	{
		Object ret = null;
		
		// An unknown type returns null; for "long", "int" and "bool" a null default throws
		// NullPointerException on unboxing.
		if (type.equals("string"))
			ret = prefs.get(name, (String)def);
		else if (type.equals("long"))
			ret = prefs.getLong(name,(Long)def);
		else if (type.equals("int"))
			ret = prefs.getInt(name,(Integer)def);
		else if (type.equals("bool"))
			ret = prefs.getBoolean(name,(Boolean)def);
		
		return ret;
	}
	
	/** 
	 * This method clear all the data in the preferences store
	 * */
	public void clearPreferences()
	{
		// A backing store failure is swallowed, so callers cannot tell whether the values were
		// cleared.
		try {
			prefs.clear();
		} catch (BackingStoreException e) {
		}
	}
}
