/*
 * Modal form that creates, edits or deletes a dish. It lays out name, description, type, price and
 * image fields and, when the given cell is an existing dish, fills them from that cell's data. On
 * confirm it posts a create, update or delete command to the backend. On a successful reply the
 * returned dish list is saved to the data directory and loaded into DataManager, and the menu
 * views are refreshed. If an image was picked, it is resized, saved locally and uploaded under the
 * dish id. Which action runs is chosen by the clicked button's text, compared with the localized
 * labels. Buttons are disabled while a request is pending.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.http.ITaskListener;
import net.lanrelor.pmlib.net.http.SimpleHttpRequest;
import net.lanrelor.pmlib.net.http.SimpleHttpTask;
import net.lanrelor.pmlib.net.http.UploadFileRequest;
import net.lanrelor.pmlib.net.http.UploadFileTask;
import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.pmlib.net.utils.StringUtils;
import net.lanrelor.pmlib.ui.ImageUtils;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.menu.DishCell;
import net.lanrelor.restaurant.controller.menu.DishTypeCell;
import net.lanrelor.restaurant.controller.menu.MenuController;
import net.lanrelor.restaurant.i18n;
import net.lanrelor.restaurant.utils.ComboItem;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DishDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 8987693143953348529L;
	
	private JTextField textNameField;
	private JTextField textDescrField;
	private JComboBox<ComboItem> typeJComboBox;
	private JButton btnImageField;
	private JTextField textPriceField;
	
	private JButton btnOk;
	private JButton btnDelete;
	private JButton btnCancell;
	
	/**
	 * Id of the dish being edited. It stays null in add mode until a create reply supplies the new
	 * id.
	 */
	private String cellID; 
	/**
	 * Absolute path of the image picked in the chooser; null when none was picked. Only a non-null
	 * value triggers the resize and upload after a successful reply.
	 */
	private String fileToUpload = null;
	/**
	 * Default border taken on the first validation, so that fields marked red earlier can be
	 * restored.
	 */
	private Border original;

	public DishDialog(DishCell cell) {
		super((JFrame) null, i18n.getText("LBL_MANAGE")+" "+i18n.getText("LBL_DISH"), Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));
		setResizable(false);
		setSize(new Dimension(480, 480));
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		
		int x = 35;
		int y = 35;
		
		int width = 200;
		int height = 25;
		
		int spacing = height+15;
		
		JLabel lblName = new JLabel(i18n.getText("LBL_FORM_NAME"));
		lblName.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblName.setBounds(x, y, width, height);
		getContentPane().add(lblName);
		
		JLabel lblDescr = new JLabel(i18n.getText("LBL_FORM_DESCR"));
		lblDescr.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblDescr.setBounds(x, y+spacing, width, height);
		getContentPane().add(lblDescr);
		
		JLabel lblType = new JLabel(i18n.getText("LBL_FORM_DISH_TYPE"));
		lblType.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblType.setBounds(x, y+(spacing*2), width, height);
		getContentPane().add(lblType);
		
		JLabel lblPrice = new JLabel(i18n.getText("LBL_FORM_DISH_PRICE"));
		lblPrice.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblPrice.setBounds(x, y+(spacing*3), width, height);
		getContentPane().add(lblPrice);
		
		JLabel lblImage = new JLabel(i18n.getText("LBL_FORM_DISH_IMAGE"));
		lblImage.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblImage.setBounds(x, y+(spacing*4), width, height);
		getContentPane().add(lblImage);
		
		
		textNameField = new JTextField();
		textNameField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textNameField.setBounds(200+x, y, width, height);
		getContentPane().add(textNameField);
		textNameField.setColumns(10);
		
		textDescrField = new JTextField();
		textDescrField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textDescrField.setBounds(200+x, y+spacing, width, height);
		getContentPane().add(textDescrField);
		textDescrField.setColumns(10);
		
		DataManager dm = DataManager.getInstance();
		// Exactly one dish type is expected to have id "0". The loop below skips it, so the array
		// is one slot shorter than the map.
		ComboItem[] comboValues = new ComboItem[dm.getDishTypeData().size()-1];
    	// Maps type id to its combo item, so that edit mode can preselect the dish's current type
    	// by id.
    	HashMap<String, ComboItem> typeMap = new HashMap<String, ComboItem>();
    	List<JSONObject> values = new ArrayList<JSONObject>(dm.getDishTypeData().values());
 
    	// Sort result ascending
    	Collections.sort(values, new Comparator<JSONObject>() {
    	    @Override
    	    public int compare(JSONObject o1, JSONObject o2)
    	    {
    	        int valueA = Integer.parseInt(o1.get("id").toString());
    	        int valueB = Integer.parseInt(o2.get("id").toString());
    	        // Subtracting the ids orders them ascending; for ids 3 and 1 the result is 2, so
    	        // id 1 comes first.
    	        return valueA - valueB;
    	    }
    	});
		
		int i=0;
    	for (JSONObject item : values) {
    		// Type id "0" is not offered as a choice.
    		if (!item.get("id").toString().equals("0")) {
    			comboValues[i] = new ComboItem(item.get("id").toString(), item.get("name").toString());
    			typeMap.put(comboValues[i].getValue(), comboValues[i]);
    			i++;
	    	}
	    }
    	
		typeJComboBox = new JComboBox<ComboItem>(comboValues);
		typeJComboBox.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		typeJComboBox.setBounds(200+x, y+(spacing*2), width, height);
		getContentPane().add(typeJComboBox);
		
		textPriceField = new JTextField();
		textPriceField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textPriceField.setBounds(200+x, y+(spacing*3), width, height);
		getContentPane().add(textPriceField);
		textPriceField.setColumns(10);
		
		btnImageField = new JButton();
		btnImageField.setBounds(200+x, y+(spacing*4), 185, 140);
		btnImageField.setBackground(Color.white);
		btnImageField.setBorder(null);
		
		getContentPane().add(btnImageField);
		
		btnImageField.addActionListener(this);
		
		btnOk = new JButton(i18n.getText("LBL_ADD"));
		// The buttons sit 90 pixels above the bottom of the 480-pixel dialog, at y = 390.
		btnOk.setBounds(x, getSize().height-90, 100, height);
		getContentPane().add(btnOk);
		
		btnOk.addActionListener(this);
		
		btnCancell = new JButton(i18n.getText("LBL_CANCEL"));
		btnCancell.setBounds(x+240, getSize().height-90, 100, height);
		getContentPane().add(btnCancell);
		
		btnCancell.addActionListener(this);
		
		// Only an existing dish cell turns the dialog into edit mode. Otherwise the first button
		// stays labeled for adding, no delete button exists and cellID stays null.
		if (cell.getType()==DishCell.TYPE_CELL) {
			
			cellID = cell.getData().get("id").toString();
			
			// Edit
			btnOk.setText(i18n.getText("LBL_SAVE"));
	        
			//Add a button to panel
			btnDelete = new JButton(i18n.getText("LBL_DELETE"));
			btnDelete.setBounds(x+120, getSize().height-90, 100, height);
			getContentPane().add(btnDelete);
			
			btnDelete.addActionListener(this);
			
			if (cell.getData().get("name")!=null) {
				textNameField.setText(cell.getData().get("name").toString());
			}
			
			if (cell.getData().get("descr") != null) {
				textDescrField.setText(cell.getData().get("descr").toString());
			}
			
			if (cell.getData().get("type") != null) {
				typeJComboBox.setSelectedItem(typeMap.get(cell.getData().get("type").toString()));
			}
			
			if (cell.getData().get("price")!=null) {
				textPriceField.setText(cell.getData().get("price").toString());
			}
			
			// If the cell has no usable picture, the dialog still opens with an empty image
			// button.
			try {
				btnImageField.setIcon(cell.getPicture());
			}
			catch (Exception e) { }
			
		} 
		setVisible(true);
	}
	
	/**
	 * Restores every border first, then marks each invalid field red: an empty name, a price that
	 * is empty or not a float, or a type combo with no entries. Returns false if any check failed.
	 */
	private boolean checkFields() {
		boolean ret = true;
		
		// The border is captured once from the name field and reused for all three fields.
		if (original == null)
			original = textNameField.getBorder();
		textNameField.setBorder(original);
		textPriceField.setBorder(original);
		typeJComboBox.setBorder(original);
		
		if (textNameField.getText().equals("")) { 
			textNameField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		if (textPriceField.getText().equals("") || !MathUtils.isFloat(textPriceField.getText())) {
			textPriceField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		if (typeJComboBox.getItemCount()==0) {
			typeJComboBox.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * btnDelete is null in add mode, so only the first button is toggled there.
	 */
	private void setEnableButtons(boolean flag) {
		btnOk.setEnabled(flag);
		if (btnDelete!=null)
			btnDelete.setEnabled(flag);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are told apart by the button's displayed text. The image button has no text, so
		// it is matched by source instead.
		String cmd = ((JButton)e.getSource()).getText();
		if (e.getSource() == btnCancell) {
			dispose();
		} else if (e.getSource() == btnImageField) {
			//Create a file chooser
		    final JFileChooser fileOpen = new JFileChooser();
		    // The chooser opens in the process's working directory.
		    fileOpen.setCurrentDirectory(new File("."));
		    fileOpen.setAcceptAllFileFilterUsed(false);
		    
		    FileNameExtensionFilter filter = new FileNameExtensionFilter(i18n.getText("LBL_FILE_IMAGES"), "jpg", "png", "tif");
		    fileOpen.addChoosableFileFilter(filter);
		    
		    int ret = fileOpen.showDialog(null, i18n.getText("LBL_FILE_BROWSER_IMAGE"));
		    if (ret == JFileChooser.APPROVE_OPTION) {
		        String filepath = fileOpen.getSelectedFile().getAbsolutePath();
		        
		        // scale image
		        try {
					BufferedImage imageOrig = ImageIO.read(new File(filepath));
					// The preview is stretched to exactly the button's 185x140 size.
					BufferedImage icon = ImageUtils.resizeImageNoAspectRation(imageOrig, 0, 185, 140);
					ImageIcon image = new ImageIcon(icon);
					btnImageField.setIcon(image);
					// The path is recorded only after the preview loaded, so an unreadable file is
					// never uploaded.
					fileToUpload = filepath;
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
		    }
		} else if (cmd.equals(i18n.getText("LBL_DELETE")) || checkFields()) {
			setEnableButtons(false);
			final DataManager dm = DataManager.getInstance();
			// request post
			SimpleHttpTask task = new SimpleHttpTask();
			task.setOnResponseListener(new ITaskListener.OnResponseListener(){
				@Override
				public void onResponse(String output) {
					JSONObject jobj = FileUtils.parseJSON(output);
					if (jobj.get("result")!=null) {
						// An empty error string marks success.
						if (jobj.get("error").equals("")) {
							
							// The whole reply is stored as the local "dish" file in the data
							// directory.
							FileUtils.saveJSONFile(jobj, dm.getDataDir(), "dish");
							
							if (jobj.get("id")!=null) {
								// After a create, the server's id replaces the null cellID. This
								// must happen before the image steps so the file is named after
								// the new dish.
								cellID = jobj.get("id").toString();
							}
							
							 if (fileToUpload!=null) {
								// processImage writes the local JPEG that uploadImage sends, so it
								// has to run first.
								processImage();
								uploadImage();
		            		}
	
							// load data
							JSONArray dishes = (JSONArray)jobj.get("result");
			    			dm.setDishData(dishes);
			    			
			    			// Clears the selected type before the refresh so the menu views
			    			// rebuild from the new dish data.
			    			DishTypeCell.setSelectedCell(null);
			    			MenuController.getInstance().refreshDishType();
			    			MenuController.getInstance().refreshDish();
			    			
			    			dispose();
						} else {
							// A server-reported error is shown by marking the name field red and
							// allowing a retry.
							textNameField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
							setEnableButtons(true);
						}
					}
				}

				@Override
				public void onFail() {
					
					textNameField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
					setEnableButtons(true);
		        }
			});
			// carico request
			SimpleHttpRequest req1 = new SimpleHttpRequest("post", "http://backend.example:8080/Restourant/Dish");
			// Credentials travel as ordinary form parameters on every command.
			req1.setParam("user", dm.getUsername());
			req1.setParam("pass", dm.getPassword());
			if (cmd.equals(i18n.getText("LBL_ADD"))) {
				req1.setParam("cmd", "create");
				req1.setParam("name", StringUtils.escape(textNameField.getText()));
				req1.setParam("desc", StringUtils.escape(textDescrField.getText()));
				// Validation has already ensured the combo is not empty.
				req1.setParam("type", ((ComboItem)typeJComboBox.getSelectedItem()).getValue());
				req1.setParam("price", textPriceField.getText());
				task.setRequest(req1);
				task.execute();
	        } else if (cmd.equals(i18n.getText("LBL_SAVE"))) {
				req1.setParam("cmd", "update");
				req1.setParam("id", cellID);
				req1.setParam("name", StringUtils.escape(textNameField.getText()));
				req1.setParam("desc", StringUtils.escape(textDescrField.getText()));
				req1.setParam("type", ((ComboItem)typeJComboBox.getSelectedItem()).getValue());
				req1.setParam("price", textPriceField.getText());
				task.setRequest(req1);
				task.execute();
	        } else if (cmd.equals(i18n.getText("LBL_DELETE"))) {
				// Delete sends only the dish id along with the credentials.
				req1.setParam("cmd", "delete");
				req1.setParam("id", cellID);
				task.setRequest(req1);
				task.execute();
	        }
		}
	}
	
	/**
	 * Re-reads the picked original, resizes it with bounds 1024x768, and saves it compressed as
	 * dish_<id>.jpg in the image directory. A read or write error is only printed, and the caller
	 * still attempts the upload.
	 */
	private void processImage() {
		DataManager dm = DataManager.getInstance();
		// salvo immagine 
		BufferedImage imageOrig;
		try {
			imageOrig = ImageIO.read(new File(fileToUpload));
			BufferedImage image = ImageUtils.resizeImage(imageOrig, 0, 1024, 768);
			ImageUtils.saveCompressedImage(image, FileUtils.combinePath(dm.getImageDir(), "dish_"+cellID+".jpg"), 0);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Sends the saved dish_<id>.jpg from the image directory as the multipart field "file", tagged
	 * with the dish id. The outcome of this task is not observed.
	 */
	private void uploadImage() {
		DataManager dm = DataManager.getInstance();
		// carico request
		UploadFileRequest req1 = new UploadFileRequest("post", "http://backend.example:8080/Restourant/UploadImage");
		req1.setParam("user", dm.getUsername());
		req1.setParam("pass", dm.getPassword());
		req1.setParam("id", cellID);
		req1.setFieldMultipart("file");
		req1.setPath(dm.getImageDir());
		req1.setFilename("dish_"+cellID+".jpg");
		
		// request post
		UploadFileTask task = new UploadFileTask();
		task.setRequest(req1);
		task.execute();
	}
}
