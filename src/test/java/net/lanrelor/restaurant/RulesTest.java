/*
 * Checks the library and database behaviour the till relies on, each test standing alone: how
 * DbHelper stores and returns values and empties its tables on upgrade, how FileUtils writes and
 * reads JSON files, which strings MathUtils accepts as numbers and how it formats money, and that
 * a GET request carries its parameters in the query string. No program window is opened; the tests
 * call the singletons directly and start their own local HTTP server.
 */
package net.lanrelor.restaurant;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.lanrelor.pmlib.fs.FileUtils;
import net.lanrelor.pmlib.net.http.SimpleHttpRequest;
import net.lanrelor.pmlib.net.http.SimpleHttpTask;
import net.lanrelor.pmlib.net.utils.MathUtils;
import net.lanrelor.restaurant.database.DbHelper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The rules the jobs rest on: the local database, the JSON files, the number checks. */
public class RulesTest {

	@Test
	@SuppressWarnings("unchecked")
	void databaseKeepsSQLiteTypesAndUpgradeEmptiesIt() {
		DbHelper db = DbHelper.getInstance();
		// onUpgrade(0, 0) empties Order and Slot, as asserted below, so the test starts with no
		// rows whatever ran earlier in the JVM.
		db.onUpgrade(0, 0);
		// The quoted '3' and '7.5' are expected back as Integer 3 and Double 7.5, not as strings.
		db.execSQL("INSERT INTO 'Order' (idUser,idTypeDish,idDish,idSlot,quantity,note,price,status,name_dish) VALUES ('bob','3','4',7,2,'','7.5',1,'Pizza')", true);
		db.execSQL("INSERT INTO 'Slot' (ID,state) VALUES (7, 1)", true);
		// A second Slot with ID 7 leaves the first row and its state 1 in place, and the call does
		// not throw.
		db.execSQL("INSERT INTO 'Slot' (ID,state) VALUES (7, 0)", false);

		JSONObject order = db.execResultSQL("SELECT * FROM 'Order'").get(0);
		assertTrue(order.get("ID") instanceof Integer);
		assertEquals(3, order.get("idTypeDish"));
		assertEquals(2, order.get("quantity"));
		assertEquals(7.5, order.get("price"));
		assertEquals("Pizza", order.get("name_dish"));
		assertNull(order.get("date"));
		ArrayList<JSONObject> slots = db.execResultSQL("SELECT * FROM 'Slot'");
		assertEquals(1, slots.size());
		assertEquals(Integer.valueOf(1), slots.get(0).get("state"));

		db.onUpgrade(0, 0);
		assertTrue(db.execResultSQL("SELECT * FROM 'Order'").isEmpty());
		assertTrue(db.execResultSQL("SELECT * FROM 'Slot'").isEmpty());
		// After the upgrade, ID 7 can be inserted again.
		db.execSQL("INSERT INTO 'Slot' (ID,state) VALUES (7, 0)", true);
		assertEquals(1, db.execResultSQL("SELECT * FROM 'Slot'").size());
	}

	@Test
	@SuppressWarnings("unchecked")
	void jsonFilesAreWrittenAndReadBack() {
		String dir = DataManager.getInstance().getDataDir();
		JSONObject table = new JSONObject();
		// json-simple reads integer numbers as Long, so the id is put as 1L for the loaded object
		// to equal the written one.
		table.put("id", 1L);
		table.put("name", "It's 1");
		JSONArray result = new JSONArray();
		result.add(table);
		JSONObject file = new JSONObject();
		file.put("result", result);

		FileUtils.saveJSONFile(file, dir, "table");
		assertTrue(FileUtils.fileExists(FileUtils.combinePath(dir, "table.json")));
		assertEquals(file, FileUtils.loadJSONFile(dir, "table"));

		// A missing file, text that is not JSON and a JSON array all give null.
		assertNull(FileUtils.loadJSONFile(dir, "missing"));
		assertNull(FileUtils.parseJSON("PING"));
		assertNull(FileUtils.parseJSON("[1,2]"));
	}

	@Test
	void numberChecksAcceptOnlyWhatIsReadBack() {
		DbHelper db = DbHelper.getInstance();
		// Each string isFloat accepts is put unquoted into an INSERT, so it must be read back as
		// the number Double.parseDouble gives; "12,50" would put two values in one column and must
		// be refused.
		for (String price : new String[] { "7", "7.5", "-0.25", ".5", "12.", "12,50", "NaN", "Infinity", "1e3", "7.5f", "0x1p3", " 7", "", "abc" }) {
			if (MathUtils.isFloat(price)) {
				db.execSQL("DELETE FROM 'Order'", true);
				db.execSQL("INSERT INTO 'Order' (price) VALUES (" + price + ")", true);
				assertEquals(Double.parseDouble(price), Double.parseDouble(db.execResultSQL("SELECT price FROM 'Order'").get(0).get("price").toString()), price);
			}
		}
		assertTrue(MathUtils.isFloat("7.5"));
		assertFalse(MathUtils.isFloat("12,50"));
		assertFalse(MathUtils.isFloat("NaN"));

		assertTrue(MathUtils.isInteger("12"));
		assertFalse(MathUtils.isInteger("1.5"));
		// 99999999999 is above Integer.MAX_VALUE (2147483647), so it is refused.
		assertFalse(MathUtils.isInteger("99999999999"));
		assertFalse(MathUtils.isInteger("\u0664"));

		assertEquals("7.50", MathUtils.format(7.5));
		// Two decimals with half-up rounding, 1234.567 to 1234.57, no thousands separator and " €"
		// appended.
		assertEquals("1234.57 \u20ac", MathUtils.formatCurrency(1234.567));
	}

	@Test
	void aGetRequestCarriesItsParametersInTheUrl() throws Exception {
		// Port 0 lets the system pick a free loopback port, read back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			// The handler echoes the method and the raw query, so the answer shows how the request
			// was sent.
			byte[] answer = (x.getRequestMethod() + " " + x.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		// The method is given as "get"; the expected "GET id=7" requires it sent upper-case with
		// the parameter in the query.
		SimpleHttpRequest request = new SimpleHttpRequest("get", "http://localhost:" + server.getAddress().getPort() + "/GetImage");
		request.setParam("id", "7");
		SimpleHttpTask task = new SimpleHttpTask();
		task.setRequest(request);
		task.execute();
		assertEquals("GET id=7", task.get());
		server.stop(0);
	}
}
