// Stand-in for the ffmpeg4android client BaseWizard (com.netcompss.ffmpeg4android_client); runs /usr/bin/ffmpeg.
package com.netcompss.ffmpeg4android_client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the command set by setCommand (space separated, no quoting; a leading "ffmpeg" means
 * /usr/bin/ffmpeg) on a background thread behind a progress dialog, then calls
 * transcodingSuccess() on the main thread if ffmpeg exited 0 and the output file exists.
 */
public class BaseWizard extends Activity {
	private static final String TAG = "BaseWizard";
	private static final String FFMPEG = "/usr/bin/ffmpeg";

	private String commandStr;
	private String outputFilePath;
	private String progressDialogTitle;
	private String progressDialogMessage;

	/** The library copied its licence and demo files to the SD card; the system ffmpeg needs none. */
	public void copyLicenseAndDemoFilesFromAssetsToSDIfNeeded() {
	}

	public void setCommand(String command) {
		commandStr = command;
	}

	public void setOutputFilePath(String path) {
		outputFilePath = path;
	}

	public void setProgressDialogTitle(String title) {
		progressDialogTitle = title;
	}

	public void setProgressDialogMessage(String message) {
		progressDialogMessage = message;
	}

	/** Called on the main thread when the output file has been written. */
	protected void transcodingSuccess() {
	}

	public void runTranscoing() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(progressDialogTitle);
		dialog.setMessage(progressDialogMessage);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		final List<String> args = new ArrayList<String>(Arrays.asList(commandStr.trim().split("\\s+")));
		if (args.get(0).equals("ffmpeg")) {
			args.set(0, FFMPEG);
		}
		final String output = outputFilePath;
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					Process p = new ProcessBuilder(args).redirectErrorStream(true).start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						Log.d(TAG, line);
					}
					ok = p.waitFor() == 0 && output != null && new File(output).exists();
				} catch (Exception e) {
					Log.e(TAG, "ffmpeg failed", e);
				}
				final boolean success = ok;
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						if (success) {
							transcodingSuccess();
						} else {
							Toast.makeText(BaseWizard.this, "视频处理失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}, "ffmpeg").start();
	}
}
