/*
 * A caller creates a VideoWorkerTask with a url and a listener holder and executes it.
 * onPreExecute adds the task to tasks. The background step returns an existing cached path, or
 * downloads into a .tmp file that is renamed to the cache name only when complete. onPostExecute
 * or onCancelled then removes the task and calls the listener on the main thread. tasks is the
 * only state shared between threads and is locked for every access. The cancel methods copy tasks
 * out under the lock and cancel them after releasing it.
 */
package com.calrilix.app.lmz.data;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Downloads videos into the app's cache dir, one file per url (named from the url's MD5). A url
 * already downloaded is not fetched again. Running tasks are tracked so they can be cancelled.
 */
public class VideoCache {

	private static final String SUFFIX = ".mp4";
	private File cacheDir;
	/**
	 * All reads and writes lock this list, since the cancel methods may be called from threads
	 * other than the one running the task callbacks.
	 */
	private final ArrayList<VideoWorkerTask> tasks = new ArrayList<VideoWorkerTask>();

	public VideoCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * Cancels every running download of url; each reports onCancel.
	 */
	public void cancelCurrentDownload(String url) {
		if (url == null) {
			return;
		}
		// Matching tasks are collected under the lock and cancelled after it is released, so
		// task.cancel never runs while tasks is held.
		ArrayList<VideoWorkerTask> cancel = new ArrayList<VideoWorkerTask>();
		synchronized (tasks) {
			for (VideoWorkerTask task : tasks) {
				if (url.equals(task.url)) {
					cancel.add(task);
				}
			}
			tasks.removeAll(cancel);
		}
		for (VideoWorkerTask task : cancel) {
			task.cancel(true);
		}
	}

	/**
	 * Cancels every running download.
	 */
	public void clearTasks() {
		ArrayList<VideoWorkerTask> cancel;
		synchronized (tasks) {
			cancel = new ArrayList<VideoWorkerTask>(tasks);
			tasks.clear();
		}
		for (VideoWorkerTask task : cancel) {
			task.cancel(true);
		}
	}

	private File getCacheFile(String url) {
		String name;
		try {
			// MD5 gives a fixed 32-hex-digit name whatever the url's length, and %032x keeps
			// leading zeros that BigInteger would drop. The hashCode fallback can be negative,
			// which gives a name like -123.mp4.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(url.getBytes("UTF-8"));
			name = String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			name = String.valueOf(url.hashCode());
		} catch (IOException e) {
			name = String.valueOf(url.hashCode());
		}
		return new File(cacheDir, name + SUFFIX);
	}

	/**
	 * Downloads url and reports to l.listener: onDownloading(percent, url) while loading, then
	 * onDownLoaded(localPath, url), onError(message, url) or onCancel(url).
	 */
	public class VideoWorkerTask extends AsyncTask<String, Integer, String> {

		private String url;
		private OnVideoDownLoadListener l;
		private String error;

		public VideoWorkerTask(String url, OnVideoDownLoadListener l) {
			this.url = url;
			this.l = l;
		}

		@Override
		protected void onPreExecute() {
			synchronized (tasks) {
				tasks.add(this);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			File file = getCacheFile(url);
			// An empty file does not count as cached and is fetched again. Only a completed
			// download is renamed to this name, so a non-empty file here is whole.
			if (file.exists() && file.length() > 0) {
				return file.getPath();
			}
			// Writing to a .tmp sibling means the cache name appears only after the whole body has
			// been written.
			File temp = new File(file.getPath() + ".tmp");
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = "视频下载失败";
					return null;
				}
				// getContentLength gives -1 when the server sends no length. Then total > 0 fails
				// and no progress is published, though the download still runs.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (isCancelled()) {
						return null;
					}
					out.write(buffer, 0, n);
					done += n;
					// Progress is published only when the whole percent changes, so at most 101
					// updates. For example, 4,200,000 of 8,000,000 bytes done gives 52.
					if (total > 0 && (int) (done * 100 / total) != percent) {
						percent = (int) (done * 100 / total);
						publishProgress(percent);
					}
				}
				out.close();
				out = null;
				// A cancel after the last read and a failed rename both end as failures. The
				// rename is what makes the file visible to later cache checks.
				if (isCancelled() || !temp.renameTo(file)) {
					error = "视频下载失败";
					return null;
				}
				return file.getPath();
			} catch (IOException e) {
				e.printStackTrace();
				error = "视频下载失败";
				return null;
			} finally {
				try {
					if (out != null) out.close();
					if (in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
				// The temp file is removed on every path. After a successful rename it no longer
				// exists, so this clears only partial downloads.
				temp.delete();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			l.listener.onDownloading(values[0], url);
		}

		@Override
		protected void onPostExecute(String result) {
			synchronized (tasks) {
				tasks.remove(this);
			}
			// A null result covers a non-200 response, an IOException and a failed rename, all
			// reported with the same message in error.
			if (result != null) {
				l.listener.onDownLoaded(result, url);
			} else {
				l.listener.onError(error, url);
			}
		}

		@Override
		protected void onCancelled() {
			synchronized (tasks) {
				tasks.remove(this);
			}
			l.listener.onCancel(url);
		}
	}
}
