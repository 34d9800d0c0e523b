package net.lanrelor.pmlib.net.http;

/**
 * @desc Interface to implement an async url requester using JAVA
 */
public interface ITaskListener {
	//// Constants
	public final static String DONE = "done";
	
	/**
	 * @desc This interface can be used to get the events from the ITaskListener class
	 */
	public interface OnResponseListener {
		/**
		 * @desc Function called when a response is get
		 * @param output - the server output
		 */
		public void onResponse(String output);
		
		/**
		 * @desc Function called when the response fails
		 */
		public void onFail();
	}
	
	/**
	 * @desc Function to set the on response listener
	 * @param onResponseListener - the listener of the responses
	 */
	public void setOnResponseListener(OnResponseListener onResponseListener);

	/**
	 * @desc Function to set the request to be executed
	 * @param request - the request to be executed
	 */
    public void setRequest(IRequest request);

	/**
	 * @desc Function to request an execution
	 */
    public void execute();
}
