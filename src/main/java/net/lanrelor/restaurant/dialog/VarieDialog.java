/*
 * Modal dialog that adds, edits or removes an order row labelled with LBL_VARIE, working directly
 * on the local database instead of over HTTP. Passing null opens it in add mode; passing an order
 * object prefills quantity and price, adds a delete button and keeps the object for its ID.
 * actionPerformed picks the action from the pressed button's label. Delete and save run DELETE or
 * UPDATE statements on the Order table, while add inserts a row tied to the currently selected
 * table cell. Each database change refreshes the order view and closes the dialog.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.order.OrderController;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.database.StructureTables;
import net.lanrelor.restaurant.i18n;

import org.json.simple.JSONObject;

public class VarieDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -8586880009815354499L;

	private JTextField textNumField;
	private JTextField textPriceField;

	private JButton btnOk;
	private JButton btnDelete;
	private JButton btnCancell;

	/**
	 * Border of the quantity field, captured on the first validation and reused to clear red
	 * highlights.
	 */
	private Border original;
	
	/**
	 * The order being edited; null in add mode, where no delete or save button is offered.
	 */
	private JSONObject data = null;

	public VarieDialog(JSONObject obj) {
		
		super(null, i18n.getText("LBL_MANAGE") + " "
				+ i18n.getText("LBL_VARIE"), ModalityType.APPLICATION_MODAL);

		getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));
		setResizable(false);
		// At 245 high the buttons sit at y 155, below the second row, which ends at 100.
		setSize(new Dimension(480, 245));
		setLocationRelativeTo(null);
		getContentPane().setLayout(null);

		int x = 35;
		int y = 35;
		int width = 200;
		int height = 25;
		int spacing = height + 15;

		/**
		 * Labels
		 */

		JLabel lblNum = new JLabel(i18n.getText("LBL_FORM_ORDER_QUANTITY"));
		lblNum.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblNum.setBounds(x, y, width, height);
		getContentPane().add(lblNum);

		JLabel lblPrice = new JLabel(i18n.getText("LBL_FORM_DISH_PRICE"));
		lblPrice.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		lblPrice.setBounds(x, y + spacing, width, height);
		getContentPane().add(lblPrice);

		/**
		 * TextFields
		 */

		textNumField = new JTextField();
		textNumField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textNumField.setBounds(200 + x, y, width, height);
		getContentPane().add(textNumField);
		textNumField.setColumns(10);

		textPriceField = new JTextField();
		textPriceField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
		textPriceField.setBounds(200 + x, y + spacing, width, height);
		getContentPane().add(textPriceField);
		textPriceField.setColumns(10);

		/**
		 * Buttons
		 */
		btnOk = new JButton(i18n.getText("LBL_ADD"));
		btnOk.setBounds(x, getSize().height - 90, 100, height);
		getContentPane().add(btnOk);
		btnOk.addActionListener(this);

		btnCancell = new JButton(i18n.getText("LBL_CANCEL"));
		btnCancell.setBounds(x + 240, getSize().height - 90, 100, height);
		getContentPane().add(btnCancell);
		btnCancell.addActionListener(this);

		// A null object keeps add mode with empty fields.
		if (obj != null) {
			
			data = obj;
			
			btnOk.setText(i18n.getText("LBL_SAVE"));

			btnDelete = new JButton(i18n.getText("LBL_DELETE"));
			btnDelete.setBounds(x + 120, getSize().height - 90, 100, height);
			getContentPane().add(btnDelete);
			btnDelete.addActionListener(this);

			if (obj.get("quantity") != null)
				textNumField.setText(obj.get("quantity").toString());

			if (obj.get("price") != null)
				textPriceField.setText(obj.get("price").toString());

		}

		// Application-modal, so this blocks the constructor until the dialog is disposed.
		this.setVisible(true);
	}

	/**
	 * Quantity must pass isInteger and price isFloat. Both are tested even if the first fails, so
	 * both highlights can show together.
	 */
	private boolean checkFields() {

		if (original == null)
			original = textNumField.getBorder();

		textNumField.setBorder(original);
		textPriceField.setBorder(original);

		boolean ret = true;

		if (textNumField.getText().equals("")
				|| !MathUtils.isInteger(textNumField.getText())) {
			textNumField.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2,
					Color.red));
			ret = false;
		}

		if (textPriceField.getText().equals("")
				|| !MathUtils.isFloat(textPriceField.getText())) {
			textPriceField.setBorder(BorderFactory.createMatteBorder(2, 2, 2,
					2, Color.red));
			ret = false;
		}

		return ret;
	}

	/**
	 * Cancel is never disabled.
	 */
	private void setEnableButtons(boolean flag) {

		btnOk.setEnabled(flag);

		if (btnDelete != null)
			btnDelete.setEnabled(flag);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The command is the button text, compared with i18n labels.
		String cmd = ((JButton) e.getSource()).getText();

		final DbHelper db = DbHelper.getInstance();

		if (e.getSource() == btnCancell)
			dispose();

		else {
			
			// Delete skips validation and removes the row by the ID held in data.
			if (cmd.equals(i18n.getText("LBL_DELETE"))) {

				setEnableButtons(false);

				// Update DB
				String sql = "DELETE FROM 'Order' WHERE ID="
						+ data.get("ID").toString();

				db.execSQL(sql, true);

				OrderController.getInstance().refresh();

				dispose();

			} else if (checkFields()) {

				setEnableButtons(false);

				if (cmd.equals(i18n.getText("LBL_SAVE"))) {

					// a quantity of 0 removes the order
					if (textNumField.getText().equals("0")) {

						// Update DB
						String sql = "DELETE FROM 'Order' WHERE ID="
								+ data.get("ID").toString();

						db.execSQL(sql, true);
					} else {
						// Update DB
						String sql = "UPDATE 'Order' SET " + StructureTables.OrderTable.COLUMN_NAME_QUANTITY + "="
								+ textNumField.getText() + ","
								+ StructureTables.OrderTable.COLUMN_NAME_PRICE + "='"
								+ textPriceField.getText()
								+ "' WHERE " + StructureTables.OrderTable._ID + "=" + data.get("ID").toString();

						// With quantity 3 and price 4.5 this sets quantity to 3 and price to '4.5'
						// for data's ID. Only the exact text "0" deletes, so "00" is stored as an
						// update.
						db.execSQL(sql, true);

					}

					OrderController.getInstance().refresh();

					dispose();

				} else if (cmd.equals(i18n.getText("LBL_ADD"))) {

					// A quantity of exactly "0" with a table selected closes the dialog without
					// inserting.
					if (!textNumField.getText().equals("0") && TableCell.getSelectedCell() != null) {
						String sql = "";

						// Supplies the user name for the new row.
						final DataManager dm = DataManager.getInstance();

						// Insert order on DB
						sql = "INSERT INTO 'Order' "
								+ "(idUser,idTypeDish,idDish,idSlot,quantity,note,price,status,name_dish) "
								+ "VALUES ('"
								+ String.valueOf(dm.getUsername()).replace("'", "''")
								+ "'"
								+ ","
								+ -1
								+ ","
								+ -1
								+ ","
								+ TableCell.getSelectedCell().getData().get("id")
										.toString()
								+ ","
								+ textNumField.getText()
								+ ","
								+ "''"
								+ ","
								+ textPriceField.getText()
								+ ","
								+ "1" + "," + "'"
								+ i18n.getText("LBL_VARIE") + "'" + ")";

						// The row uses -1 for dish type and dish, the selected cell's id as slot,
						// an empty note, status 1, the price unquoted and LBL_VARIE as dish name;
						// single quotes in the user name are doubled.
						db.execSQL(sql, true);

						OrderController.getInstance().refresh();

						dispose();

					} else if (TableCell.getSelectedCell() == null) {

						// With no table selected, the dialog closes first and then a warning asks
						// the user to select one.
						dispose();

						JOptionPane.showConfirmDialog(
								null,
								i18n.getText("ASK_TABLE_SELECTION"),
								i18n.getText("LBL_WARNING"),
								JOptionPane.DEFAULT_OPTION);

					} else
						dispose();
				}

			}
			
		}

	}

}
