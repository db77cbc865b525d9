/*
 * Activity that shows a ResizedVideoView and loads it with a file path taken from the launching
 * intent's path extra. It closes with a toast when external storage is not mounted. An inner list
 * adapter with a fixed row count is defined alongside.
 */
package com.calrilix.app.lmz.videocapture;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;

import java.io.File;

public class TestResizedVideoView extends Activity {

	private ListView mListView;
	
	private ResizedVideoView mResizedVideoView;
	
	private File video_file;
	
	private ResizedVideoView mHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_resized_videoview);
		mListView = (ListView) findViewById(R.id.listview);
		mResizedVideoView = (ResizedVideoView) findViewById(R.id.test_resized_videoview_vv);
		// finish() does not stop the rest of onCreate, so return right after it when storage is missing.
		if (!checkSDCard()) {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// Refers to in.mp4 at the storage root; the file is not created here.
			video_file = new File(Environment.getExternalStorageDirectory(),
					"in.mp4");
		}

		// getStringExtra may return null when the extra is absent, so the empty default is
		// kept in that case.
		String path = "";
		if (getIntent() != null && getIntent().getStringExtra("path") != null) {
			path = getIntent().getStringExtra("path");
		}
		mResizedVideoView.setVideoPath(path);
	}

	/**
	 * Any state other than MEDIA_MOUNTED, including read-only mounting, counts as no card.
	 */
	private boolean checkSDCard() {
		String sd = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sd)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reports 100 rows; row 0 returns the mHeader view and every other row builds a new TextView
	 * showing its index. Item lookups return null and every id is 0.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 100;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position==0){
				return mHeader;
			}else{
				TextView tv = new TextView(TestResizedVideoView.this);
				tv.setText(""+position);
				return tv;
			}
		}
		
	}
}
