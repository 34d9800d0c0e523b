/*
 * Opens a modal dialog for editing one order row: it shows the row's quantity and note, Save
 * writes them back to the 'Order' table, Delete removes the row, and Cancel closes without
 * changes. The row ID is read from the OrderCell in the constructor and kept in cellID for the SQL
 * statements. After any write the OrderController is refreshed and the dialog disposed. On save, a
 * quantity of exactly "0" deletes the row instead of updating it.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.pmlib.net.utils.StringUtils;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.order.OrderCell;
import net.lanrelor.restaurant.controller.order.OrderController;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.database.StructureTables;
import net.lanrelor.restaurant.i18n;

public class OrderDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5053991923383306288L;
	private JTextField textNumField;
	private JTextField textDescrField;
	private JButton btnOk;
	private JButton btnDelete;
	private JButton btnCancell;
	private String cellID;
	/**
	 * Border captured on the first validation and restored on every later one, so an earlier red
	 * error border is cleared.
	 */
	private Border original;
	
	public OrderDialog(OrderCell cell) {
		super(null, (i18n.getText("LBL_MANAGE") + " " + i18n.getText("LBL_ORDER")), Dialog.ModalityType.APPLICATION_MODAL);
		getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));
		
		setResizable(false);
		setSize(new Dimension(480, 245));
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		
		int x = 35;
		int y = 35;
		int width = 200;
		int height = 25;
		int spacing = height + 15;
		
		JLabel lblNum = new JLabel(i18n.getText("LBL_FORM_ORDER_QUANTITY"));
		lblNum.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblNum.setBounds(x, y, width, height);
		getContentPane().add(lblNum);
		
		
		JLabel lblDescr = new JLabel(i18n.getText("LBL_FORM_ORDER_NOTE"));
		lblDescr.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblDescr.setBounds(x, y + spacing, width, height);
		getContentPane().add(lblDescr);
		
		textNumField = new JTextField();
		textNumField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textNumField.setBounds(x + 200, y, width, height);
		getContentPane().add(textNumField);
		textNumField.setColumns(10);
		
		textDescrField = new JTextField();
		textDescrField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textDescrField.setBounds(x + 200, y + spacing, width, height);
		getContentPane().add(textDescrField);
		textDescrField.setColumns(10);
		
		btnOk = new JButton(i18n.getText("LBL_SAVE"));
		// Buttons sit at 245 - 90 = 155 pixels, below the two rows at y = 35 and 75.
		btnOk.setBounds(x, getSize().height - 90, 100, height);
		getContentPane().add(btnOk);
		btnOk.addActionListener(this);
		
		btnCancell = new JButton(i18n.getText("LBL_CANCEL"));
		btnCancell.setBounds(x + 240, getSize().height - 90, 100, height);
		getContentPane().add(btnCancell);
		btnCancell.addActionListener(this);
		
		// The ID is read once here and used by both the delete and the update statements; the
		// cell's data must contain an "ID" entry.
		cellID = cell.getData().get("ID").toString();
		
		btnDelete = new JButton(i18n.getText("LBL_DELETE"));
		btnDelete.setBounds(x + 120, getSize().height - 90, 100, height);
		getContentPane().add(btnDelete);
		btnDelete.addActionListener(this);
		
		// A missing quantity or note leaves its field blank.
		if(cell.getData().get("quantity") != null) {
			textNumField.setText(cell.getData().get("quantity").toString());
		}
	
		if(cell.getData().get("note") != null) {
			textDescrField.setText(cell.getData().get("note").toString());
		}

		setVisible(true);
	}
	
	/**
	 * Only the quantity is validated: it must be non-empty and pass MathUtils.isInteger. The note
	 * may be empty.
	 */
	private boolean checkFields() {
		if(this.original == null) {
			this.original = textNumField.getBorder();
		}
		
		textNumField.setBorder(original);
		
		boolean ret = true;
	
		if(textNumField.getText().equals("") || !MathUtils.isInteger(textNumField.getText())) {
			textNumField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Color.red));
			ret = false;
		} 
		
		return ret;
	}
	
	private void setEnableButtons(boolean flag) {
		btnOk.setEnabled(flag);
		if(btnDelete != null) btnDelete.setEnabled(flag);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel is matched by the source button itself, while Delete and Save are matched by
		// their localized labels.
		String cmd = ((JButton)e.getSource()).getText();
		DbHelper db = DbHelper.getInstance();

		
		if(e.getSource() == btnCancell) {
			dispose();
		} else if(cmd.equals(i18n.getText("LBL_DELETE"))) {
			
			setEnableButtons(false);
			
			// Delete skips validation, so a row can be removed even while the quantity field holds
			// invalid text.
			db.execSQL("DELETE FROM 'Order' WHERE ID=" + cellID, true);
		
			OrderController.getInstance().refresh();
		
			dispose();
			
		} else if(checkFields()) {
			
			setEnableButtons(false);
			
			if(cmd.equals(i18n.getText("LBL_SAVE"))) {
				
				// a quantity of zero removes the order
				if(textNumField.getText().equals("0")) {
					db.execSQL("DELETE FROM 'Order' WHERE ID=" + cellID, true);
				} else {
					// Quantity is written unquoted because it passed the integer check; the note
					// goes through StringUtils.escape and is wrapped in single quotes.
					db.execSQL("UPDATE 'Order' SET quantity=" + textNumField.getText() + "," + StructureTables.OrderTable.COLUMN_NAME_NOTE + "='" + StringUtils.escape(textDescrField.getText()) + "' WHERE " + StructureTables.OrderTable._ID + "=" + cellID, true);
				}
				
			} 

			OrderController.getInstance().refresh();
			
			dispose();
		
		} 
		
	}

}
