package net.lanrelor.pmlib.ui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * @desc This class provides functionalities to resize and save images
 */
public class ImageUtils {
	/**
	 * @desc Function to scale an image to width x height, without keeping the aspect ratio
	 * @param type - the BufferedImage type of the result, 0 for the default (RGB)
	 */
	public static BufferedImage resizeImageNoAspectRation(BufferedImage image, int type, int width, int height)
	{
		// Type 0 means TYPE_INT_RGB, so alpha is dropped. Width and height must be above 0, or
		// BufferedImage throws IllegalArgumentException.
		BufferedImage resized = new BufferedImage(width, height, type == 0 ? BufferedImage.TYPE_INT_RGB : type);
		Graphics2D g = resized.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Stretches the whole source into the target box. A BufferedImage source is already
		// loaded, so no observer is needed.
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();

		return resized;
	}

	/**
	 * @desc Function to scale an image down to fit in maxWidth x maxHeight, keeping the aspect ratio
	 * @param type - the BufferedImage type of the result, 0 for the default (RGB)
	 */
	public static BufferedImage resizeImage(BufferedImage image, int type, int maxWidth, int maxHeight)
	{
		// The ratio is capped at 1, so images are only shrunk, never enlarged. Example: 400x300
		// into 200x200 gives min(0.5, 0.667) = 0.5, so 200x150. A very thin image can round one
		// side to 0.
		double ratio = Math.min(1.0, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));

		return resizeImageNoAspectRation(image, type, (int) Math.round(image.getWidth() * ratio), (int) Math.round(image.getHeight() * ratio));
	}

	/**
	 * @desc Function to read an image file scaled to width x height
	 * @return the image, or null when it can't be read
	 */
	public static BufferedImage resizeImage(String path, int type, int width, int height)
	{
		try {
			BufferedImage image = ImageIO.read(new File(path));
			// ImageIO.read returns null when no reader knows the format. That case and an
			// IOException both give null.
			return image == null ? null : resizeImageNoAspectRation(image, type, width, height);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @desc Function to save an image as a JPEG file
	 * @param quality - the JPEG quality, 0 for the default
	 */
	public static void saveCompressedImage(BufferedImage image, String path, int quality) throws IOException
	{
		// JPEG has no alpha channel, so pass an image without alpha, such as the default RGB type
		// from the resize methods.
		ImageIO.write(image, "jpg", new File(path));
	}
}
