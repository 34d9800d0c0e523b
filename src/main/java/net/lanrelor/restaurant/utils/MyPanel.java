/*
 * Panel that fills itself with the theme's area colour and can paint a screen-sized background
 * image over it; the image and the screen size are loaded together in the constructor, and only
 * when the flag is set.
 */
package net.lanrelor.restaurant.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

import net.lanrelor.pmlib.ui.ImageUtils;
import net.lanrelor.restaurant.Theme;

public class MyPanel extends JPanel {
	private static final long serialVersionUID = -2115655513668462086L;

	private Dimension dim;
	private String path = "background.jpg";
	private Image bgImage;
	private boolean flag = false;

	public MyPanel() {
		setBackground(Color.decode(Theme.COLOR_AREA));

		if (flag) {
			dim = Toolkit.getDefaultToolkit().getScreenSize();
			bgImage = ImageUtils.resizeImage(path, 0, dim.width, dim.height);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The image and dim are set in the same branch, so a loaded image always has a size to
		// draw with.
		if (bgImage != null) {
			g.drawImage(bgImage, 0, 0, dim.width, dim.height, this);
		}
	}
}
