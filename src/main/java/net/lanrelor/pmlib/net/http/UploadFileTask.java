/*
 * Writes an UploadFileRequest as a multipart/form-data body: one text part per form parameter, in
 * the order they were set, then the file path/filename as a binary part named by fieldMultipart,
 * then the closing boundary.
 */
package net.lanrelor.pmlib.net.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * @desc This class executes an UploadFileRequest: a multipart POST of the parameters and of the file
 */
public class UploadFileTask extends SimpleHttpTask {
	/**
	 * Computed once per class load, so every upload shares one boundary.
	 */
	private static final String BOUNDARY = "----pmlibBoundary" + System.nanoTime();

	@Override
	protected void writeBody(HttpURLConnection conn) throws IOException
	{
		UploadFileRequest req = (UploadFileRequest) request;
		// Set before getOutputStream, which opens the connection; HttpURLConnection refuses header
		// changes after that.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

		StringBuilder head = new StringBuilder();
		for (String key : req.getParamsKey())
			head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + req.getParam(key) + "\r\n");
		head.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + req.getFieldMultipart() + "\"; filename=\"" + req.getFilename() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n");

		try (OutputStream out = conn.getOutputStream()) {
			out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			out.write(Files.readAllBytes(new File(req.getPath(), req.getFilename()).toPath()));
			// The leading CRLF ends the file bytes; the trailing -- marks the last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}
}
