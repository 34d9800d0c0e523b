package net.lanrelor.pmlib.ui;

/**
 * @desc This class is the request of a BitmapWorkerTask: the image path/filename scaled to width x height
 */
public class BitmapWorkerRequest {
	//// Properties
	private String path;
	private String filename;
	private int width;
	private int height;

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}
}
