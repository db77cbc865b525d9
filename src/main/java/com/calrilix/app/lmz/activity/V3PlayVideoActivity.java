/*
 * Plays the video at the "path" intent extra in a screen-wide square VideoView, starting as soon
 * as it is prepared; with no path it shows a toast and closes.
 */
package com.calrilix.app.lmz.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.calrilix.app.lmz.R;

public class V3PlayVideoActivity extends ImageActivity{
	private VideoView vv;
	private String path;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("path");
		if(path == null){
			Toast.makeText(this, "该视频无法播放", 0).show();
			finish();
		}else{
			setContentView(R.layout.v3_play_video_activity);
			bindViews();
			vv.setMediaController(new MediaController(this));
			vv.setVideoPath(path);
			vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					vv.start();
				}
			});
		}
		
	}
	
	private void bindViews() {
		vv = (VideoView) findViewById(R.id.v3_play_video_activity);
		int scr_w = LmzApplication.getInstance().getScrWidth();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vv.getLayoutParams();
		// Height is set equal to the width, so the view is a square as wide as the screen,
		// whatever the video's shape.
		lp.width = scr_w;
		lp.height = scr_w;
		vv.setLayoutParams(lp);
	}
}
