package net.lanrelor.pmlib.net.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * @desc This class executes a DownloadFileRequest: the answer is written in the file path/filename,
 * then onResponse gets ITaskListener.DONE
 */
public class DownloadFileTask extends SimpleHttpTask {
	@Override
	protected String readBody(InputStream in) throws IOException
	{
		DownloadFileRequest req = (DownloadFileRequest) request;
		Files.copy(in, new File(req.getPath(), req.getFilename()).toPath(), StandardCopyOption.REPLACE_EXISTING);

		return DONE;
	}
}
