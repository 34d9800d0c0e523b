/*
 * Drives the login dialog end to end in the running application, with the stub process started
 * before Main so that it answers every request the dialog makes. The tests share one application
 * and one login dialog and depend on their @Order: the account made by the third test is the one
 * remembered in the fourth, and the fifth stops the stub for good, so it must stay last.
 */
package net.lanrelor.restaurant;

import static net.lanrelor.restaurant.Till.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.lanrelor.restaurant.database.DbHelper;
import net.lanrelor.restaurant.dialog.LoginDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 2 (login), 3 (sign in) and 4 (the download after login), against the stand-in service. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AccountTest {
	static JDialog login;

	@BeforeAll
	static void start() throws Exception {
		startStub("version=9.9");
		Main.main(new String[0]);
		login = dialog("Account");
	}

	@Test
	@Order(1)
	void loginMarksEmptyFieldsAndAWrongPassword() {
		type(login, 0, "", "");
		click(button(login, "Login"));
		// Empty user and password must both turn red before any request result matters.
		until(() -> red(login, 0) && red(login, 1));

		type(login, 0, "nobody", "pw");
		click(button(login, "Login"));
		// A wrong password marks both fields again, and the dialog stays open with Login enabled
		// once the answer has come back.
		until(() -> red(login, 0) && red(login, 1) && button(login, "Login").isEnabled());
		assertTrue(login.isShowing());
	}

	@Test
	@Order(2)
	void signInNeedsAValidEmail() {
		type(login, 2, "anna", "pw", "anna@example", "Via Roma 1");
		click(button(login, "Sign in"));
		// An e-mail with no dot after the @ marks only field 4; the user field (2) and the last
		// field (5) stay plain.
		until(() -> red(login, 4) && !red(login, 2) && !red(login, 5));
	}

	@Test
	@Order(3)
	void signInDownloadsTheDataStartsTheServerAndAsksForTheNewVersion() throws Exception {
		// Creates a table on the stub first, so that the downloaded table list holds a record
		// whose cell label is looked for below.
		call("Table", "cmd", "create", "name", "4", "desc", "by the window", "num", "2");
		type(login, 2, "anna", "pw", "anna@example.com", "Via Roma 1");
		click(button(login, "Sign in"));
		click(button(message("A new version is available"), "No"));
		until(() -> !login.isShowing());

		for (String name : new String[] { "table", "dish_type", "dish", "setting" })
			assertTrue(dataFile(name + ".json").exists(), name);
		find(JLabel.class, l -> l.getText().equals("n. 4"));
		try (DatagramSocket device = new DatagramSocket()) {
			device.setSoTimeout(5000);
			// A PING sent from a fresh socket to port 8283 must be answered with PONG within the
			// five-second timeout, which shows that sign-in started the UDP server.
			device.send(new DatagramPacket("PING".getBytes(), 4, InetAddress.getLoopbackAddress(), 8283));
			DatagramPacket answer = new DatagramPacket(new byte[16], 16);
			device.receive(answer);
			assertEquals("PONG", new String(answer.getData(), 0, answer.getLength()));
		}
	}

	@Test
	@Order(4)
	void theUserIsRememberedAndAnotherUserStartsFromEmptyData() throws Exception {
		// Leaves an order row and a picture file behind, so the login as a second user below can
		// be seen to clear both.
		DbHelper.getInstance().execSQL("INSERT INTO 'Order' (idSlot,quantity,price,status) VALUES (1,1,2.0,1)", true);
		File picture = new File(DataManager.getInstance().getImageDir(), "dish_1.jpg");
		assertTrue(picture.createNewFile());

		SwingUtilities.invokeLater(LoginDialog::new);
		JDialog again = dialog("Account");
		// The reopened dialog is filled with the last user's name and password.
		assertEquals("anna", field(again, 0));
		assertEquals("pw", field(again, 1));

		call("Account", "cmd", "create", "user", "bruno", "pass", "pw2", "email", "b@example.com", "address", "Via Po 2");
		type(again, 0, "bruno", "pw2");
		click(button(again, "Login"));
		click(button(message("A new version is available"), "No"));
		until(() -> !again.isShowing());
		assertTrue(DbHelper.getInstance().execResultSQL("SELECT * FROM 'Order'").isEmpty());
		assertFalse(picture.exists());
	}

	@Test
	@Order(5)
	void aFailedRequestLeavesTheLoginReady() throws Exception {
		// Ending the stub and waiting for its exit makes the next request fail at connection.
		stub.destroy();
		stub.waitFor();
		SwingUtilities.invokeLater(LoginDialog::new);
		JDialog again = dialog("Account");
		click(button(again, "Login"));
		// The remembered credentials are sent and the request fails; both fields must turn red and
		// Login must be enabled again.
		until(() -> red(again, 0) && red(again, 1) && button(again, "Login").isEnabled());
	}
}
