/*
 * Wraps a VideoView, a title, a loading spinner and a play button, inflated from a layout into a
 * square container sized to the screen width. Once the media is prepared, the video is resized to
 * the container's width at the clip's aspect ratio, the spinner is hidden and the play button
 * appears. Tapping the button starts playback, and finishing playback shows it again.
 */
package com.calrilix.app.lmz.videocapture;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrilix.app.lmz.R;

public class ResizedVideoView extends FrameLayout {
	
	private Context context;
	
	private VideoView mVideoView;
	private ProgressBar mProgressBar;
	private FrameLayout vv_container;

	private TextView title;
	private ImageView play;
	/**
	 * Set once the media is prepared; the play button ignores taps until then.
	 */
	private boolean isReady;
	
	private int scr_w;
	
	private MediaController mMediaController;
	
	private static final String TAG = "ResizedVideoView";

	private boolean show_controller;

	public ResizedVideoView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	public ResizedVideoView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		this.context=context;
		scr_w = context.getResources().getDisplayMetrics().widthPixels;

		View view = inflate(context,R.layout.resized_videoview, this);
		mMediaController = new MediaController(context);
		mVideoView = (VideoView) view.findViewById(R.id.resized_videoview_vv);
		mVideoView.setMediaController(mMediaController);

		title = (TextView) view.findViewById(R.id.resized_videoview_title);
		vv_container = (FrameLayout) view.findViewById(R.id.resized_videoview_container);
		mProgressBar = (ProgressBar) view.findViewById(R.id.resized_videoview_loading);
		play = (ImageView) view.findViewById(R.id.resized_videoview_play);
		play.setVisibility(View.GONE);
		
		
		// Makes the container a square whose side is the screen width in pixels.
		FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams) vv_container.getLayoutParams();
		lp.width = scr_w;
		lp.height = scr_w;
		vv_container.setLayoutParams(lp);

		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isReady){
					play.setVisibility(View.GONE);
					mVideoView.start();
				}
			}
		});
		
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play.setVisibility(View.VISIBLE);
			}
		});
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Zero-width media skip the resize but still mark the view ready.
				if (mp.getVideoWidth() != 0) {
					// The aspect ratio is kept as an integer percentage, so it truncates. For a
					// 1280x720 clip p is 56; in a 1080-pixel container the video becomes 1080x604,
					// and dis_y is (604 - 1080) / 2 = -238, which scrolls the controller.
					int p = mp.getVideoHeight() * 100
							/ mp.getVideoWidth();
					// Width comes from the container's current layout bounds, which are 0 if it
					// has not been laid out yet.
					int max_w = vv_container.getRight()-vv_container.getLeft();
					FrameLayout.LayoutParams vv_lp = (FrameLayout.LayoutParams) mVideoView
							.getLayoutParams();
					vv_lp.width =max_w;
					vv_lp.height =max_w * p / 100;
					mVideoView.setLayoutParams(vv_lp);
					int dis_y = (max_w * p / 100 - max_w)/2;
					mMediaController.scrollTo(0,dis_y);
				}
				mProgressBar.setVisibility(View.GONE);
				isReady = true;
				play.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Log.d(TAG, "onScrollChanged --- l = " + l + ",t = " + t +" ,oldl = " + oldl +" ,oldt = " + oldt);
	}
	
	
	public void setVideoPath(String path) {
		mVideoView.setVideoPath(path);
	}

	public void setVideoURI(Uri uri) {
		mVideoView.setVideoURI(uri);
	}
	
	public void setVideoTitle(String title) {
		this.title.setText(title);
	}
	
/**
 * 设置控制器的显示/隐藏
 */
	private void setControllerVisibility(boolean visibility) {
		if (visibility) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		show_controller = visibility;
	}
	
	public void scrollToNewLocation(int x, int y){
		
	}
}
