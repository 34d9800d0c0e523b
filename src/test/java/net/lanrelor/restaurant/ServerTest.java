/*
 * Plays a waiter's device talking to the till's UDP server on port 8283: it sends JSON messages
 * from a loopback DatagramSocket and checks the JSON answers, the local database and the till's
 * windows. The tests run in @Order sequence on one program started in start(): test 2 opens the
 * table created there, test 3 puts two lines on it and test 4 reads them back, so none works
 * alone.
 */
package net.lanrelor.restaurant;

import static net.lanrelor.restaurant.Till.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import javax.swing.JLabel;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.restaurant.controller.order.OrderCell;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.database.DbHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 12: the UDP server on port 8283, as a waiter's device talks to it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ServerTest {
	/**
	 * Bound to any free port; the 3 s timeout turns a missing answer into SocketTimeoutException
	 * instead of a hang.
	 */
	static DatagramSocket device;
	static String table;

	@BeforeAll
	static void start() throws Exception {
		startStub("version=0.1.3.1");
		table = call("Table", "cmd", "create", "name", "3", "desc", "", "num", "4").get("id").toString();
		startAndSignIn("gino");
		device = new DatagramSocket();
		device.setSoTimeout(3000);
	}

	@AfterAll
	static void stop() {
		device.close();
	}

	/**
	 * One datagram out and one in, both using the platform default charset; 65536 bytes holds any
	 * UDP payload, and getLength trims the text to what arrived.
	 */
	static String send(String message) throws Exception {
		device.send(new DatagramPacket(message.getBytes(), message.getBytes().length, InetAddress.getLoopbackAddress(), 8283));
		DatagramPacket answer = new DatagramPacket(new byte[65536], 65536);
		device.receive(answer);
		return new String(answer.getData(), 0, answer.getLength());
	}

	/**
	 * Returns the first table cell's data object, not the cell.
	 */
	static JSONObject tableCell() {
		return first(TableCell.class, c -> c.getData() != null).getData();
	}

	@Test
	@Order(1)
	void pingAnswersPongAndWhatIsNotJsonIsIgnored() throws Exception {
		// Text that is not JSON gets no reply, so receive times out after 3 s.
		assertThrows(SocketTimeoutException.class, () -> send("hello"));
		// PING is answered with plain PONG, not JSON.
		assertEquals("PONG", send("PING"));
		// a second till's server finds the port in use and stays quiet
		assertDoesNotThrow(() -> new Server(8283).run());
	}

	@Test
	@Order(2)
	void aWaiterOpensATable() throws Exception {
		JSONObject answer = FileUtils.parseJSON(send("{\"type\":\"send_state_slot\",\"state_slot\":{\"id_slot\":" + table + ",\"state\":1}}"));
		assertEquals("OK_state_slot", answer.get("type_response"));
		// request_by_idSlot comes back as a string, and slot_state is keyed by the table id with
		// state as the string "1", while the database holds the integer 1.
		assertEquals(table, answer.get("request_by_idSlot"));
		assertEquals("1", ((JSONObject) ((JSONObject) answer.get("slot_state")).get(table)).get("state"));
		assertEquals(1, DbHelper.getInstance().execResultSQL("SELECT state FROM 'Slot' WHERE ID=" + table).get(0).get("state"));
		until(() -> tableCell().get("state").equals(1));
	}

	@Test
	@Order(3)
	void aWaiterSendsOrdersAndTheTillShowsThem() throws Exception {
		// Selects the table so the till's order tab shows its lines.
		mouse(first(TableCell.class, c -> c.getData() != null), false);
		find(JLabel.class, l -> "Table selected: n.3".equals(l.getText()));

		// Template for one line in mode "i", filled with quantities 2 and 1; the note contains an
		// apostrophe.
		String line = "{\"mode\":\"i\",\"idUser\":\"w1\",\"idTypeDish\":3,\"idDish\":4,\"idSlot\":" + table + ",\"quantity\":%d,\"note\":\"it's hot\",\"price\":7.5,\"name_dish\":\"Pizza\"}";
		JSONObject answer = FileUtils.parseJSON(send("{\"type\":\"send_orders\",\"orders\":[" + String.format(line, 2) + "," + String.format(line, 1) + "]}"));
		assertEquals("OK_orders", answer.get("type_response"));
		JSONArray orders = (JSONArray) answer.get("orders");
		assertEquals(2, orders.size());
		// Lines come back in mode "r" with the note unchanged.
		assertEquals("r", ((JSONObject) orders.get(0)).get("mode"));
		assertEquals("it's hot", ((JSONObject) orders.get(0)).get("note"));
		assertEquals(2, DbHelper.getInstance().execResultSQL("SELECT * FROM 'Order' WHERE status=1 AND idSlot=" + table).size());
		// Counts every OrderCell in the container of the first one, waiting until both lines are
		// shown.
		until(() -> all(first(OrderCell.class, c -> true).getParent(), OrderCell.class).size() == 2);
		// 2 × 7.50 + 1 × 7.50 = 22.50.
		find(JLabel.class, l -> ("Tot. 22.50 \u20ac").equals(l.getText()));
		until(() -> tableCell().get("tot").equals(22.5));
	}

	@Test
	@Order(4)
	void aWaiterReadsTheStatesAndTheOrdersOfATable() throws Exception {
		JSONObject update = FileUtils.parseJSON(send("{\"type\":\"send_update\"}"));
		assertEquals("OK_update", update.get("type_response"));
		JSONObject state = (JSONObject) ((JSONObject) update.get("slot_state")).get(table);
		assertEquals("1", state.get("state"));
		// Like state, tot is sent as a string: "22.5".
		assertEquals("22.5", state.get("tot"));

		// Uses the same state_slot shape as test 2 and returns the two lines of test 3.
		JSONObject bySlot = FileUtils.parseJSON(send("{\"type\":\"send_orders_by_slot\",\"state_slot\":{\"id_slot\":" + table + ",\"state\":1}}"));
		assertEquals("OK_orders_by_slot", bySlot.get("type_response"));
		assertEquals(table, bySlot.get("request_by_idSlot"));
		assertEquals(2, ((JSONArray) bySlot.get("orders")).size());
	}
}
