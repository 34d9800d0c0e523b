/*
 * Shows one dining table as a 185x140 panel, or through the String constructor a "+" cell for
 * adding tables, and handles its mouse gestures. A static field holds the single selected table
 * across all cells. Selection is allowed only on open tables (state 1) and is mirrored in Main's
 * table label. A short left release toggles selection, a right release or any release on the plus
 * cell opens TableDialog, and a left press held for 700 ms opens or closes the table. Opening or
 * closing updates the cell, DataManager and the Slot row. Cells are rebuilt on every
 * TableController refresh, so the constructor moves the selection to the new instance of the same
 * table.
 */
package net.lanrelor.restaurant.controller.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.restaurant.DataManager;
import net.lanrelor.restaurant.Main;
import net.lanrelor.restaurant.Theme;
import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.dialog.TableDialog;
import net.lanrelor.restaurant.i18n;

import org.json.simple.JSONObject;

public class TableCell extends JPanel implements MouseListener {

	private static final long serialVersionUID = -4845343446752112854L;

	public static final int TYPE_CELL = 0;
	public static final int TYPE_PLUS = 1;
	
	public static final int width = 185;
	public static final int height = 140;
	
	private JSONObject data;
	
	private int type;
	
	/**
	 * Shared by all cells and compared by identity in select, so it must refer to the cell
	 * instance currently on screen.
	 */
	private static TableCell selectedCell = null;
	
	private int stateCell;
	/**
	 * This is 0 while a press is pending or after a short press, and 1 once the long-press action
	 * has run. mouseReleased reads it to skip the short-click action.
	 */
	private int pressStatus = 0;
	
	private Timer timer;
	
	public TableCell(JSONObject d)
	{
		setType(TYPE_CELL);
		
		setData(d);
		
		stateCell = 0;
		
		Dimension size = new Dimension(width, height);
		
		setBackground(Color.decode(Theme.COLOR_TABLE));
		
		// Imposto la misura del JPanel
		setMinimumSize(size);
		setMaximumSize(size);
		setPreferredSize(size);
		
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		
		// Set the manual layout
		setLayout(null);
		
		if(d!=null)
		{

			// Verifico se la cella è attiva o no
			stateCell = (Integer)d.get("state");
			if(stateCell==1)
				setBackground(Color.decode(Theme.COLOR_TABLE_FULL));
			
			// After a refresh the previously selected cell is discarded. The new cell with the
			// same id takes over the static reference and the highlight, so later identity checks
			// in select keep working.
			if(selectedCell!=null&&selectedCell.getData().get("id").toString().equals(data.get("id").toString()))
			{
				setBorder(BorderFactory.createLineBorder(Color.decode(Theme.COLOR_TABLE_SEL)));
				selectedCell = this;
			}
			
			JLabel name = new JLabel("n. " + d.get("name").toString());
			name.setBounds(15, 10, 100, 25);
			name.setFont(new Font(Theme.FONT_STYLE,Font.BOLD,16));
			add(name);
			
			JLabel seatsLbl = new JLabel(i18n.getText("LBL_POS")+" " + d.get("num").toString());
			seatsLbl.setHorizontalAlignment(SwingConstants.RIGHT);
			seatsLbl.setBounds(71, 10, 100, 25);
			seatsLbl.setFont(new Font(Theme.FONT_STYLE,Font.PLAIN,16));
			add(seatsLbl);
			
			JLabel totLbl = new JLabel(i18n.getText("LBL_TOT")+": " + MathUtils.formatCurrency((Double)d.get("tot")));
			totLbl.setBounds(15, 102, 170, 25);
			totLbl.setFont(new Font(Theme.FONT_STYLE,Font.PLAIN,16));
			add(totLbl);
			
			// Nascondo il totale parziale se è zero
			if(((Double)d.get("tot"))==0)
				totLbl.setVisible(false);
			
			name.addMouseListener(this);
			seatsLbl.addMouseListener(this);
			totLbl.addMouseListener(this);
		}
		
		addMouseListener(this);
	}

	public TableCell(String title)
	{
		// The cast picks the JSONObject constructor. With null data it skips every label and sets
		// only size, colour, border and the panel listener.
		this((JSONObject)null);
		
		setType(TYPE_PLUS);
		
		setLayout(null);

		JLabel l = new JLabel(title, SwingConstants.CENTER);
		l.setBounds(0, 0, width, height-7);
		l.setFont(new Font(Theme.FONT_STYLE,Font.PLAIN, 55));
		add(l);
		
		l.addMouseListener(this);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	/**
	 * With value true, only an open table can be selected. Clicking the selected table again
	 * deselects it; otherwise the previous selection is cleared before the new table is
	 * highlighted and named in Main. With value false, the static selection is cleared only if it
	 * is this cell, while the border and label are reset for any non-null cell.
	 */
	private void select(TableCell clicked, boolean value)
	{
		if(value)
		{
			if(clicked!=null&&clicked.getStateCell()==1)
			{
				if(clicked==selectedCell)
					select(clicked,false);
				else
				{
					// When nothing was selected, this call receives null and does nothing.
					select(selectedCell,false);
					selectedCell = clicked;
					clicked.setBorder(BorderFactory.createLineBorder(Color.decode(Theme.COLOR_TABLE_SEL)));
					Main.setLabelTable(i18n.getText("LBL_SEL_TABLE")+": n."+clicked.getData().get("name").toString());
				}
			}
		}
		else
		{
			if(selectedCell!=null&&selectedCell==clicked)
				selectedCell = null;
			if(clicked!=null)
			{
				clicked.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
				Main.setLabelTable(i18n.getText("LBL_SEL_TABLE")+": "+i18n.getText("LBL_NO_TABLE"));
			}
		}
	}

	public int getStateCell() {
		return stateCell;
	}

	public void setStateCell(int stateCell) {
		this.stateCell = stateCell;
	}
	
	public static TableCell getSelectedCell() {
		return selectedCell;
	}

	/**
	 * Unlike select, this sets the selection without checking the table state or touching any
	 * border.
	 */
	public static void setSelectedCell(TableCell selectedCell) 
	{
		TableCell.selectedCell = selectedCell;
		if(selectedCell!=null)
			Main.setLabelTable(i18n.getText("LBL_SEL_TABLE")+": n."+selectedCell.getData().get("name").toString());
		else
			Main.setLabelTable(i18n.getText("LBL_SEL_TABLE")+": "+i18n.getText("LBL_NO_TABLE"));
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		
		pressStatus = 0;
		
		if(timer==null)
			timer = new Timer();
		
		// The task fires once after 700 ms and cancels itself on that first run, so the 1 ms
		// period never repeats it. A release before then cancels the timer, so only held presses
		// reach the task.
		timer.schedule(new TimerTask() {
            public void run() 
            {
            	// the long press is handled on the EDT, where the release and the other Swing calls run
            	cancel();
            	SwingUtilities.invokeLater(new Runnable() {
            	public void run() {
            	// This is set before the action so that the coming release skips the short-click
            	// handling.
            	pressStatus = 1;
               
               if(timer!=null)
               {
            	   // Clearing the field makes the next press build a new Timer, since a cancelled
            	   // Timer cannot schedule more tasks.
            	   timer.cancel();
            	   timer = null;
               }

               int modifiers = e.getModifiers();
             		
          		if((modifiers&InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK&&type==TYPE_CELL)
          		{
          			DbHelper db = DbHelper.getInstance();
          			DataManager dm = DataManager.getInstance();
          			
          			// A closed table opens at once. An open table closes directly only when its
          			// total is zero; otherwise the user chooses between closing the orders,
          			// deleting them, or cancelling.
          			if(stateCell==0)
          			{		
          				// Attivo il tavolo
          				stateCell = 1;
          				setBackground(Color.decode(Theme.COLOR_TABLE_FULL));
          				
          				// Update del DataManager
          				dm.getTableData().get(data.get("id").toString()).put("state", stateCell);
          				// Update del DataBase
          				db.execSQL("UPDATE 'Slot' SET state="+stateCell+" WHERE ID="+data.get("id").toString(),true);
          			}    			
          			else	
          			{
          				
          				// Tavolo senza comande. Verifica preliminare
          				
          				if(((Double)data.get("tot"))==0)
          				{ 
          					// Chiudo il tavolo
          					stateCell = 0;
              				setBackground(Color.decode(Theme.COLOR_TABLE));
              				
              				// Closing also drops the selection, because only open tables may stay
              				// selected.
              				select(TableCell.this, false);
              				
              				// Update del DataManager
          					dm.getTableData().get(data.get("id").toString()).put("state", stateCell);
          					// Aggiornamento del DataBase
          					db.execSQL("UPDATE 'Slot' SET state="+stateCell+" WHERE ID="+data.get("id").toString(),true);
          				}
          				
          				else
          				{
          					// Dialog: cancella comande o conferma?
              				int value = JOptionPane.showOptionDialog(null,
              						i18n.getText("ASK_CHOICE_ORDER"),    
              						i18n.getText("LBL_WARNING"), 
              						JOptionPane.YES_NO_CANCEL_OPTION, 
              						JOptionPane.QUESTION_MESSAGE, 
              						null, 
              						new Object[]{
              							i18n.getText("LBL_CLOSE_ORDER"), 
              							i18n.getText("LBL_CANCEL_ORDER"),
              							i18n.getText("LBL_CANCEL")}, 
              						"default");
              				
              				// Conferma ordini
              				if (value == 0)
              		        {
              					// Index 0 is the first button and index 1 the second. Cancel, or
              					// closing the dialog (which returns -1), matches neither branch
              					// and leaves the table as it is.
              					dm.closeOrder(data.get("id").toString());
              		        }
              				// Cancella ordini
              		        else if (value == 1)
              		        {
              		        	dm.deleteOrder(data.get("id").toString());
              		        }
          				}
          			}
          		}
            
            	}
            	});
            }
		},
		700,
		1);
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		
		// Cancelling here stops a pending long press. After a long press has run, the timer is
		// already null.
		if(timer!=null)
       {
    	   timer.cancel();
    	   timer = null;
       }
		
		// Solo se pressStatus == 0. Altrimenti ho attivato il Timer
		if(pressStatus==0)
    	{
		
			// This branch is reached only for short presses, since a completed long press has set
			// pressStatus to 1.
			int modifiers = e.getModifiers();
			
			// Dettaglio tavolo
			if((modifiers&InputEvent.BUTTON3_MASK)==InputEvent.BUTTON3_MASK||type==TYPE_PLUS)
			{
				new TableDialog(this);
			}
			// Selezione tavolo
			else if((modifiers&InputEvent.BUTTON1_MASK)==InputEvent.BUTTON1_MASK&&type==TYPE_CELL)
			{
				select(this, true);
			}
    	}

		// Resetting the flag makes the next press start in the short-click state.
		pressStatus = 0;
	}
}
