package net.lanrelor.pmlib.net.http;

import java.util.ArrayList;

/**
 * @desc This class execute a set of request using the ITaskListener interface
 */
public class RequestQueueManager {
	//// Properties
	// Number of downloads done
	private int download = 0;
	// Number of request to be done
	private int n_donwloads = 1;
	// If at least one request failed
	private boolean failed = false;
	private OnQueueResponseListener onQueueResponseListener;
	
	//////////////////////
	// Interfaces       //
	//////////////////////
	/**
	 * @desc	This interface can be implemented to get the events of the RequestQueueManager object
	 */
	public interface OnQueueResponseListener
	{
		/**
		 * @desc					OnResponseListener event listener
		 */
		public void onResponse();
		
		/**
		 * @desc					OnFail event listener
		 */
		public void onFail();
	}
	
	/**
	 * @desc Function to set the onQueueResponseListener object
	 * @param listener - The object that implements the interface
	 */
	public void setOnQueueResponseListener(OnQueueResponseListener listener)
	{
		onQueueResponseListener = listener;
	}

	/**
	 * 
	 * @param classTask - The class implementing ITaskListener to be instantiated for each request
	 * @param requests - object that implements the IRequests interface
	 */
	public void execute(Class<?> classTask, ArrayList<IRequest> requests) throws InstantiationException, IllegalAccessException
	{
		// These counters are shared by every task of one call, so they are reset at the start of
		// each execute.
		download = 0;
		n_donwloads = requests.size();
		failed = false;

		// an empty queue is done at once
		if (n_donwloads == 0 && onQueueResponseListener != null)
			onQueueResponseListener.onResponse();

		for (int i = 0; i < n_donwloads; i++)
		{
			// The class needs an accessible no-argument constructor and must implement
			// ITaskListener, or this cast throws ClassCastException.
			final ITaskListener task = (ITaskListener)classTask.newInstance();
			task.setOnResponseListener(new ITaskListener.OnResponseListener()
			{
				@Override
				public void onResponse(String output)
				{
					// The queue completes once every task has reported, whether it succeeded or
					// failed. The listener is called exactly once, with onFail if any task failed.
					download++;
					
					if (download == n_donwloads)
					{
						if (onQueueResponseListener != null)
						{
							if (!failed)
								onQueueResponseListener.onResponse();
							else
								onQueueResponseListener.onFail();
						}
					}
				}

				@Override
				public void onFail()
				{
					download++;
					// This flag stays set until the next execute, so one failure turns the final
					// callback into onFail.
					failed = true;

					if (download == n_donwloads)
					{
						if (onQueueResponseListener != null)
							onQueueResponseListener.onFail();
					}
				}
			});
			
			// The listener is attached before execute, so a task that answers at once is still
			// counted.
			task.setRequest(requests.get(i));
			task.execute();
		}
	}
}
