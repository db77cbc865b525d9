/*
 * Previews a just-recorded video named by the path extra and lets the user save it as a draft, go
 * on to publishing, or leave. Playback starts only from the play button, which reappears whenever
 * the video is prepared or finishes. A RESULT_OK from the publish screen is passed back to this
 * screen's caller before it closes.
 */
package com.calrilix.app.lmz.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.VideoDraft;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.V3VideoDialog;

/**
 * 摄像结束预览
 *
 */
public class V3VideoPreviewActivity extends Activity implements View.OnClickListener {

	private ImageView ok;
	private ImageView cancel;
	private VideoView vv;
	private ImageView play;
	private String path;
	private ImageView save;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			path = getIntent().getStringExtra("path");
		}
		// A missing or empty path closes the screen before any layout is set, and the return skips
		// the rest of onCreate.
		if (path == null || path.equals("")) {
			Toast.makeText(this, "路径错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.v3_video_preview_activity);
		bindViews();
		setListeners();
		vv.setVideoPath(path);
	}

	private void bindViews() {
		cancel = (ImageView) findViewById(R.id.v3_video_preview_activity_cancel);
		ok = (ImageView) findViewById(R.id.v3_video_preview_activity_next);
		vv = (VideoView) findViewById(R.id.v3_video_preview_activity_vv);
		// Both dimensions use the screen width, giving a square video area.
		vv.getLayoutParams().height = LmzApplication.getInstance().getScrWidth();
		vv.getLayoutParams().width = LmzApplication.getInstance().getScrWidth();
		vv.requestLayout();
		play = (ImageView) findViewById(R.id.v3_video_preview_activity_start);
		save = (ImageView) findViewById(R.id.v3_video_preview_activity_title);
	}

	private void setListeners() {
		play.setOnClickListener(this);
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		save.setOnClickListener(this);
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Seeking to 1 ms shows the first frame as a still before the user presses play;
				// the completion listener does the same after playback ends.
				mp.seekTo(1);
				play.setVisibility(View.VISIBLE);
			}
		});
		vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Any playback error simply closes the preview.
				finish();
				return false;
			}
		});
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(1);
				play.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_video_preview_activity_cancel:
			showExit();
			break;
		case R.id.v3_video_preview_activity_title:
			showSaveDialog();
			break;
		case R.id.v3_video_preview_activity_next:
			gotoPublish();
			break;
		case R.id.v3_video_preview_activity_start:
			play.setVisibility(View.GONE);
			vv.start();
			break;
		}
	}
	
	private void showSaveDialog(){
		final V3VideoDialog dialog=new V3VideoDialog(this);
		dialog.setOnActionListener(new MyDialog.OnActionListener() {
			
			@Override
			public void onAction(boolean state, String message, String price) {
				// A true state saves the current path as a draft stamped with the current time; in
				// either case the dialog is closed.
				if(state){
					saveDraft();
					Toast.makeText(V3VideoPreviewActivity.this, "视频已存至草稿", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}else{
					dialog.dismiss();
				}
				
			}
		});
		dialog.show();
	}
	
	private void saveDraft(){
		if(path != null){
			VideoDraft vd = new VideoDraft();
			vd.name = path;
			vd.time = System.currentTimeMillis();
			VideoDraft.addDraft(this, vd);
		}
	}
	
	private void gotoPublish() {
		Intent intent = new Intent();
		intent.setClass(this, V3PublishActivity.class);
		intent.putExtra("path", path);
		// Request code 1. onActivityResult reacts only to RESULT_OK, whatever the code.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Closes the preview without saving a draft.
	 */
	private void showExit(){
		finish();
	}
}
