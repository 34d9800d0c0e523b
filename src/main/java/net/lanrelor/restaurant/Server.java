/*
 * Answers UDP messages. dispatch parses each datagram as JSON, picks a branch by its "type" field
 * and replies to the sender's address and port with a JSON object whose "type_response" names the
 * request handled. The requests read or change the 'Slot' and 'Order' tables through DbHelper and
 * keep DataManager's in-memory table data in step. Requests that change state also refresh the
 * table view, and the order view too when the affected table is the selected one.
 */
package net.lanrelor.restaurant;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.socket.UDPServerThread;
import net.lanrelor.restaurant.controller.order.OrderController;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.controller.table.TableController;
import net.lanrelor.restaurant.database.DbHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Server extends UDPServerThread {
	
	public Server(int port) {
		super(port);
	}
	
	// Quotes a value as an SQL string literal, escaping embedded quotes
	private static String sqlText(Object value) {
		// Example: O'Brien becomes 'O''Brien'. A null value throws NullPointerException from
		// toString.
		return "'" + value.toString().replace("'", "''") + "'";
	}
	
	// Passes plain numbers through unchanged; anything else becomes NULL
	private static String sqlNumber(Object value) {
		// Accepts an optional minus sign, digits and an optional fraction: "12" and "-3.50" pass,
		// while "1e3", ".5", "" and null (rendered as "null") all become NULL.
		String text = String.valueOf(value);
		return text.matches("-?\\d+(\\.\\d+)?") ? text : "NULL";
	}
	
	/**
	 * Builds {"slot_state": {slotId: {"state", "tot"}}} from every Slot row; each row's ID must
	 * have an entry in DataManager's table data, or the "tot" lookup throws NullPointerException.
	 */
	private JSONObject getSlotStates() {
		DbHelper db = DbHelper.getInstance();
		DataManager dm = DataManager.getInstance();
		
		JSONObject response = new JSONObject();
		JSONObject slot_state = new JSONObject();
		
		ArrayList<JSONObject> states = db.execResultSQL("SELECT * FROM 'Slot'");
		for (JSONObject state : states) {
			JSONObject table = new JSONObject();
			table.put("state",state.get("state").toString());
			table.put("tot",dm.getTableData().get(state.get("ID").toString()).get("tot").toString());
			slot_state.put(state.get("ID").toString(), table);
		}
		response.put("slot_state", slot_state);
		
		return response;
	}
	
	private JSONObject getTableOrders(String tableID,String state) {
		DbHelper db = DbHelper.getInstance();
		JSONObject response = new JSONObject();
		// A null tableID becomes NULL, and idSlot=NULL matches no row, so the reply then carries
		// an empty list.
		ArrayList<JSONObject> orders = db.execResultSQL("SELECT * FROM 'Order' WHERE idSlot="+sqlNumber(tableID)+
				" AND status="+sqlNumber(state));
		
		for (JSONObject ord :orders) {
			// Rows are reshaped for the reply: marked with mode "r", ID copied to idOrder, and
			// date and ID removed.
			ord.put("mode", "r");
			ord.put("idOrder", ord.get("ID").toString());
			ord.remove("date");
			ord.remove("ID");
		}
		response.put("orders", orders);
		
		return response;
	}
	
	@Override
	protected void dispatch(String message, InetAddress address, int port) throws IOException {
		System.out.println(message);
		
		JSONObject msg = FileUtils.parseJSON(message);
		if (msg != null) {
			Object typeValue = msg.get("type");
			// Messages that are not JSON or have no type get no reply.
			String type = typeValue != null ? typeValue.toString() : null;
			if (type != null) {
				DbHelper db = DbHelper.getInstance();
				DataManager dm = DataManager.getInstance();
				
				if (type.equals("send_update")) {
					JSONObject response = getSlotStates();
					response.put("type_response", "OK_update");
					
					send(address, port, response.toJSONString());
				} else if (type.equals("send_state_slot")) {
					JSONObject slot_state = (JSONObject) msg.get("state_slot");
					// Memory and the Slot row both get the new state before getSlotStates builds
					// the reply.
					dm.getTableData().get(slot_state.get("id_slot").toString()).put("state", Integer.parseInt(slot_state.get("state").toString()));
					
					db.execSQL("UPDATE 'Slot' SET state="+sqlNumber(slot_state.get("state").toString())+
							" WHERE ID="+sqlNumber(slot_state.get("id_slot").toString()),true);
					
					JSONObject response = getSlotStates();
					response.put("request_by_idSlot",slot_state.get("id_slot").toString());
					response.put("type_response", "OK_state_slot");
					send(address, port, response.toJSONString());
					TableController.getInstance().refresh();
				} else if (type.equals("send_orders")) {
					JSONArray orders = (JSONArray) msg.get("orders");
					String slot_id = null;
					
					if (orders != null) {
						for (int i=0; i<orders.size();i++) {
							JSONObject t = (JSONObject) orders.get(i);
							
							// Only entries with mode "i" are inserted, always with status 1; other
							// entries are not inserted but still set slot_id.
							if (t.get("mode").equals("i")) {
								db.execSQL("INSERT INTO 'Order' ("
										+"idUser,"
										+"idTypeDish,"
										+"idDish,"
										+"idSlot,"
										+"quantity,"
										+"note,"
										+"price,"
										+"status,"
										+"name_dish"
									+") VALUES ("+
										sqlText(t.get("idUser"))+","+
										sqlNumber(t.get("idTypeDish").toString())+","+
										sqlNumber(t.get("idDish").toString())+","+
										sqlNumber(t.get("idSlot").toString())+","+
										sqlNumber(t.get("quantity").toString())+","+
										sqlText(t.get("note"))+","+
										sqlNumber(t.get("price").toString())+","+1+","+
										sqlText(t.get("name_dish"))+")",true);
							}
							// If entries carry different idSlot values, only the last one is
							// marked busy and reported back.
							slot_id = t.get("idSlot").toString();
						}
					}
					
					if (slot_id != null) {
						// The table is set to state 1 in memory and in the Slot row even when no
						// entry was inserted.
						dm.getTableData().get(slot_id).put("state", 1);
						db.execSQL("UPDATE 'Slot' SET state=1"+
								" WHERE ID="+sqlNumber(slot_id),true);
					}
					
					JSONObject response = getTableOrders(slot_id,"1");
					response.put("type_response", "OK_orders");
					send(address, port, response.toJSONString());
					
					TableController.getInstance().refresh();
					// The order view is refreshed only when the selected table is the one these
					// orders belong to.
					if (TableCell.getSelectedCell() != null && TableCell.getSelectedCell().getData().get("id").toString().equals(slot_id)) {
						OrderController.getInstance().refresh();
					}
				} else if (type.equals("send_orders_by_slot")) {					
					JSONObject slot_state = (JSONObject) msg.get("state_slot");
					
					// The message's state field is used here as the order status filter.
					JSONObject response = getTableOrders(slot_state.get("id_slot").toString(), slot_state.get("state").toString());
					response.put("request_by_idSlot", slot_state.get("id_slot").toString());
					response.put("type_response", "OK_orders_by_slot");
					System.out.println(response.toJSONString());
					send(address, port, response.toJSONString());
				}
			}
		}
	}
}
