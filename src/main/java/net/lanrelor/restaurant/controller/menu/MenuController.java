package net.lanrelor.restaurant.controller.menu;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;

import net.lanrelor.restaurant.DataManager;

import org.json.simple.JSONObject;

public class MenuController {
	private static MenuController instance;
	
	private JPanel rootPanel;
	private JPanel dishTypeView;
	private JPanel dishView;

	private MenuController(JPanel rootPanel, JPanel compositeCategories,JPanel compositePortions) {
		super();
		this.rootPanel = rootPanel;
		this.dishTypeView = compositeCategories;
		this.dishView = compositePortions;
	}
	
	public static MenuController getInstance(JPanel rootPanel, JPanel compositeCategories,JPanel compositePortions)
	{
		if( instance == null )
		{
			instance = new MenuController(rootPanel, compositeCategories, compositePortions);
		}		
                
		return instance;		
	}
	
	public static MenuController getInstance()
	{
		return getInstance(null, null, null);
	}
	
	public void refreshDishType()
	{
		dishTypeView.removeAll();

                DataManager dm = DataManager.getInstance();	  

	  	int j = 0;
	  	
	  	List<JSONObject> list = new ArrayList<JSONObject>(dm.getDishTypeData().values());
		  
		// Sorting
	  	Collections.sort(list, new Comparator<JSONObject>() {
		    @Override
		    public int compare(JSONObject  o1, JSONObject  o2)
		    {
		        return Integer.parseInt(o1.get("id").toString()) - Integer.parseInt(o2.get("id").toString());

		    }
		});
		
	  	for (JSONObject item : list) {	  		
			final DishTypeCell dishCell = new DishTypeCell(item);
			
			GridBagConstraints cs = new GridBagConstraints();
			cs.gridx = 0;
			cs.gridy = j;
			cs.gridheight = 1;
			cs.gridwidth = 1;
			cs.insets = new Insets(5, 5, 5, 5);
			
			dishTypeView.add(dishCell,cs);
			
			j++;
	  	}
		
		final DishTypeCell dishCell = new DishTypeCell("+");
		
		GridBagConstraints cs = new GridBagConstraints();
		cs.gridx = 0;
		cs.gridy = j;
		cs.gridheight = 1;
		cs.gridwidth = 1;

		cs.insets = new Insets(5, 5, 5, 5);			
		
		dishTypeView.add(dishCell,cs);
		
		rootPanel.revalidate();
		dishTypeView.repaint();
	}
	
	
	public void refreshDish() {					
		dishView.removeAll();
		
		DataManager dm = DataManager.getInstance();		

	  	int k = 0;
	  	int j = 0;
	  	
	  	List<JSONObject> list = new ArrayList<JSONObject>(dm.getDishData().values());
		  
		// Sorting
	  	Collections.sort(list, new Comparator<JSONObject>() {
		    @Override
		    public int compare(JSONObject  o1, JSONObject  o2)
		    {
		        return o1.get("name").toString().compareTo(o2.get("name").toString());

		    }
		});
		
	  	for (JSONObject item : list) {	  		
			final DishCell dishCell = new DishCell(item);
			
			GridBagConstraints cs = new GridBagConstraints();
			cs.gridx = j;
			cs.gridy = k;
			cs.gridheight = 1;
			cs.gridwidth = 1;
			cs.insets = new Insets(5, 5, 5, 5);
			
			dishView.add(dishCell,cs);
			
			if(j!=0 &&  j%4==0)
			{
				j=0;
				k++;
			}
			else j++;
	  	}
		
		final DishCell dishCell = new DishCell("+");
		
		GridBagConstraints cs = new GridBagConstraints();
		cs.gridx = j;
		cs.gridy = k;
		cs.gridheight = 1;
		cs.gridwidth = 1;
		cs.insets = new Insets(5, 5, 5, 5);
		
		dishView.add(dishCell,cs);
		
		rootPanel.revalidate();
		dishView.repaint();
	}
}
