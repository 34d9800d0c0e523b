/*
 * Renders one order line of the selected table as a fixed 185x80 panel with absolutely placed
 * labels for the dish picture, the dish name with its type, quantity times unit price, and the
 * note. The constructor reads the keys index, idTypeDish, name_dish, quantity, price, note and
 * idDish straight from the JSON row. A missing key fails with a NullPointerException. The dish
 * picture is loaded in the background, and only when its file exists in the image directory. A
 * left or right click opens an editing dialog, chosen by the dish id.
 */
package net.lanrelor.restaurant.controller.order;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.pmlib.ui.BitmapWorkerRequest;
import net.lanrelor.pmlib.ui.BitmapWorkerTask;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.dialog.OrderDialog;
import net.lanrelor.restaurant.dialog.VarieDialog;
import net.lanrelor.restaurant.i18n;

import org.json.simple.JSONObject;

public class OrderCell extends JPanel implements MouseListener 
{
	private static final long serialVersionUID = -89055484395993585L;

	public static final int width = 185;
	public static final int height = 80;
	
	private JLabel picture;
	
	private JSONObject data;
	
	public OrderCell(JSONObject d)
	{
		int img_width = 105;
		
		setData(d);
		// The index key is the grid row that OrderController assigns, so both cells on a row share
		// a colour and the rows alternate. Rows 0 and 2 get the first order colour, and rows 1 and
		// 3 the second.
		if(Integer.parseInt(d.get("index").toString())%2==0)
			setBackground(Color.decode(Theme.COLOR_ORDER1));
		else
			setBackground(Color.decode(Theme.COLOR_ORDER2));
		
			Dimension size = new Dimension(width, height);
			setMinimumSize(size);
			setMaximumSize(size);
			setPreferredSize(size);
			
			setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			
			// Set the manual layout
			setLayout(null);
			
			// Creo il JLabel per l'immagine del piatto
			picture = new JLabel();
			// The picture fills the cell height inside the 1-pixel border. processImage later
			// reads these bounds as the target image size, so they must be set before it runs.
			picture.setBounds(1, 1, img_width, 78);		
			add(picture);
			
			// Nome piatto
			DataManager dm = DataManager.getInstance();
			
			JSONObject dish_type = dm.getDishTypeData().get(d.get("idTypeDish").toString());
			
			String nome = d.get("name_dish").toString();
			// The type name is appended only when the lookup finds a type that has a name, giving
			// "name (type)". Otherwise the bare dish name is shown.
			if(dish_type!=null&&dish_type.get("name")!=null)
				nome += " (" + dish_type.get("name") + ")";
			
			JLabel name = new JLabel(nome);
			name.setBounds(img_width+25, 10, 400, 25);
			name.setFont(new Font(Theme.FONT_STYLE,Font.BOLD,16));
			add(name);
			
			// Quantita/prezzo
			JLabel qtn = new JLabel(d.get("quantity").toString() + " " + i18n.getText("LBL_PZ") + ". x " + MathUtils.formatCurrency(Double.parseDouble(d.get("price").toString())));
			qtn.setBounds(img_width+25, 46, 400, 25);
			qtn.setFont(new Font(Theme.FONT_STYLE,Font.PLAIN,16));
			add(qtn);

			// Nota
			JLabel note = new JLabel(d.get("note").toString());
			// The note shares the line with the quantity label, starting 150 pixels to its right.
			note.setBounds(img_width+25+150, 46, 400, 25);
			note.setFont(new Font(Theme.FONT_STYLE,Font.BOLD,16));
			note.setForeground(Color.decode(Theme.COLOR_FONT_NOTE));
			add(note);
			
			String id = d.get("idDish").toString();
			
			
			// The picture is loaded only when dish_<id>.jpg already exists; otherwise the picture
			// label stays empty.
			if(FileUtils.fileExists(FileUtils.combinePath(dm.getImageDir(), "dish_"+id+".jpg")))
				processImage(id, false);
			
			name.addMouseListener(this);
			qtn.addMouseListener(this);
			note.addMouseListener(this);
			picture.addMouseListener(this);
			addMouseListener(this);
	}
	
	

	public JSONObject getData() {
		return data;
	}



	public void setData(JSONObject data) {
		this.data = data;
	}



	@Override
	public void mouseClicked(MouseEvent e) 
	{
		int modifiers = e.getModifiers();
		
		// Either the right or the left button opens a dialog; other buttons do nothing.
		if((modifiers&InputEvent.BUTTON3_MASK)==InputEvent.BUTTON3_MASK||
			(modifiers&InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK)
		{
			// An idDish of "-1" opens VarieDialog with the raw row data. Any other id opens
			// OrderDialog with this cell.
			if(!data.get("idDish").toString().equals("-1"))
				new OrderDialog(this);
			else
				new VarieDialog(data);
		}
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}



public void setImage(BufferedImage image) 
{
    ImageIcon icon = new ImageIcon(image);
	
    picture.setIcon(icon);
    
}

/**
 * Builds a BitmapWorkerTask request for dish_<id>.jpg in the image directory, sized to the picture
 * label's current bounds, and starts it. The listener then installs the returned image as the
 * label's icon.
 */
private void processImage(String id, boolean downloadIfNotExists)
{
    DataManager dm = DataManager.getInstance();
    
    BitmapWorkerTask bitmapTask = new BitmapWorkerTask();
    
    bitmapTask.setOnResponseListener(new BitmapWorkerTask.OnResponseListener()
	{
		@Override
		public void onResponse(BufferedImage image) 
		{
			// A null image or a failure leaves the picture label unchanged.
			if (image!=null)
			{				
				setImage(image);
			}
		}

		@Override
		public void onFail() {
			
		}
	});
    
    BitmapWorkerRequest reqImage = new BitmapWorkerRequest();
    reqImage.setPath(dm.getImageDir());
    reqImage.setFilename("dish_" + id + ".jpg");
    reqImage.setWidth(picture.getWidth());
    reqImage.setHeight(picture.getHeight());
    
    bitmapTask.setRequest(reqImage);
    bitmapTask.execute();
}

}
