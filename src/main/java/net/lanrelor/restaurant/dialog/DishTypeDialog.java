/*
 * Shows a modal form for creating, editing or deleting a dish type, then sends the chosen command
 * as an HTTP POST. On success it replaces the locally stored dish-type list and reloads the dish
 * list. The constructor builds the form and switches to edit mode when the given cell is an
 * existing type, keeping its id for later requests. Clicks go through actionPerformed, which
 * validates the name, disables the buttons and starts the request. The response listener then
 * either refreshes the menu views and chains downloadJSONDish, or marks the name field red and
 * re-enables the buttons.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.http.DownloadFileRequest;
import net.lanrelor.pmlib.net.http.DownloadFileTask;
import net.lanrelor.pmlib.net.http.ITaskListener;
import net.lanrelor.pmlib.net.http.SimpleHttpRequest;
import net.lanrelor.pmlib.net.http.SimpleHttpTask;
import net.lanrelor.pmlib.net.utils.StringUtils;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.menu.DishTypeCell;
import net.lanrelor.restaurant.controller.menu.MenuController;
import net.lanrelor.restaurant.i18n;
import net.lanrelor.restaurant.utils.Utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DishTypeDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1375303307484624656L;
	private JTextField textNameField;
	private JTextField textDescrField;
	/**
	 * Items are the Integers 0 to 31, so the selected item's text is also its index and the thumb
	 * value sent to the server: picking the icon loaded from tipo7.png sends "7".
	 */
	private JComboBox<Object> typeJComboBox;
	private JButton btnOk;
	private JButton btnDelete;
	private JButton btnCancell;
	/**
	 * Set only in edit mode; sent as the id parameter for update and delete.
	 */
	private String cellID;
	/**
	 * The name field's default border, captured on the first validation so the red error border
	 * can be undone.
	 */
	private Border original;
	
	public DishTypeDialog(final DishTypeCell cell)
	{
		super(null, i18n.getText("LBL_MANAGE") + " " + i18n.getText("LBL_DISH_TYPE"), Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));
		
		// Parameters
		setResizable(false);
		// Fixed size with a null layout, so every control is placed by absolute bounds; buttons at
		// height - 90 sit at y 225.
		setSize(new Dimension(480, 315));
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		
		int x = 35;
		int y = 35;
		int width = 200;
		int height = 25;
		// Rows are 40 px apart, putting labels at y 35, 75 and 115, with each input 200 px to the
		// right of its label.
		int spacing = height + 15;
		
		// Name
		JLabel lblName = new JLabel(i18n.getText("LBL_FORM_NAME"));
		lblName.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblName.setBounds(x, y, width, height);
		getContentPane().add(lblName);
		
		// Description
		JLabel lblDescr = new JLabel(i18n.getText("LBL_FORM_DESCR"));
		lblDescr.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblDescr.setBounds(x, y+spacing, width, height);
		getContentPane().add(lblDescr);
		
		// Type
		JLabel lblType = new JLabel(i18n.getText("LBL_FORM_DISH_THUMB"));
		lblType.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblType.setBounds(x, y+2*spacing, width, height);
		getContentPane().add(lblType);
		
		// Input for name
		textNameField = new JTextField();
		textNameField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textNameField.setBounds(200+x, y, width, height);
		getContentPane().add(textNameField);
		textNameField.setColumns(10);
		
		// Input for description
		textDescrField = new JTextField();
		textDescrField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textDescrField.setBounds(200+x, y+spacing, width, height);
		getContentPane().add(textDescrField);
		textDescrField.setColumns(10);
		
		// Input for thumb
		Object[] texts = new Object[32];
		Map<Object, Icon> icons = new HashMap<Object, Icon>();
		for(int i=0; i<32; i++)
		{
			texts[i] = i;
			// Each of the 32 icons is rescaled to 60x60 so it fits the 60 px tall combo box.
			ImageIcon icon = new ImageIcon(getClass().getResource("/res/tipo" + i + ".png"));
			Image img = icon.getImage() ;  
			Image newimg = img.getScaledInstance(60, 60, Image.SCALE_SMOOTH); 
			icon = new ImageIcon(newimg);
			icons.put(i, icon);
		}
	
		typeJComboBox = new JComboBox<Object>(texts);
		// The renderer looks icons up by item, which works because the map keys and the combo
		// items are the same Integer values.
		typeJComboBox.setRenderer(new IconListRenderer(icons));
		typeJComboBox.setBounds(200+x, y+2*spacing, width, 60);
		getContentPane().add(typeJComboBox);
		
		// OK button
		btnOk = new JButton(i18n.getText("LBL_ADD"));
		btnOk.setBounds(x, this.getSize().height - 90, 100, height);
		getContentPane().add(btnOk);
		btnOk.addActionListener(this);
		
		// Cancell button
		btnCancell = new JButton(i18n.getText("LBL_CANCEL"));
		btnCancell.setBounds(x+240, this.getSize().height - 90, 100, height);
		getContentPane().add(btnCancell);
		btnCancell.addActionListener(this);
		
		// Edit type
		if(cell.getType() == DishTypeCell.TYPE_CELL)
		{
			cellID = cell.getData().get("id").toString();
			btnOk.setText(i18n.getText("LBL_SAVE"));
			
			// Delete button
			btnDelete = new JButton(i18n.getText("LBL_DELETE"));
			btnDelete.setBounds(x+120, this.getSize().height - 90, 100, height);
			getContentPane().add(btnDelete);
			btnDelete.addActionListener(this);
			
			// Set values
			if(cell.getData().get("name") != null)
				textNameField.setText(cell.getData().get("name").toString());
			if(cell.getData().get("descr") != null)
				textDescrField.setText(cell.getData().get("descr").toString());
			if(cell.getData().get("thumb") != null)
				typeJComboBox.setSelectedIndex(Integer.parseInt(cell.getData().get("thumb").toString()));
		}
		
		// The dialog is application-modal, so this call blocks until dispose closes it, and the
		// constructor returns only then.
		setVisible(true);
	}
	
	/**
	 * Returns false and outlines the name in red when it is empty. Each call first restores the
	 * original border, so a corrected name clears an earlier error.
	 */
	private boolean checkFields()
	{
		if(original == null)
			original = textNameField.getBorder();
		textNameField.setBorder(original);
		boolean ret = true;
		
		if (textNameField.getText().equals(""))
		{	
			textNameField.setBorder(BorderFactory.createMatteBorder(
					2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * btnDelete exists only in edit mode, hence the null check.
	 */
	private void setEnableButtons(boolean flag)
	{
		btnOk.setEnabled(flag);
		if(btnDelete != null)
			btnDelete.setEnabled(flag);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The action is chosen by comparing the button's label with the localized texts, so the
		// labels set in the constructor decide whether add, save or delete runs.
		String cmd = ((JButton)e.getSource()).getText();
		
		if(e.getSource() == btnCancell)
		{
			dispose();
			return;
		}
		
		// Delete skips validation because it sends only the id.
		if(!(cmd.equals(i18n.getText("LBL_DELETE"))) && !checkFields())
			return;
		
		// Dishing
		setEnableButtons(false);
		final DataManager dm = DataManager.getInstance();
		SimpleHttpTask task = new SimpleHttpTask();
		
		task.setOnResponseListener(new ITaskListener.OnResponseListener()
		{
			@Override
			public void onResponse(String output)
			{
				JSONObject jobj = FileUtils.parseJSON(output);
				// A reply counts as success only when it has a result and its error text is empty.
				// The result array then becomes the new dish-type data and is saved in the data
				// dir as dish_type.
				if(jobj.get("result") != null)
				{
					if(jobj.get("error").equals(""))
					{
						FileUtils.saveJSONFile(jobj, dm.getDataDir(), "dish_type");
						JSONArray dishTypes = (JSONArray) jobj.get("result");
						dm.setDishTypeData(dishTypes);
						// An extra entry with id "0" is added after the server list so the menu
						// can offer a choice for all dishes.
						JSONObject all = new JSONObject();
						all.put("name", i18n.getText("LBL_ALL_DISH"));
						all.put("id", "0");
						dm.getDishTypeData().put("0", all);
						// The selected cell is cleared before refreshing, since it may refer to a
						// type that was just deleted or replaced.
						DishTypeCell.setSelectedCell(null);
						MenuController.getInstance().refreshDishType();
						
						// Dishes are reloaded as well so the dish view matches the new type list.
						downloadJSONDish();
						
						dispose();
					}
					else
					{
						textNameField.setBorder(BorderFactory.createMatteBorder(
								2, 2, 2, 2, Color.red));
						setEnableButtons(true);
					}
				}
			}
			
			@Override
			public void onFail()
			{
				textNameField.setBorder(BorderFactory.createMatteBorder(
						2, 2, 2, 2, Color.red));
				setEnableButtons(true);
			}
		});
		
		// User and password go with every command; cmd then selects create, update or delete.
		SimpleHttpRequest request = new SimpleHttpRequest("post",
				"http://restaurant-server.example:8080/Restourant/DishType");
		request.setParam("user", dm.getUsername());
		request.setParam("pass", dm.getPassword());
		
		// Insert
		if(cmd.equals(i18n.getText("LBL_ADD")))
		{
			request.setParam("cmd", "create");
			request.setParam("name", StringUtils.escape(textNameField.getText()));
			request.setParam("desc", StringUtils.escape(textDescrField.getText()));
			request.setParam("thumb", typeJComboBox.getSelectedItem().toString());
			
			task.setRequest(request);
			task.execute();
		}
		// Update
		else if(cmd.equals(i18n.getText("LBL_SAVE")))
		{	
			request.setParam("cmd", "update");
			request.setParam("id", cellID);
			request.setParam("name", StringUtils.escape(textNameField.getText()));
			request.setParam("desc", StringUtils.escape(textDescrField.getText()));
			request.setParam("thumb", typeJComboBox.getSelectedItem().toString());
			
			task.setRequest(request);
			task.execute();
		}
		// Delete
		else if(cmd.equals(i18n.getText("LBL_DELETE")))
		{	
			request.setParam("cmd", "delete");
			request.setParam("id", cellID);
			
			task.setRequest(request);
			task.execute();
		}
	}
	
	/**
	 * Requests all dishes and writes the reply to dish.json in the data dir, then loads it into
	 * the DataManager and refreshes the dish view. A failure is ignored, leaving the earlier dish
	 * data in place.
	 */
	private void downloadJSONDish()
	{
		final DataManager dm = DataManager.getInstance();
		DownloadFileTask task = new DownloadFileTask();
		
		task.setOnResponseListener(new ITaskListener.OnResponseListener()
		{
			@Override
			public void onResponse(String output)
			{
				Utils.loadJSONData(dm, "dish", null);
				
				// Refresh dish view
				MenuController.getInstance().refreshDish();
			}
			
			@Override
			public void onFail()
			{
				
			}
		});
		
		DownloadFileRequest	request = new DownloadFileRequest("post",
				"http://restaurant-server.example:8080/Restourant/Dish");
		request.setParam("user", dm.getUsername());
		request.setParam("pass", dm.getPassword());
		request.setParam("cmd", "findAll");
		request.setPath(dm.getDataDir());
		request.setFilename("dish.json");
		
		task.setRequest(request);
		task.execute();
	}
}
