/*
 * Rebuilds the order panel for the table currently selected in TableCell and reports the order
 * total to Main. The single instance keeps the two panels from its first getInstance call and
 * ignores the arguments of later calls. So the no-argument form works only after a first call that
 * supplied real panels.
 */
package net.lanrelor.restaurant.controller.order;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JPanel;

import net.lanrelor.restaurant.Main;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.database.StructureTables;

import org.json.simple.JSONObject;

public class OrderController 
{
	private static OrderController instance = null;
	private JPanel rootPanel;
	private JPanel rootView;
	
	private OrderController(JPanel root,JPanel container)
	{
		rootPanel = root;
		rootView = container;
	}
	
	public static OrderController getInstance(JPanel root,JPanel container)
	{
		if (instance==null)
			instance = new OrderController(root,container);
		return instance;
	}
	
	public static OrderController getInstance()
	{
		return getInstance(null,null);
	}
	
	public void refresh()
	{
		// Clear data from parent
		rootView.removeAll();
		
		// The total stays 0.0 when no table is selected, which resets the total shown by Main.
		Double totOrdine = 0.0;
		
		// Retrieves the table data
		if(TableCell.getSelectedCell()!=null)
		{
			int x = 0, y = 0;
			
			String idSlot = TableCell.getSelectedCell().getData().get("id").toString();
			
			// Retrieves the orders of the slot
			DbHelper db = DbHelper.getInstance();
			// Orders with status 2 are left out, and the rest are sorted by dish type so that
			// lines of one type sit together.
			ArrayList<JSONObject> orders = db.execResultSQL("SELECT * FROM 'Order' WHERE idSlot="+idSlot+" AND "+StructureTables.OrderTable.COLUMN_NAME_STATUS+"!=2 ORDER BY "+StructureTables.OrderTable.COLUMN_NAME_ID_TYPE_DISH);	
			for(JSONObject o: orders)
			{
				// The index key carries the grid row number so that OrderCell can alternate row
				// colours.
				o.put("index", x);
				OrderCell e = new OrderCell(o);
		        GridBagConstraints c = new GridBagConstraints();
		        c.gridx = y;
		        c.gridy = x;
		        c.gridheight = 1;
		        c.gridwidth = 1;
		        c.fill = GridBagConstraints.BOTH;
		        c.weightx = 1;
		        c.insets = new Insets(5, 5, 5, 5);
		        
		        
		        rootView.add(e,c);
		        
	            // y % 1 is always 0, so the grid wraps after the second column: y goes from 0 to
	            // 1, then back to 0 while x grows by one, giving two cells per row.
	            if (!(y == 0) && (y % 1 == 0)) 
	            {
	                y = 0;
	                x++;
	            } 
	            else 
	            {
	                y++;
	            }
	            
	            // Each line adds quantity times unit price, so 3 at 2.50 adds 7.50.
	            totOrdine += (Integer.parseInt(o.get("quantity").toString())*Double.parseDouble(o.get("price").toString()));
			}
		}
		Main.setTotOrdine(totOrdine);
		
        // Revalidating after removeAll and add makes the layout recompute the new cells.
        rootPanel.revalidate();
        rootView.repaint();
	}
}
