package net.lanrelor.restaurant;

import static net.lanrelor.restaurant.Till.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import net.lanrelor.restaurant.controller.menu.DishCell;
import net.lanrelor.restaurant.controller.menu.DishTypeCell;
import net.lanrelor.restaurant.controller.menu.MenuController;
import net.lanrelor.restaurant.controller.table.TableCell;
import net.lanrelor.restaurant.utils.Utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 5 (tables), 7 (dish types) and 8 (dishes and their pictures), through their dialogs and the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MasterDataTest {

	@BeforeAll
	static void start() throws Exception {
		startStub("version=0.1.3.1");
		startAndSignIn("marco");
	}

	/** The record of the cached JSON file with that name, or null. */
	static JSONObject record(String file, String name) {
		// Reads the cached file again on each call, so each check sees what the application last
		// wrote; with no match it returns null, which the deletion checks assert.
		for (Object r : Utils.JSONFileToJSONArray(DataManager.getInstance().getDataDir(), file, "result"))
			if (name.equals(((JSONObject) r).get("name")))
				return (JSONObject) r;
		return null;
	}

	static void combo(JDialog d, int index) {
		onEdt(() -> {
			// The combo is set on the EDT, and indexes follow its order: index 0 in addDish is the
			// first type added, which the type check on the added dish confirms.
			all(d, JComboBox.class).get(0).setSelectedIndex(index);
			return null;
		});
	}

	@Test
	@Order(1)
	void tablesAreAddedEditedAndDeleted() {
		mouse(find(TableCell.class, c -> c.getType() == TableCell.TYPE_PLUS), false);
		JDialog add = dialog("Manage Tables");
		type(add, 0, "one", "it's by the window", "4");
		click(button(add, "Add"));
		// A name that is not a number is refused, so field 0 turns red, while field 2 holding 4
		// stays plain.
		until(() -> red(add, 0) && !red(add, 2));
		type(add, 0, "1");
		click(button(add, "Add"));
		until(() -> !add.isShowing());
		// The apostrophe in the description must reach the cached file unchanged.
		assertEquals("it's by the window", record("table", "1").get("descr"));

		mouse(find(TableCell.class, c -> c.getData() != null && c.getData().get("name").equals("1")), true);
		JDialog edit = dialog("Manage Tables");
		assertEquals("4", field(edit, 2));
		type(edit, 2, "6");
		click(button(edit, "Save"));
		until(() -> !edit.isShowing());
		// The cached record keeps num as the string "6", not as a number.
		assertEquals("6", record("table", "1").get("num"));
		find(TableCell.class, c -> c.getData() != null && c.getData().get("num").equals("6"));

		mouse(find(TableCell.class, c -> c.getData() != null && c.getData().get("name").equals("1")), true);
		JDialog delete = dialog("Manage Tables");
		click(button(delete, "Delete"));
		until(() -> !delete.isShowing());
		assertNull(record("table", "1"));
		// After the delete only one table cell is left under the cells' parent, which is the plus
		// cell.
		until(() -> all(first(TableCell.class, c -> true).getParent(), TableCell.class).size() == 1);
	}

	@Test
	@Order(2)
	void dishTypesAreAddedAndEdited() {
		for (String name : new String[] { "Pizze", "Drinks" }) {
			mouse(find(DishTypeCell.class, c -> c.getType() == DishTypeCell.TYPE_PLUS), false);
			JDialog add = dialog("Manage Dish's types");
			click(button(add, "Add"));
			// Add with an empty name must mark field 0 before the real name is typed.
			until(() -> red(add, 0));
			type(add, 0, name, "");
			// Both types get thumbnail index 5, which the file stores as the string "5" under
			// thumb.
			combo(add, 5);
			click(button(add, "Add"));
			until(() -> !add.isShowing());
		}
		assertEquals("5", record("dish_type", "Pizze").get("thumb"));

		mouse(find(DishTypeCell.class, c -> c.getData() != null && c.getData().get("name").equals("Drinks")), true);
		JDialog edit = dialog("Manage Dish's types");
		// The edit dialog must select the stored thumbnail index 5 again in its combo.
		assertEquals(5, (int) onEdt(() -> all(edit, JComboBox.class).get(0).getSelectedIndex()));
		type(edit, 0, "Bibite");
		combo(edit, 7);
		click(button(edit, "Save"));
		until(() -> !edit.isShowing());
		assertEquals("7", record("dish_type", "Bibite").get("thumb"));
		find(DishTypeCell.class, c -> c.getData() != null && c.getData().get("name").equals("Bibite"));
	}

	static void addDish(String name, int type, String price, File picture) {
		mouse(find(DishCell.class, c -> c.getType() == DishCell.TYPE_PLUS), false);
		JDialog add = dialog("Manage Dishes");
		type(add, 0, name, "", price);
		combo(add, type);
		if (picture != null) {
			// The picture button is the one whose class is exactly JButton, not a subclass, and
			// whose text is empty.
			JButton pictureButton = find(JButton.class, b -> b.getClass() == JButton.class && b.getText().isEmpty());
			click(pictureButton);
			JFileChooser chooser = find(JFileChooser.class, c -> true);
			onEdt(() -> {
				chooser.setSelectedFile(picture);
				// The file is selected and approved on the EDT in place of a user choice; the icon
				// that appears on the button shows the choice was taken.
				chooser.approveSelection();
				return null;
			});
			until(() -> pictureButton.getIcon() != null);
		}
		click(button(add, "Add"));
		until(() -> !add.isShowing());
	}

	@Test
	@Order(3)
	void dishesAreAddedWithAPictureThatIsUploaded() throws Exception {
		mouse(find(DishCell.class, c -> c.getType() == DishCell.TYPE_PLUS), false);
		JDialog bad = dialog("Manage Dishes");
		// A price written with a comma is refused: only the price field, index 2, turns red, while
		// the name stays plain.
		type(bad, 0, "Margherita", "", "7,50");
		click(button(bad, "Add"));
		until(() -> red(bad, 2) && !red(bad, 0));
		click(button(bad, "Cancel"));

		File picture = new File("target/margherita.png");
		// A 400 by 300 red PNG; the JPEG saved from it is expected to keep its width of 400.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 400, 300);
		ImageIO.write(image, "png", picture);
		addDish("Margherita", 0, "7.5", picture);
		addDish("Cola", 1, "2", null);

		JSONObject margherita = record("dish", "Margherita");
		assertEquals("7.5", margherita.get("price"));
		// The dish's type is saved as the string form of the Pizze type's id, the type at combo
		// index 0.
		assertEquals(record("dish_type", "Pizze").get("id").toString(), margherita.get("type"));
		File saved = dataFile("images/dish_" + margherita.get("id") + ".jpg");
		assertEquals(400, ImageIO.read(saved).getWidth());
		// Polls the stub until the first dish that findAll returns has an upload_date, which shows
		// the upload reached the service; any error while polling counts as not yet.
		until(() -> {
			try {
				return ((JSONObject) ((JSONArray) call("Dish", "cmd", "findAll").get("result")).get(0)).get("upload_date") != null;
			} catch (Exception e) {
				return false;
			}
		});

		mouse(find(DishCell.class, c -> c.getData() != null && c.getData().get("name").equals("Margherita")), true);
		JDialog edit = dialog("Manage Dishes");
		assertEquals("7.5", field(edit, 2));
		type(edit, 2, "8");
		click(button(edit, "Save"));
		until(() -> !edit.isShowing());
		assertEquals("8", record("dish", "Margherita").get("price"));
	}

	@Test
	@Order(4)
	void aDishTypeFiltersTheDishes() {
		mouse(find(DishTypeCell.class, c -> c.getData() != null && c.getData().get("name").equals("Bibite")), false);
		// Selecting Bibite leaves two dish cells, Cola and the plus cell; choosing All brings the
		// count back to three.
		until(() -> all(first(DishCell.class, c -> true).getParent(), DishCell.class).size() == 2);
		find(DishCell.class, c -> c.getData() != null && c.getData().get("name").equals("Cola"));

		mouse(find(DishTypeCell.class, c -> c.getData() != null && c.getData().get("name").equals("All")), false);
		until(() -> all(first(DishCell.class, c -> true).getParent(), DishCell.class).size() == 3);
	}

	@Test
	@Order(5)
	void dishesAndDishTypesAreDeleted() {
		mouse(find(DishCell.class, c -> c.getData() != null && c.getData().get("name").equals("Cola")), true);
		JDialog dish = dialog("Manage Dishes");
		click(button(dish, "Delete"));
		until(() -> !dish.isShowing());
		// The deleted dish must be gone from the cached file before its type is deleted.
		assertNull(record("dish", "Cola"));

		mouse(find(DishTypeCell.class, c -> c.getData() != null && c.getData().get("name").equals("Bibite")), true);
		JDialog type = dialog("Manage Dish's types");
		click(button(type, "Delete"));
		until(() -> !type.isShowing());
		assertNull(record("dish_type", "Bibite"));
	}

	@Test
	@Order(6)
	void aNewerPictureIsDownloaded() {
		until(() -> record("dish", "Margherita") != null);
		JSONObject margherita = record("dish", "Margherita");
		String id = margherita.get("id").toString();
		File saved = dataFile("images/dish_" + id + ".jpg");
		// Waits until the stored preference for this dish equals the record's upload_date, then
		// deletes the file and sets the preference to 0, so the refresh below must fetch the
		// picture again.
		until(() -> DataManager.getInstance().getPreference("long", "dish_" + id, 0L).equals(margherita.get("upload_date")));
		assertTrue(saved.delete());
		DataManager.getInstance().setPreference("long", "dish_" + id, 0L);

		onEdt(() -> {
			MenuController.getInstance().refreshDish();
			return null;
		});
		// The refresh must recreate the file, and the dish's cell must then hold a picture.
		until(() -> saved.exists() && first(DishCell.class, c -> c.getData() != null && c.getData().get("id").toString().equals(id)).getPicture() != null);
	}

	/** Adds through the dialog with the service down: the name turns red and the dialog can be used again. */
	static void addFails(Component plus, String title, String... texts) {
		mouse(plus, false);
		JDialog add = dialog(title);
		type(add, 0, texts);
		click(button(add, "Add"));
		// The failed request must mark the name and enable Add again; Cancel then closes the
		// dialog so that the next dialog can open.
		until(() -> red(add, 0) && button(add, "Add").isEnabled());
		click(button(add, "Cancel"));
		until(() -> !add.isShowing());
	}

	@Test
	@Order(7)
	void aFailedRequestLeavesTheDialogsReady() throws Exception {
		// With the stub ended, each dialog is filled with input that is otherwise valid, so the
		// red name can only come from the failed request.
		stub.destroy();
		stub.waitFor();
		addFails(find(DishCell.class, c -> c.getType() == DishCell.TYPE_PLUS), "Manage Dishes", "Capricciosa", "", "9");
		addFails(find(DishTypeCell.class, c -> c.getType() == DishTypeCell.TYPE_PLUS), "Manage Dish's types", "Dolci", "");
		addFails(find(TableCell.class, c -> c.getType() == TableCell.TYPE_PLUS), "Manage Tables", "2", "", "4");
	}
}
