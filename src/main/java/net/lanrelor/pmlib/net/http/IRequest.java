package net.lanrelor.pmlib.net.http;

import java.util.Set;

/**
 * @desc This interface is to implement a custom request to be execute from the ITaskListener
 */
public interface IRequest {
	public void setUrl(String url);
	public String getUrl();
	public void setType(String Type);
	public String getType();
	public void setParam(String key, String value);
	public String getParam(String key);
	/**
	 * Together with getParam, this lets a task walk every parameter without knowing the keys in
	 * advance.
	 */
	public Set<String> getParamsKey();
}
