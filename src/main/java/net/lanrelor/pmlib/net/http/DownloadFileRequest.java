package net.lanrelor.pmlib.net.http;

/**
 * @desc This class is a request whose answer is saved in the file path/filename by a DownloadFileTask
 */
public class DownloadFileRequest extends SimpleHttpRequest {
	//// Properties
	private String path;
	private String filename;

	public DownloadFileRequest(String type, String url)
	{
		super(type, url);
	}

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
}
