/*
 * Rebuilds the table grid from DataManager's table map. Tables are sorted by numeric name, each
 * open table's total is computed from its orders, and one TableCell per table is laid out in rows
 * of five, followed by a "+" cell. The singleton keeps the panels from its first getInstance call,
 * so that call must pass real panels before the no-argument form is used.
 */
package net.lanrelor.restaurant.controller.table;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;

import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.database.StructureTables;

import org.json.simple.JSONObject;

public class TableController 
{
	private static TableController instance = null;
	private JPanel rootPanel;
	private JPanel rootView;
	
	private TableController(JPanel root,JPanel container)
	{
		rootPanel = root;
		rootView = container;
	}
	
	public static TableController getInstance(JPanel root,JPanel container)
	{
		if (instance==null)
			instance = new TableController(root,container);
		return instance;
	}
	
	public static TableController getInstance()
	{
		return getInstance(null,null);
	}
	
	public void refresh()
	{
		// Clear data from parent
		rootView.removeAll();
		
		
		// Retrieves the table data
		DataManager dm = DataManager.getInstance();
		
		int x = 0, y = 0;
		
		List<JSONObject> values = new ArrayList<JSONObject>(dm.getTableData().values());
		Collections.sort(values, new Comparator<JSONObject>() {
		    @Override
		    public int compare(JSONObject l, JSONObject r) {
		        // Names are parsed as integers, so the order is numeric rather than textual (2
		        // comes before 10). A non-numeric name throws NumberFormatException.
		        return Integer.parseInt(l.get("name").toString()) - Integer.parseInt(r.get("name").toString());
		    }
		});
		
		DbHelper db = DbHelper.getInstance();
		
		for(JSONObject t: values)
		{
			double totale = 0.0;
			
			// Only open tables (state 1) are summed; closed tables, and tables without a state,
			// keep 0.0.
			if(t.get("state")!=null&&((Integer)t.get("state"))==1)
			{
				// Recupero il totale di ogni tavolo attivo
				ArrayList<JSONObject> orders = db.execResultSQL("SELECT * FROM 'Order' WHERE idSlot="+t.get("id").toString()+" AND "+StructureTables.OrderTable.COLUMN_NAME_STATUS+"!=2");
				for(JSONObject o: orders)
					totale += Double.parseDouble(o.get("price").toString()) * Integer.parseInt(o.get("quantity").toString()); 
			}
			
			// Inserisco il totale all'interno del JSONObject
			t.put("tot", totale);
			// The total is also stored on the DataManager entry with the same id. TableCell casts
			// tot to a Double, so every table needs it, including 0.0 for closed ones.
			dm.getTableData().get(t.get("id").toString()).put("tot", totale);
			
			TableCell e = new TableCell(t);
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = y;
	        c.gridy = x;
	        c.gridheight = 1;
	        c.gridwidth = 1;
	        c.insets = new Insets(5, 5, 5, 5);
	        
	        
	        rootView.add(e,c);
	        
            // The grid wraps after gridx 4: y runs 0, 1, 2, 3, 4, then resets while x grows by
            // one, giving five cells per row.
            if (!(y == 0) && (y % 4 == 0)) 
            {
                y = 0;
                x++;
            } 
            else 
            {
                y++;
            }
		}
		
		// Plus cell at the end of the grid
		TableCell e = new TableCell("+");
        // The plus cell takes the next free slot. With 7 tables it sits at row 1, column 2.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = y;
        c.gridy = x;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.insets = new Insets(5, 5, 5, 5);
        
        rootView.add(e,c);
		
        // Revalidating after removeAll and add makes the layout recompute the rebuilt grid.
        rootPanel.revalidate();
        rootView.repaint();
	}
}
