/*
 * Pairs a download URL with the listener that receives its completion, progress, cancel and error
 * callbacks, each of which names the URL.
 */
package com.calrilix.app.lmz.data;

public class OnVideoDownLoadListener {
	public String url;
	public Listener listener;

	public OnVideoDownLoadListener(Listener listener,String url) { 
	 this.url=url ;
		this.listener = listener;
	}

	public interface Listener {
		public void onDownLoaded(String url,String filePath);

		public void onDownloading(int alreadyDownloaded,String url);

		public void onCancel(String url);

		public void onError(String url,String message);

	}
}
