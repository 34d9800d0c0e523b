/*
 * Builds and shows a modal receipt for one slot. It reads the slot's order rows whose status is
 * not 2, sorted by dish-type id, and adds one row per order: the dish name on the left, and on the
 * right the quantity times the line total. The line totals are summed and shown under a dashed
 * separator in currency format. Layout is absolute: each row sits spacing pixels below the
 * previous one, and the window height grows with the row count. The constructor does not return
 * until the window closes, because it shows an application-modal dialog.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.database.StructureTables;
import net.lanrelor.restaurant.i18n;

import org.json.simple.JSONObject;

public class BillDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 3475896220413037989L;
	
	public BillDialog(String idSlot) {
		super((JFrame) null, i18n.getText("LBL_BILL"), Dialog.ModalityType.APPLICATION_MODAL);
		
		getContentPane().setBackground(Color.decode("#ffffff"));
		
		int x = 35;
		int y = 35;
		
		int wx = 350;
		int width = 180;
		int height = 15;
		int spacing = height+12;
		int i = 0;
		
		double sum = 0;
		
		DbHelper db = DbHelper.getInstance();
		// idSlot is placed into the SQL text as it is, so it must be a literal the database
		// accepts for that column. Rows with status 2 are left out, and ordering by type id keeps
		// dishes of the same type together.
		ArrayList<JSONObject> orders = db.execResultSQL("SELECT * FROM "+StructureTables.OrderTable.TABLE_NAME+" WHERE "+StructureTables.OrderTable.COLUMN_NAME_ID_SLOT+"="+idSlot+
				" AND "+StructureTables.OrderTable.COLUMN_NAME_STATUS+"!=2"+" ORDER BY "+StructureTables.OrderTable.COLUMN_NAME_ID_TYPE_DISH);
		
		for (JSONObject order:orders) {
			// Quantity and price are parsed from the string form of each row value. A row missing
			// either key throws before any label is added for it.
			int pz = Integer.parseInt(order.get(StructureTables.OrderTable.COLUMN_NAME_QUANTITY).toString());
			double price = Double.parseDouble(order.get(StructureTables.OrderTable.COLUMN_NAME_PRICE).toString());
			// For example, price 4.5 and quantity 3 give a line value of 13.5, which is added to
			// the running total.
			double value = price * pz;
			sum += value;
			
			// The localized text set here is replaced below by the dish name.
			JLabel lblDescr = new JLabel(i18n.getText("LBL_FORM_DESCR"));
			lblDescr.setFont(new Font(Theme.FONT_STYLE2, Font.PLAIN, 12));
			lblDescr.setBounds(x, y+spacing*i, width, height);
			getContentPane().add(lblDescr);
			lblDescr.setText(order.get(StructureTables.OrderTable.COLUMN_NAME_NAME_DISH).toString());
			
			JLabel lblPezzi = new JLabel(i18n.getText("LBL_FORM_NAME_NUM"));
			lblPezzi.setFont(new Font(Theme.FONT_STYLE2, Font.PLAIN, 12));
			// The right column starts at wx-width-x = 350-180-35 = 135 and ends at 315, and its
			// text is right-aligned inside that span.
			lblPezzi.setBounds((wx-width-x), y+spacing*i, width, height);
			lblPezzi.setHorizontalAlignment(SwingConstants.RIGHT);
			getContentPane().add(lblPezzi);
			// fill pads the formatted amount on the left to 7 characters so right-aligned amounts
			// line up; a 5-character amount gets two leading spaces.
			lblPezzi.setText(pz + " x  " + fill(MathUtils.format(value),7,' '));
			
			i++;
		}
		
		JLabel lblValue = new JLabel(i18n.getText("LBL_FORM_NAME_NUM"));
		lblValue.setFont(new Font(Theme.FONT_STYLE2, Font.PLAIN, 12));
		// After the loop, i equals the number of orders, so the separator takes the next free row
		// and the total the row after it.
		lblValue.setBounds((wx-width-x), y+spacing*i, width, height);
		lblValue.setHorizontalAlignment(SwingConstants.RIGHT);
		getContentPane().add(lblValue);
		lblValue.setText("---------------");
		
		JLabel lblValue2 = new JLabel(i18n.getText("LBL_FORM_NAME_NUM"));
		lblValue2.setFont(new Font(Theme.FONT_STYLE2, Font.PLAIN, 12));
		lblValue2.setBounds((wx-width-x), y+spacing*(i+1), width, height);
		lblValue2.setHorizontalAlignment(SwingConstants.RIGHT);
		getContentPane().add(lblValue2);
		lblValue2.setText(MathUtils.formatCurrency(sum));
		
		
		// The height adds one spacing per order to a fixed 170 pixels; for example, 3 orders give
		// 170+27*3 = 251.
		setSize(new Dimension(wx,170+(spacing*i)));
		setResizable(false);
		setLocationRelativeTo(null);
		// With a null layout, the setBounds values given above decide where each label appears.
		getContentPane().setLayout(null);
		
		setVisible(true);
	}

	/**
	 * Left-pads to the given length and never truncates: a string already at or above length is
	 * returned unchanged.
	 */
	private String fill(String stringa, int length, char charToFill) {
		int len = length-stringa.length();
    	if (len<0) len=0;
    	if (len==0) return stringa;
    	return getStringWithLengthAndFilledWithCharacter(len, charToFill)+stringa;
	}
	
	/**
	 * Returns an empty string for zero or negative lengths.
	 */
	private String getStringWithLengthAndFilledWithCharacter(int length, char charToFill) {
        if (length > 0) {
			char[] array = new char[length];
			Arrays.fill(array, charToFill);
			return new String(array);
        }
        return "";
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Closes the dialog for any action event delivered to this listener.
		dispose();
	}
}
