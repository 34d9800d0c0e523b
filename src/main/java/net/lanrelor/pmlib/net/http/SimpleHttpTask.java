package net.lanrelor.pmlib.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * @desc This class executes a request off the EDT and gives the answer on the EDT:
 * onResponse with the body on HTTP 200, onFail otherwise
 */
public class SimpleHttpTask extends SwingWorker<String, Void> implements ITaskListener {
	//// Properties
	private OnResponseListener onResponseListener;
	protected IRequest request;

	public void setOnResponseListener(OnResponseListener onResponseListener)
	{
		this.onResponseListener = onResponseListener;
	}

	public void setRequest(IRequest request)
	{
		this.request = request;
	}

	@Override
	protected String doInBackground() throws Exception
	{
		// a GET carries the parameters in the URL, the other methods in the body
		boolean get = request.getType().equalsIgnoreCase("get");
		// The method name is compared ignoring case, so "get" and "GET" both put the form-encoded
		// parameters after "?", e.g. id=7 gives .../GetImage?id=7.
		HttpURLConnection conn = (HttpURLConnection) new URL(get ? request.getUrl() + "?" + encodeParams() : request.getUrl()).openConnection();
		// HttpURLConnection accepts only upper-case method names, so "post" is sent as POST.
		conn.setRequestMethod(request.getType().toUpperCase());
		if (!get)
		{
			// Must be set before getOutputStream, which otherwise throws.
			conn.setDoOutput(true);
			writeBody(conn);
		}

		// Reading the code sends the request if it has not been sent yet. Any code other than 200,
		// including 201 or 204, gives null, which done() turns into onFail.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			conn.disconnect();
			return null;
		}

		try (InputStream in = conn.getInputStream()) {
			return readBody(in);
		}
	}

	/**
	 * Runs on the EDT after doInBackground.
	 */
	@Override
	protected void done()
	{
		String output = null;

		// An exception thrown in the background, such as a refused connection, leaves output null,
		// so it ends in onFail like a non-200 answer.
		try {
			output = get();
		} catch (InterruptedException | ExecutionException e) { }

		// With no listener the result is dropped.
		if (onResponseListener != null)
		{
			if (output != null)
				onResponseListener.onResponse(output);
			else
				onResponseListener.onFail();
		}
	}

	/**
	 * @desc Function to encode the parameters as a form
	 */
	protected String encodeParams() throws IOException
	{
		StringBuilder body = new StringBuilder();

		for (String key : request.getParamsKey())
		{
			if (body.length() > 0)
				body.append('&');
			// Keys and values are URL-encoded as UTF-8 and joined in the order getParamsKey gives,
			// e.g. "a b" and "x&y" give a+b=x%26y.
			body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(request.getParam(key), "UTF-8"));
		}

		return body.toString();
	}

	/**
	 * @desc Function to send the parameters, form encoded
	 */
	protected void writeBody(HttpURLConnection conn) throws IOException
	{
		try (OutputStream out = conn.getOutputStream()) {
			out.write(encodeParams().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * @desc Function to read the answer
	 * @return the answer, given to onResponse
	 */
	protected String readBody(InputStream in) throws IOException
	{
		// The whole body is held in memory and decoded as UTF-8, whatever charset the server
		// declares.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
