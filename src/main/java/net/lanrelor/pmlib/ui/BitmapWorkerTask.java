/*
 * Loads an image file away from the Swing event thread and resizes it. setRequest must be called
 * before execute(). doInBackground() reads and scales the image through processImage(), then
 * done() reports the result to the listener.
 */
package net.lanrelor.pmlib.ui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.SwingWorker;

import net.lanrelor.pmlib.fs.FileUtils;

public class BitmapWorkerTask extends SwingWorker<BufferedImage, Void> {
	//// Properties
	private OnResponseListener onResponseListener;
	private BitmapWorkerRequest request;

	//// Interfaces
	public interface OnResponseListener 
	{
		public void onResponse(BufferedImage image);
		public void onFail();
	}
	
	public void setOnResponseListener(OnResponseListener listener)
	{
		onResponseListener = listener;
	}
	
    public void setRequest(BitmapWorkerRequest req)
    {
    	request = req;
    }

    @Override
    protected BufferedImage doInBackground() throws Exception 
    {
    	return processImage(); 
    }

    @Override
    protected void done() 
    {
    	BufferedImage output = null;
    	
		try {
			// get() rethrows a background failure as ExecutionException. It is swallowed here, so
			// output stays null and onFail is called.
			output = get();
		} catch (InterruptedException | ExecutionException e) { }
		
		if (onResponseListener != null)
    	{
			if (output != null)
				onResponseListener.onResponse(output);
			else
				onResponseListener.onFail(); 	
    	}
    }
    
    protected BufferedImage processImage() throws Exception
    {
    	// The file path is the request path combined with its filename.
    	BufferedImage imageOrig = ImageIO.read(new File(FileUtils.combinePath(request.getPath(), request.getFilename())));

		return ImageUtils.resizeImageNoAspectRation(imageOrig, 0, request.getWidth(), request.getHeight());   
    }
}
