package net.lanrelor.pmlib.net.http;

/**
 * @desc This class is a request that sends the file path/filename as the multipart field fieldMultipart, by an UploadFileTask
 */
public class UploadFileRequest extends DownloadFileRequest {
	//// Properties
	private String fieldMultipart;

	public UploadFileRequest(String type, String url)
	{
		super(type, url);
	}

	public String getFieldMultipart()
	{
		return fieldMultipart;
	}

	public void setFieldMultipart(String fieldMultipart)
	{
		this.fieldMultipart = fieldMultipart;
	}
}
