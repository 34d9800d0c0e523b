package net.lanrelor.restaurant;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import net.lanrelor.pmlib.fs.FileUtils;

import org.json.simple.JSONObject;

/**
 * Drives the till as a user would: the stand-in service, the windows, the fields, the buttons and the mouse.
 */
public class Till {
	public static Process stub;

	/** Starts stubs/Restourant.java on a free port and points the proxy setting at it, as the README does. */
	public static void startStub(String... settings) throws Exception {
		List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/Restourant.java", "0"));
		cmd.addAll(List.of(settings));
		stub = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
		String line = out.readLine();
		while (!line.startsWith("Restourant"))
			line = out.readLine();
		System.setProperty("http.proxyHost", "localhost");
		// The port is the last word of that line.
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
	}

	/** Calls the stand-in directly, as another till would. */
	public static JSONObject call(String endpoint, String... params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://service.example:8080/Restourant/" + endpoint).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		conn.setDoOutput(true);
		StringBuilder body = new StringBuilder();
		// params alternate name and value, and an odd count throws. Only the values are
		// URL-encoded.
		for (int i = 0; i < params.length; i += 2)
			body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return FileUtils.parseJSON(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Starts the program as its main does, and signs in a new user through the login dialog: the local data start empty. */
	public static void startAndSignIn(String name) {
		String user = name + System.currentTimeMillis();
		Main.main(new String[0]);
		JDialog login = dialog("Account");
		// Typing starts at the third text field, so the first two are left as they are.
		type(login, 2, user, "pw", user + "@example.com", "Via Roma 1");
		click(button(login, "Sign in"));
		// click only queues the press, so this waits for the dialog to close.
		until(() -> !login.isShowing());
	}

	public static File dataFile(String name) {
		return new File(DataManager.getInstance().getDataDir(), name);
	}

	/** Waits until the condition holds on the EDT; a condition that fails meanwhile (a view being rebuilt) does not hold yet. */
	public static void until(BooleanSupplier condition) {
		// The wait gives up after 15 s and checks every 50 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!onEdt(() -> {
			try {
				return condition.getAsBoolean();
			} catch (RuntimeException e) {
				return false;
			}
		})) {
			if (System.currentTimeMillis() > end)
				fail("condition not met in time");
			sleep(50);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * This must not be called on the EDT itself, where invokeAndWait throws an Error. Checked
	 * exceptions from the task come back wrapped in RuntimeException.
	 */
	public static <T> T onEdt(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(task.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	/** The first component of a showing window that matches, once there is one. */
	public static <T extends Component> T find(Class<T> type, Predicate<T> match) {
		until(() -> first(type, match) != null);
		// The match is read again on the EDT once until has seen it, since the component may
		// change in between.
		return onEdt(() -> first(type, match));
	}

	/** The first component of a showing window that matches, or null. */
	public static <T extends Component> T first(Class<T> type, Predicate<T> match) {
		// Windows are searched in Window.getWindows order, and each one depth-first with a parent
		// before its children.
		for (Window w : Window.getWindows())
			if (w.isShowing())
				for (T c : all(w, type))
					if (match.test(c))
						return c;
		return null;
	}

	public static JDialog dialog(String title) {
		return find(JDialog.class, d -> title.equals(d.getTitle()));
	}

	/** The message dialog whose text contains the given words. */
	public static Window message(String words) {
		return SwingUtilities.getWindowAncestor(find(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(words)));
	}

	/** If a field has the red border of a failed check. */
	public static boolean red(Window window, int field) {
		// field counts the window's JTextFields in depth-first order, the same order used by type
		// and field.
		return all(window, JTextField.class).get(field).getBorder() instanceof MatteBorder;
	}

	public static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component c : ((Container) root).getComponents())
				found.addAll(all(c, type));
		return found;
	}

	public static AbstractButton button(Component root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		// An AssertionError fails the test, the same as a failed assertion.
		throw new AssertionError("no button " + text);
	}

	/** Types the texts in the text fields of the window, from the given one on. */
	public static void type(Window window, int first, String... texts) {
		onEdt(() -> {
			List<JTextField> fields = all(window, JTextField.class);
			for (int i = 0; i < texts.length; i++)
				fields.get(first + i).setText(texts[i]);
			return null;
		});
	}

	public static String field(Window window, int index) {
		return onEdt(() -> all(window, JTextField.class).get(index).getText());
	}

	/** Presses the button later on the EDT, so that a modal dialog it opens does not stop the test. */
	public static void click(AbstractButton button) {
		// invokeLater returns at once. doClick on the calling thread would block while a modal
		// dialog it opens is shown.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** A mouse click on a component: pressed then released, with the left (or right) button. */
	public static void mouse(Component c, boolean right) {
		mouse(c, MouseEvent.MOUSE_PRESSED, right);
		mouse(c, MouseEvent.MOUSE_RELEASED, right);
		// CLICKED is sent as well, so listeners that act on mouseClicked fire as well as those on
		// mousePressed or mouseReleased.
		mouse(c, MouseEvent.MOUSE_CLICKED, right);
	}

	public static void mouse(Component c, int id, boolean right) {
		// The click lands at (5, 5) inside the component, with a click count of 1.
		SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
				right ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK, 5, 5, 1, false)));
	}
}
