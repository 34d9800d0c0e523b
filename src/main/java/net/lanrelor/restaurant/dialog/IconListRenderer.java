/*
 * Draws list or combo box cells with the default text and selection look, adding the icon mapped
 * to each value.
 */
package net.lanrelor.restaurant.dialog;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * @desc A list and combo box renderer that shows the icon of each value
 */
public class IconListRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 4117541352914960543L;

	private Map<Object, Icon> icons;

	public IconListRenderer(Map<Object, Icon> icons) {
		this.icons = icons;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// A value absent from the map gets a null icon, which clears any icon left on the reused
		// label.
		label.setIcon(icons.get(value));
		return label;
	}
}
