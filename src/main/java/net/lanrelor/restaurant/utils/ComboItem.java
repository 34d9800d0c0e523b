package net.lanrelor.restaurant.utils;

/**
 * @desc An item of a combo box: a value shown by its label
 */
public class ComboItem {
	private String value;
	private String label;

	public ComboItem(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
