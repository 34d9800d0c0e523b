/*
 * Starts the application once and checks the main window behind the modal login dialog: its title,
 * the four tabs, the charts, the menu bar, and what a second start does when the UDP port is
 * taken. The tests carry no @Order, so none may rely on another's effects. The test that runs Main
 * again closes its own warning and then checks that one frame is still showing.
 */
package net.lanrelor.restaurant;

import static net.lanrelor.restaurant.Till.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Desktop;
import java.awt.Frame;
import java.net.DatagramSocket;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1 (start), 13 (menu bar) and 14 (charts). */
public class MainTest {
	static JFrame frame;

	@BeforeAll
	static void start() {
		Main.main(new String[0]);
		dialog("Account");
		frame = find(JFrame.class, f -> true);
	}

	@Test
	void startShowsTheTabsWithTheLoginDialogInFront() {
		JDialog login = dialog("Account");
		assertTrue(login.isModal());
		// Only the beginning of the title is compared, up to the opening bracket.
		assertTrue(frame.getTitle().startsWith("Restaurant 0.1.3.1  [ "));
		JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);
		assertEquals(4, tabs.getTabCount());
		// The tab titles are read on the EDT, as Swing components expect.
		assertEquals("Tables Menu Order Charts", onEdt(() -> tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2) + " " + tabs.getTitleAt(3)));
	}

	@Test
	void chartsTabShowsTheFourCharts() {
		JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);
		JPanel charts = (JPanel) tabs.getComponentAt(3);
		assertEquals(4, all(charts, ChartPanel.class).size());
		// Only the first chart's title is checked.
		assertEquals("Bilancio annuale", all(charts, ChartPanel.class).get(0).getChart().getTitle().getText());
	}

	@Test
	void aTakenPortShowsTheWarningInstead() throws Exception {
		// While this socket holds port 8283, the second Main must show the warning instead of
		// another main window.
		try (DatagramSocket taken = new DatagramSocket(8283)) {
			Main.main(new String[0]);
			java.awt.Window warning = message("port 8283 already used");
			click(button(warning, "OK"));
			until(() -> !warning.isShowing());
		}
		// The showing frames are counted on the EDT; a second main window would make the count 2.
		assertEquals(1L, onEdt(() -> Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).count()), "no second main window");
	}

	@Test
	void menuBarTogglesFullscreenExitsAndHasHelp() {
		JMenu file = frame.getJMenuBar().getMenu(0);
		// The first File item toggles fullscreen: after one click the frame must be undecorated
		// and showing, and after the second it must be decorated again.
		click(file.getItem(0));
		until(() -> frame.isUndecorated() && frame.isShowing());
		click(file.getItem(0));
		until(() -> !frame.isUndecorated() && frame.isShowing());

		JMenu help = frame.getJMenuBar().getMenu(1);
		assertEquals("Help", help.getText());
		assertEquals("How to use", help.getItem(0).getText());
		assertEquals("Go to site", help.getItem(1).getText());
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			// no browser here: the item hands the address to the desktop, which refuses it
			Exception e = assertThrows(RuntimeException.class, () -> onEdt(() -> {
				help.getItem(1).doClick();
				return null;
			}));
			// The desktop's refusal is looked for two causes down, inside the exception that onEdt
			// throws for the click.
			assertTrue(String.valueOf(e.getCause().getCause()).contains("BROWSE"), e.toString());
		}

		// This manager allows every permission but turns System.exit into a SecurityException, so
		// the Exit item can be clicked without ending the test JVM; it is removed in finally so
		// that no later test runs under it.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) { }
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Exception e = assertThrows(RuntimeException.class, () -> onEdt(() -> {
				file.getItem(2).doClick();
				return null;
			}));
			// The third File item must call exit with status 0.
			assertTrue(String.valueOf(e.getCause().getCause()).contains("exit 0"), e.toString());
		} finally {
			System.setSecurityManager(null);
		}
	}
}
