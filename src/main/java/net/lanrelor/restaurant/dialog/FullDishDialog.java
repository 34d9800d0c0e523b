/*
 * Shows one dish as a large picture with its description, and lets the user order a quantity of
 * it, with a note, for the currently selected table. The constructor lays out the picture area and
 * the form. It starts an asynchronous image load only when a dish_<id>.jpg file exists, and the
 * loader calls setImage when done. Confirming validates the quantity and checks that a table is
 * selected. It then inserts a row into the local Order table through DbHelper and refreshes the
 * order view.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.pmlib.ui.BitmapWorkerRequest;
import net.lanrelor.pmlib.ui.BitmapWorkerTask;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.order.OrderController;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.i18n;

import org.json.simple.JSONObject;

public class FullDishDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = -3434792981312680958L;
	private JLabel picture;
	private JTextField textNoteField;
	private JTextField textNumField;
	private JButton btnOk;
	private JButton btnCancel;
	private Border original;
	/**
	 * The dish record: name, descr and id are read in the constructor, and type, id, price and
	 * name in the insert.
	 */
	private JSONObject data;
	
	public FullDishDialog(JSONObject data)
	{
		super(null, data.get("name").toString(), Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));
		
		// Parameters
		this.data = data;
		System.out.println(data.toJSONString());
		// The picture area is 771x578 inside these bounds. The window is 152 px taller to fit the
		// two form rows and buttons below it, which start at y 605.
		int iwidth = 773;
		int iheight = 580;
		setResizable(false);
		setSize(new Dimension(iwidth, iheight + 152));
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		
		int x = 35;
		int y = iheight + 25;
		int width = 200;
		int height = 25;
		int spacing = height + 15;
		
		// Num
		JLabel lblNum = new JLabel(i18n.getText("LBL_FORM_ORDER_QUANTITY"));
		lblNum.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblNum.setBounds(x, y, width, height);
		getContentPane().add(lblNum);
		
		// Note
		JLabel lblNote = new JLabel(i18n.getText("LBL_FORM_ORDER_NOTE"));
		lblNote.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblNote.setBounds(x, y+spacing, width, height);
		getContentPane().add(lblNote);
		
		// Input for num
		textNumField = new JTextField("1");
		textNumField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textNumField.setBounds(200+x, y, width, height);
		getContentPane().add(textNumField);
		textNumField.setColumns(10);
		
		// Input for note
		textNoteField = new JTextField();
		textNoteField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textNoteField.setBounds(200+x, y+spacing, width, height);
		getContentPane().add(textNoteField);
		textNoteField.setColumns(10);
		
		// Descr
		if(!data.get("descr").toString().equals(""))
		{
			// Wrapping the text in html lets the JLabel break long text over several lines.
			JLabel descrLabel = new JLabel("<html>" + data.get("descr").toString() + "</html>");
			descrLabel.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
			descrLabel.setForeground(Color.white);
			descrLabel.setBounds(5, iheight-180, iwidth, 179);
			add(descrLabel);
			JPanel back = new JPanel();
			back.setBounds(1, iheight-180, iwidth-2, 179);
			back.setOpaque(true);
			back.setBackground(new Color(0f, 0f, 0f, 0.6f));
			add(back);
		}
		
		// Picture
		picture = new JLabel();
		picture.setBounds(1, 1, iwidth-2, iheight-2);
		add(picture);
		
		// OK button
		btnOk = new JButton(i18n.getText("LBL_ADD"));
		btnOk.setBounds(iwidth - 140, y, 100, height);
		getContentPane().add(btnOk);
		btnOk.addActionListener(this);
		
		// Cancell button
		btnCancel = new JButton(i18n.getText("LBL_CANCEL"));
		btnCancel.setBounds(iwidth - 140, y+spacing, 100, height);
		getContentPane().add(btnCancel);
		btnCancel.addActionListener(this);
		
		// Load image if present
		DataManager dm = DataManager.getInstance();
		// The image is requested only after picture has its bounds, since its width and height
		// become the target size of the load.
		if(FileUtils.fileExists(FileUtils.combinePath(dm.getImageDir(),
				"dish_" + data.get("id").toString() + ".jpg")))
		{
			processImage(data.get("id").toString());
		}
		
		setVisible(true);
	}
	
	// Image
	public void setImage(BufferedImage image)
	{
		ImageIcon icon = new ImageIcon(image);
		picture.setIcon(icon);
		// revalidate and repaint are needed because the icon can arrive asynchronously after the
		// dialog is already showing.
		this.revalidate();
		this.repaint();
	}

	// Image
	private void processImage(String id)
	{
		final DataManager dm = DataManager.getInstance();
		
		// Load image
		BitmapWorkerTask bitmapTask = new BitmapWorkerTask();
		
		bitmapTask.setOnResponseListener(new BitmapWorkerTask.OnResponseListener()
		{
			@Override
			public void onResponse(BufferedImage output)
			{
				if(output != null)
				{
					setImage(output);
				}
			}
			
			@Override
			public void onFail()
			{
				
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
	
	/**
	 * Accepts the quantity only when it is non-empty and MathUtils.isInteger accepts it. The
	 * original border is restored first, so a fixed value clears the red outline.
	 */
	private boolean checkFields()
	{
		if(original == null)
			original = textNumField.getBorder();
		textNumField.setBorder(original);
		boolean ret = true;
		
		if (textNumField.getText().equals("") ||
			!MathUtils.isInteger(textNumField.getText()))
		{	
			textNumField.setBorder(BorderFactory.createMatteBorder(
					2, 2, 2, 2, Color.red));
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Wraps a value's text in single quotes, doubling any quote inside; for example, it's becomes
	 * 'it''s'.
	 */
	private static String sqlLiteral(Object value)
	{
		return "'" + value.toString().replace("'", "''") + "'";
	}
	
	private void setEnableButtons(boolean flag)
	{
		btnOk.setEnabled(flag);
		if(btnCancel != null)
			btnCancel.setEnabled(flag);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = ((JButton)e.getSource()).getText();
		
		// Cancel is recognized by its label text.
		if(cmd.equals(i18n.getText("LBL_CANCEL")))
		{
			dispose();
			return;
		}
		
		if(!checkFields())
			return;
		
		setEnableButtons(false);
		
		// Dishing
		if(cmd.equals(i18n.getText("LBL_ADD")))
		{
			// A quantity of "0" or a missing table selection aborts without writing. Only a
			// missing table also closes the dialog and shows a warning; in both cases the buttons
			// are re-enabled.
			if(textNumField.getText().equals("0") ||
					TableCell.getSelectedCell() == null)
			{
				if(TableCell.getSelectedCell() == null)
				{
					dispose();
					JOptionPane.showConfirmDialog(
							null,
							i18n.getText("ASK_TABLE_SELECTION"),
							i18n.getText("LBL_WARNING"),
							JOptionPane.DEFAULT_OPTION);
				}
				
				setEnableButtons(true);
				return;
			}
			
			// The quantity goes into the statement unquoted as a number, relying on checkFields.
			// Status is fixed at 1, and the row stores the dish name next to its ids.
			DataManager dm = DataManager.getInstance();
			DbHelper db = DbHelper.getInstance();
			// Single quotes are doubled so text values stay inside their SQL literals
			db.execSQL("INSERT INTO 'Order' (idUser,idTypeDish,idDish,idSlot," +
					"quantity,note,price,status,name_dish) VALUES " +
					"('" + String.valueOf(dm.getUsername()).replace("'", "''") + "'," +
					sqlLiteral(data.get("type")) + "," +
					sqlLiteral(data.get("id")) + "," +
					sqlLiteral(TableCell.getSelectedCell().getData().get("id")) + "," +
					textNumField.getText() + "," +
					"'" + textNoteField.getText().replace("'", "''") + "'," +
					sqlLiteral(data.get("price")) + "," +
					"1," + // status
					"'" + data.get("name").toString().replace("'", "''") + "'" +
					")",
					true);
			// The order view is refreshed so the new row shows before the dialog closes.
			OrderController.getInstance().refresh();
			dispose();
		}
	}
}
