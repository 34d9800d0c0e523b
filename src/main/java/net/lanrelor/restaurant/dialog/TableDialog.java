/*
 * Modal dialog that creates, updates or deletes a restaurant table through an HTTP POST, then
 * reloads the local table list from the server's reply. The constructor lays out three
 * fixed-position fields and the buttons, and switches to edit mode when the given cell is an
 * existing table. actionPerformed validates the fields (skipped for delete), disables the action
 * buttons and sends a command chosen by the pressed button's label. On a reply whose error string
 * is empty, the JSON is saved under the data directory and handed to DataManager, slot state is
 * rebuilt and the table view refreshed before the dialog closes; otherwise the name field is
 * outlined red and the buttons come back.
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
import javax.swing.JTextField;
import javax.swing.border.Border;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.http.ITaskListener;
import net.lanrelor.pmlib.net.http.SimpleHttpRequest;
import net.lanrelor.pmlib.net.http.SimpleHttpTask;
import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.pmlib.net.utils.StringUtils;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.controller.table.TableController;
import net.lanrelor.restaurant.i18n;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class TableDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 8987693143953348529L;

    private JTextField textNameField;
    private JTextField textDescrField;

    private JTextField textNumField;

    private JButton btnOk;
    private JButton btnDelete;
    private JButton btnCancell;

    /**
     * Server id of the table being edited; stays null in add mode, and only the update and delete
     * commands send it.
     */
    private String cellID;

    /**
     * Border of the name field, captured on the first validation and used to clear red highlights
     * before each re-check.
     */
    private Border original;

    public TableDialog(TableCell cell) {

	super(null, i18n.getText("LBL_MANAGE") + " " + i18n.getText("LBL_TABLE"),
		ModalityType.APPLICATION_MODAL);

	getContentPane().setBackground(Color.decode(Theme.COLOR_DIALOG));
	setResizable(false);
	// Fixed size: buttons sit 90 pixels above the bottom edge, so at 285 high they are at y 195,
	// below the third row, which spans 115 to 140.
	setSize(new Dimension(480, 285));
	setLocationRelativeTo(null);
	// Null layout, so every component gets absolute bounds from x, y, width and height below.
	getContentPane().setLayout(null);

	int x = 35;
	int y = 35;
	int width = 200;
	int height = 25;
	// Each row is 40 pixels below the previous one (25 high plus a 15 gap), so rows start at 35,
	// 75 and 115.
	int spacing = height + 15;

	/**
	 * Labels
	 */

	JLabel lblName = new JLabel(i18n.getText("LBL_FORM_NAME_NUM"));
	lblName.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
	lblName.setBounds(x, y, width, height);
	getContentPane().add(lblName);

	JLabel lblDescr = new JLabel(i18n.getText("LBL_FORM_DESCR"));
	lblDescr.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
	lblDescr.setBounds(x, y + spacing, width, height);
	getContentPane().add(lblDescr);

	JLabel lblNum = new JLabel(i18n.getText("LBL_FORM_TABLE_NUM"));
	lblNum.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
	lblNum.setBounds(x, y + 2 * spacing, width, height);
	getContentPane().add(lblNum);

	/**
	 * TextFields
	 */
	textNameField = new JTextField();
	textNameField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
	// Fields sit 200 pixels right of their labels, at x 235.
	textNameField.setBounds(200 + x, y, width, height);
	getContentPane().add(textNameField);
	textNameField.setColumns(10);

	textDescrField = new JTextField();
	textDescrField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
	textDescrField.setBounds(200 + x, y + spacing, width, height);
	getContentPane().add(textDescrField);
	textDescrField.setColumns(10);

	textNumField = new JTextField();
	textNumField.setFont(new Font(Theme.FONT_STYLE, Font.PLAIN, 15));
	textNumField.setBounds(200 + x, y + 2 * spacing, width, height);
	getContentPane().add(textNumField);
	textNumField.setColumns(10);

	/**
	 * Buttons
	 */
	btnOk = new JButton(i18n.getText("LBL_ADD"));
	// Button x positions are 35 for OK, 155 for delete and 275 for cancel.
	btnOk.setBounds(x, getSize().height - 90, 100, height);
	getContentPane().add(btnOk);
	btnOk.addActionListener(this);

	btnCancell = new JButton(i18n.getText("LBL_CANCEL"));
	btnCancell.setBounds(x + 240, getSize().height - 90, 100, height);
	getContentPane().add(btnCancell);
	btnCancell.addActionListener(this);

	// an existing table is being edited
	if (cell.getType() == TableCell.TYPE_CELL) {

	    // The cell data must hold an id here, since toString on a missing value throws
	    // NullPointerException.
	    cellID = cell.getData().get("id").toString();

	    // The OK button's label decides the command later, so this relabel sends the click down
	    // the update path.
	    btnOk.setText(i18n.getText("LBL_SAVE"));

	    btnDelete = new JButton(i18n.getText("LBL_DELETE"));
	    btnDelete.setBounds(x + 120, getSize().height - 90, 100, height);
	    getContentPane().add(btnDelete);
	    btnDelete.addActionListener(this);

	    if (cell.getData().get("name") != null)
		textNameField.setText(cell.getData().get("name").toString());

	    if (cell.getData().get("descr") != null)
		textDescrField.setText(cell.getData().get("descr").toString());

	    if (cell.getData().get("num") != null)
		textNumField.setText(cell.getData().get("num").toString());

	}

	// The dialog is application-modal, so this call blocks the constructor until the dialog is
	// disposed.
	this.setVisible(true);
    }

    /**
     * Resets both borders first so earlier red highlights vanish, then outlines each empty or
     * non-integer field; both are tested even when the first fails, so all errors show at once.
     * The name must also be an integer: "5" passes, "Terrace" fails. The description is never
     * checked.
     */
    private boolean checkFields() {

	if (original == null)
	    original = textNameField.getBorder();

	textNameField.setBorder(original);
	textNumField.setBorder(original);

	boolean ret = true;

	if (textNameField.getText().equals("")
		|| !MathUtils.isInteger(textNameField.getText())) {
	    textNameField
		    .setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2,
			    Color.red));
	    ret = false;
	}
	if (textNumField.getText().equals("")
		|| !MathUtils.isInteger(textNumField.getText())) {
	    textNumField
		    .setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2,
			    Color.red));
	    ret = false;
	}

	return ret;
    }

    /**
     * Cancel is left out, so the user can still close the dialog while a request is pending.
     */
    private void setEnableButtons(boolean flag) {

	btnOk.setEnabled(flag);

	if (btnDelete != null)
	    btnDelete.setEnabled(flag);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	// The command is the button text matched against i18n labels, so LBL_ADD, LBL_SAVE and
	// LBL_DELETE must resolve to distinct strings.
	String cmd = ((JButton) e.getSource()).getText();

	if (e.getSource() == btnCancell)
	    dispose();

	else if (cmd.equals(i18n.getText("LBL_DELETE")) || checkFields()) {

	    // Delete skips checkFields by short-circuit. Buttons stay disabled until a response
	    // arrives, so a second click cannot send another request meanwhile.
	    setEnableButtons(false);

	    final DataManager dm = DataManager.getInstance();
	    SimpleHttpTask task = new SimpleHttpTask();
	    task.setOnResponseListener(new ITaskListener.OnResponseListener() {
		@Override
		public void onResponse(String output) {

		    JSONObject jobj = FileUtils.parseJSON(output);

		    // A reply without "result" changes nothing: the buttons stay disabled and the dialog
		    // stays open.
		    if (jobj.get("result") != null) {

			// The error key must be present alongside result; only an empty string counts as
			// success.
			if (jobj.get("error").equals("")) {

			    // The whole reply is persisted first, then its result array replaces the in-memory
			    // table data.
			    FileUtils.saveJSONFile(jobj, dm.getDataDir(),
				    "table");

			    JSONArray tables = (JSONArray) jobj.get("result");
			    dm.setTableData(tables);

			    // Slot state is reinitialised after the new table list is set, and only then is
			    // the view refreshed.
			    dm.initSlotState();

			    TableController.getInstance().refresh();

			    dispose();
			}

			else {

			    // A server-reported error highlights the name field and re-enables the buttons so
			    // the user can edit and retry.
			    textNameField
				    .setBorder(BorderFactory.createMatteBorder(2,
					    2, 2, 2, Color.red));

			    setEnableButtons(true);
			}

		    }

		}

		@Override
		public void onFail() {

		    // A failed request is handled the same way as a server-reported error.
		    textNameField
			    .setBorder(BorderFactory.createMatteBorder(2,
				    2, 2, 2, Color.red));

		    setEnableButtons(true);
		}
	    });

	    SimpleHttpRequest req = new SimpleHttpRequest("post",
		    "http://api.example:8080/Restourant/Table");
	    // Credentials from DataManager are sent with every command.
	    req.setParam("user", dm.getUsername());
	    req.setParam("pass", dm.getPassword());
	    // Create sends no id, only the three field values.
	    if (cmd.equals(i18n.getText("LBL_ADD"))) {

		req.setParam("cmd", "create");
		req.setParam("name", textNameField.getText());
		// Only the description is escaped; name and number already passed the integer check.
		req.setParam("desc",
			StringUtils.escape(textDescrField.getText()));
		req.setParam("num", textNumField.getText());

		task.setRequest(req);
		task.execute();
	    }

	    else if (cmd.equals(i18n.getText("LBL_SAVE"))) {

		req.setParam("cmd", "update");
		req.setParam("id", cellID);
		req.setParam("name", textNameField.getText());
		req.setParam("desc",
			StringUtils.escape(textDescrField.getText()));
		req.setParam("num", textNumField.getText());

		task.setRequest(req);
		task.execute();
	    }

	    else if (cmd.equals(i18n.getText("LBL_DELETE"))) {

		// Delete sends just the id with the credentials, ignoring the field contents.
		req.setParam("cmd", "delete");
		req.setParam("id", cellID);

		task.setRequest(req);
		task.execute();
	    }

	}
    }

}
