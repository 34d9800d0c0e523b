/*
 * Drives the till through its windows to check opening a table, adding and editing order lines and
 * miscellaneous items, and closing or cancelling an order, reading both the labels on screen and
 * the rows of the local database. The tests run in @Order sequence on one program instance and
 * share the table, dish type and dish created in start(), so each begins from what the previous
 * one left: test 3 edits the lines test 2 added, and test 4 closes them. Every GUI step goes
 * through the Till helpers, which post events to the EDT, so each action is followed by an until
 * wait on a shown or stored result.
 */
package net.lanrelor.restaurant;

import static net.lanrelor.restaurant.Till.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import net.lanrelor.restaurant.controller.menu.DishCell;
import net.lanrelor.restaurant.controller.order.OrderCell;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.database.DbHelper;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 6 (table state), 9 (a dish on the order), 10 (the order tab) and 11 (close and cancel). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class OrderTest {
	/**
	 * Ids returned by the service for the records created in start(), kept as strings and compared
	 * with the idDish and idSlot values read back.
	 */
	static String table, type, dish;

	@BeforeAll
	static void start() throws Exception {
		startStub("version=0.1.3.1");
		// The table is named "1", which is why the selected label reads "n.1"; all three records
		// are created through the service before Main starts.
		table = call("Table", "cmd", "create", "name", "1", "desc", "", "num", "4").get("id").toString();
		type = call("DishType", "cmd", "create", "name", "Pizze", "desc", "", "thumb", "3").get("id").toString();
		// The price of 7.5 is the base of every total checked below.
		dish = call("Dish", "cmd", "create", "name", "Margherita", "desc", "", "type", type, "price", "7.5").get("id").toString();
		startAndSignIn("lucia");
	}

	/**
	 * The WHERE clause is appended as given, so "1" matches every Order row.
	 */
	static List<JSONObject> rows(String where) {
		return DbHelper.getInstance().execResultSQL("SELECT * FROM 'Order' WHERE " + where);
	}

	static Object state() {
		// get(0) throws while the Slot row is absent, and until counts that RuntimeException as
		// not yet true.
		return DbHelper.getInstance().execResultSQL("SELECT state FROM 'Slot' WHERE ID=" + table).get(0).get("state");
	}

	static String label(String start) {
		// String.valueOf turns a null label text into "null" so the predicate cannot throw; with
		// no match, getText on null throws, which until also treats as not yet.
		return first(JLabel.class, l -> String.valueOf(l.getText()).startsWith(start)).getText();
	}

	static TableCell tableCell() {
		return first(TableCell.class, c -> c.getData() != null);
	}

	static void longPress(TableCell cell) {
		// Press and release without a MOUSE_CLICKED event; the 900 ms gap sets this apart from the
		// plain click openAndSelect sends next.
		mouse(cell, MouseEvent.MOUSE_PRESSED, false);
		sleep(900);
		mouse(cell, MouseEvent.MOUSE_RELEASED, false);
	}

	/** Opens the table with a long press and selects it with a click. */
	static void openAndSelect() {
		longPress(tableCell());
		// The click that selects the table is sent only once its Slot row shows state 1.
		until(() -> state().equals(1));
		mouse(tableCell(), false);
		until(() -> label("Table selected").equals("Table selected: n.1"));
	}

	static void order(String quantity, String note) {
		// Only one dish exists, so the first DishCell with data is the Margherita.
		mouse(find(DishCell.class, c -> c.getData() != null), false);
		JDialog full = dialog("Margherita");
		// Field 0 takes the quantity and field 1 the note, in the dialog's component order.
		type(full, 0, quantity, note);
		click(button(full, "Add"));
		// click only posts doClick with invokeLater, so this wait keeps the next step from running
		// against the open dialog.
		until(() -> !full.isShowing());
	}

	@Test
	@Order(1)
	void aDishNeedsASelectedTable() {
		order("1", "");
		click(button(message("first select a table"), "OK"));
		// With no table selected, not a single Order row is written.
		assertTrue(rows("1").isEmpty());
	}

	@Test
	@Order(2)
	void dishesAndMiscellaneousGoOnTheSelectedTableWithTheirTotal() {
		openAndSelect();
		mouse(find(DishCell.class, c -> c.getData() != null), false);
		JDialog zero = dialog("Margherita");
		// A quantity of 0 must not close the dialog: the test waits until both buttons are enabled
		// again, then cancels.
		type(zero, 0, "0");
		click(button(zero, "Add"));
		until(() -> button(zero, "Add").isEnabled() && button(zero, "Cancel").isEnabled());
		click(button(zero, "Cancel"));
		until(() -> !zero.isShowing());
		order("2", "no basil");
		// get(0) is the only row here, since the quantity-0 attempt wrote none.
		JSONObject line = rows("1").get(0);
		assertEquals(List.of(2, "no basil", 7.5, "Margherita", Integer.valueOf(type), Integer.valueOf(dish), Integer.valueOf(table), 1),
				List.of(line.get("quantity"), line.get("note"), line.get("price"), line.get("name_dish"), line.get("idTypeDish"), line.get("idDish"), line.get("idSlot"), line.get("status")));
		// 2 × 7.50 = 15.00.
		until(() -> label("Tot.").equals("Tot. 15.00 \u20ac"));

		click(button(find(JTabbedPane.class, t -> true), "Add miscellaneous"));
		JDialog varie = dialog("Manage Miscellaneous");
		// Field 0 gets quantity 1 and field 1 "2,5" with a comma, which the check marks with a red
		// MatteBorder; "2.5" is then accepted, giving 15.00 + 1 × 2.50 = 17.50.
		type(varie, 0, "1", "2,5");
		click(button(varie, "Add"));
		until(() -> red(varie, 1));
		type(varie, 1, "2.5");
		click(button(varie, "Add"));
		until(() -> label("Tot.").equals("Tot. 17.50 \u20ac"));

		// Miscellaneous lines carry idDish -1, which tells them apart from the dish line.
		mouse(find(OrderCell.class, c -> c.getData().get("idDish").equals(-1)), false);
		JDialog edit = dialog("Manage Miscellaneous");
		assertEquals("2.5", field(edit, 1));
		type(edit, 1, "3");
		click(button(edit, "Save"));
		// 15.00 + 3.00 = 18.00.
		until(() -> label("Tot.").equals("Tot. 18.00 \u20ac"));
	}

	@Test
	@Order(3)
	void anOrderLineIsEditedAndAQuantityOfZeroRemovesIt() {
		mouse(find(OrderCell.class, c -> c.getData().get("idDish").toString().equals(dish)), false);
		JDialog edit = dialog("Manage Order");
		assertEquals("no basil", field(edit, 1));
		type(edit, 0, "3", "well done");
		click(button(edit, "Save"));
		// 3 × 7.50 + 3.00 = 25.50.
		until(() -> label("Tot.").equals("Tot. 25.50 \u20ac"));
		assertEquals("well done", rows("idDish=" + dish).get(0).get("note"));

		mouse(find(OrderCell.class, c -> c.getData().get("idDish").toString().equals(dish)), false);
		JDialog remove = dialog("Manage Order");
		type(remove, 0, "0");
		click(button(remove, "Save"));
		// Saving a quantity of 0 deletes the dish line, leaving only the 3.00 of miscellaneous.
		until(() -> label("Tot.").equals("Tot. 3.00 \u20ac"));
		assertTrue(rows("idDish=" + dish).isEmpty());
	}

	@Test
	@Order(4)
	void closingTheOrderShowsTheBillAndFreesTheTable() {
		// One more Margherita makes the bill 7.50 + 3.00 = 10.50.
		order("1", "");
		click(button(find(JTabbedPane.class, t -> true), "Close Order"));
		click(button(message("close order"), "Yes"));
		JDialog bill = dialog("Bill");
		assertNotNull(first(JLabel.class, l -> String.valueOf(l.getText()).equals("Miscellaneous")));
		assertNotNull(first(JLabel.class, l -> String.valueOf(l.getText()).equals("10.50 \u20ac")));
		// The bill is closed by a window-closing event sent on the EDT rather than by a button.
		onEdt(() -> {
			bill.dispatchEvent(new WindowEvent(bill, WindowEvent.WINDOW_CLOSING));
			return null;
		});

		until(() -> label("Tot.").equals("Tot. 0.00 \u20ac") && state().equals(0));
		List<JSONObject> closed = rows("status=2");
		// The dish line and the miscellaneous line both end with status 2, a date and one shared
		// idOrder.
		assertEquals(2, closed.size());
		assertNotNull(closed.get(0).get("date"));
		assertNotNull(closed.get(0).get("idOrder"));
		assertEquals(closed.get(0).get("idOrder"), closed.get(1).get("idOrder"));
		assertEquals("Table selected: Nothing", label("Table selected"));
	}

	@Test
	@Order(5)
	void cancellingTheOrderDeletesItsLines() {
		openAndSelect();
		order("1", "");
		click(button(find(JTabbedPane.class, t -> true), "Cancel Order"));
		click(button(message("cancel order"), "Yes"));
		until(() -> state().equals(0));
		// Only non-closed rows must be gone; the two closed in test 4 stay.
		assertTrue(rows("status!=2").isEmpty());
	}

	@Test
	@Order(6)
	void freeingATableWithAnOrderAsksToCloseOrCancelIt() {
		openAndSelect();
		order("2", "");
		JTabbedPane tabs = find(JTabbedPane.class, t -> true);
		// Switches tabs away and back, then waits until the table cell's tot reads 15.0 (2 × 7.5).
		onEdt(() -> {
			tabs.setSelectedIndex(1);
			tabs.setSelectedIndex(0);
			return null;
		});
		until(() -> tableCell().getData().get("tot").equals(15.0));
		longPress(tableCell());
		Window choice = message("releasing a table with an order");
		// onEdt runs its task through invokeAndWait; while the modal option dialog is up that task
		// runs in its nested event loop, so showOptionDialog is on the stack only if the dialog
		// was opened on the EDT.
		assertTrue(onEdt(() -> Arrays.stream(Thread.currentThread().getStackTrace()).anyMatch(f -> f.getMethodName().equals("showOptionDialog"))), "asked on the EDT");
		click(button(choice, "Close Order"));
		until(() -> state().equals(0));
		assertTrue(rows("status!=2").isEmpty());
		// Two closed in test 4 plus this one.
		assertEquals(3, rows("status=2").size());
	}
}
