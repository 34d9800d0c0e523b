package net.lanrelor.pmlib.net.http;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * @desc This class is a request with form parameters, to be executed from a SimpleHttpTask
 */
public class SimpleHttpRequest implements IRequest {
	//// Properties
	private String type;
	private String url;
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * @param type - the HTTP method ("post", "get")
	 * @param url - the url to be requested
	 */
	public SimpleHttpRequest(String type, String url)
	{
		this.type = type;
		this.url = url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public void setParam(String key, String value)
	{
		params.put(key, value);
	}

	public String getParam(String key)
	{
		return params.get(key);
	}

	public Set<String> getParamsKey()
	{
		return params.keySet();
	}
}
