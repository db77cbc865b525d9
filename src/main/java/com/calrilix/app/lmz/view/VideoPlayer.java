/*
 * Square video tile that downloads a clip through VideoCache, shows progress on a round bar, and
 * then either plays the clip looped on a TextureView or hands it to V3PlayVideoActivity when the
 * API level is below 14 or the view is not hardware accelerated. setUrl must come first, because
 * it builds the download listener and worker task that startdownload and donwloadVideo run. When
 * the download finishes, setVideoSource builds a fresh TextureView and MediaPlayer; preparation
 * leads to seekTo(0), and the first seek completion starts playback and fades out the cover image.
 * cur_state tracks these steps and gates pause, resume and reloads.
 */
package com.calrilix.app.lmz.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.activity.V3PlayVideoActivity;
import com.calrilix.app.lmz.data.OnVideoDownLoadListener;
import com.calrilix.app.lmz.data.VideoCache;

import java.io.IOException;

@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		View.OnClickListener {
	private static final String TAG = "VideoPlayer";
	/**
	 * Values for cur_state: setVideoSource moves from IDLE to PREPARING, the first seek completion
	 * moves to START, taps and stop move between START and PAUSE, and ERROR comes from player
	 * errors or illegal-state failures.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_START = 3;
	private static final int STATE_PAUSE = 4;
	private static final int STATE_STOP = 5;
	private static final int STATE_DOWNLOADING = 6;

	private int cur_state = STATE_IDLE;

	private MediaPlayer mMediaPlayer;

	// the video cache support
	private OnVideoDownLoadListener listener;
	private boolean isAutoPlay = false;
	private FrameLayout container;
	public EnhancedImageView video_skip;
	private ImageView start_button;
	private String url = null;

	private RoundProgressBar mProgressBar;

	/**
	 * Held as Object and cast wherever used; setVideoSource replaces mTextureView with a new view
	 * on each rebuild.
	 */
	private Object mTextureView;
	private Object mSurfaceTextureListener;
	private String vv_path;

	private Context mContext;
	private VideoCache mVideoCache;// for caches
	/**
	 * Task for the current url; an AsyncTask can execute only once, so startdownload replaces it
	 * after it has finished.
	 */
	private VideoCache.VideoWorkerTask mVideoWorkerTask;// for async load data

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * cur_playing_position records which list position this player is showing; setVideoSource and
	 * stop compare against it.
	 */
	public void setCurrentPlaying(int position) {
		this.cur_playing_position = position;
	}

	public int getCurrentPlayingPosition() {
		return cur_playing_position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
		int calculatedHeight = originalWidth;
		int finalWidth = originalWidth;
		int finalHeight = calculatedHeight;
		super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth,
				MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));
	}

	private void init(final Context context) {
		mContext = context;
		View contentView = FrameLayout.inflate(context, R.layout.textureview, this);
		container = (FrameLayout) contentView.findViewById(R.id.textureview_container);
		video_skip = (EnhancedImageView) contentView.findViewById(R.id.textureview_video_skip);
		start_button = (ImageView) contentView.findViewById(R.id.textureview_img);
		// The start button downloads the current url for the position that donwloadVideo saved.
		start_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startdownload(url, temp_position);
			}
		});
		container.setOnClickListener(this);
		mVideoCache = LmzApplication.getInstance().initVideoCache(mContext);
		mProgressBar = (RoundProgressBar) contentView.findViewById(R.id.textureview_progressbar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		// The surface listener exists only on API 14+. Once a TextureView has its surface, the
		// player is pointed at it, and losing the surface releases the player; returning true lets
		// the TextureView release the SurfaceTexture itself.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
														int width, int height) {
					Log.d(TAG, "onSurfaceTextureSizeChanged");
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					releseMediaPlayer();
					Log.d(TAG, "onSurfaceTextureDestroyed -- media player relese");
					return true;
				}

				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface,
													  int width, int height) {
					setupMediaPlayer(surface);
					Log.d(TAG, "onSurfaceTextureAvailable ");
				}
			};
		}
	}

	/**
	 * Plays inline when the API level and hardware acceleration allow it, and otherwise opens the
	 * full-screen activity; an IllegalStateException from start sets the error state instead of
	 * propagating.
	 */
	private void startMedia() {
		if (Build.VERSION.SDK_INT>=14 && isHardwareAccelerated()) {
			if (cur_state == STATE_ERROR) {
				Toast.makeText(mContext, "error orcured", 0).show();
			} else {
				fadeout();
				try {
					mMediaPlayer.start();
					cur_state = STATE_START;
				} catch (IllegalStateException e) {
					cur_state = STATE_ERROR;
					Toast.makeText(mContext, "media player illeagal state", 0).show();
				}
				start_button.setVisibility(View.GONE);
			}
		} else {
			gotoVideoActivity();
		}
	}

	/**
	 * Does nothing until a MediaPlayer exists; setVideoSource creates the player right after
	 * adding the TextureView, so the surface normally arrives after that.
	 */
	private void setupMediaPlayer(SurfaceTexture surface) {
		if (mMediaPlayer != null) {
			Surface s = new Surface(surface);
			mMediaPlayer.setSurface(s);
		}
	}

	/**
	 * Fades the cover in over 500 ms and makes it visible at the end; fadeout takes 1000 ms and
	 * sets it to GONE so that the video shows through.
	 */
	private void fadein() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				video_skip.setVisibility(View.VISIBLE);
			}
		});
		animation.setDuration(500);
		video_skip.startAnimation(animation);
	}

	private void fadeout() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				video_skip.setVisibility(View.GONE);
			}
		});
		animation.setDuration(1000);
		video_skip.startAnimation(animation);
	}

	/**
	 * Ignores null and the url already set, so repeated binds with the same url keep the current
	 * task and listener. For a new url it cancels the old task and creates a new pending one
	 * without starting it.
	 */
	public void setUrl(String dest_url) {
		if (dest_url != null && !dest_url.equals(url)) {
			url = dest_url;
			listener = new OnVideoDownLoadListener(
					new OnVideoDownLoadListener.Listener() {

						@Override
						public void onDownloading(int progress, String dest_url) {
							// The url field may have changed since this listener was made, so
							// callbacks for an older url are dropped.
							if (url.equals(dest_url)) {
								mProgressBar.setVisibility(View.VISIBLE);
								mProgressBar.setProgress(progress);
								start_button.setVisibility(View.GONE);
							}
						}

						@Override
						public void onDownLoaded(String localpath, String dest_url) {
							if (url.equals(dest_url)) {
								mProgressBar.setVisibility(View.GONE);
								// A null local path means there is no file to play, so the
								// progress bar just hides.
								if (localpath != null) {
									if (Build.VERSION.SDK_INT >= 14
											&& isHardwareAccelerated()) {
										setVideoSource(localpath, temp_position);
									} else {
										vv_path = localpath;
										gotoVideoActivity();
									}
								}
							}
						}

						@Override
						public void onCancel(String dest_url) {
							if (url.equals(dest_url)) {
								mProgressBar.setVisibility(View.GONE);
								resetLoading();
							}
						}

						@Override
						public void onError(String msg, String dest_url) {
							if (url.equals(dest_url)) {
								Toast.makeText(mContext, msg, 0).show();
								mProgressBar.setVisibility(View.GONE);
								resetLoading();
							}
						}
					}, dest_url);
			if (mVideoWorkerTask != null) {
				mVideoWorkerTask.cancel(true);
				mVideoWorkerTask = null;
			}
			mVideoWorkerTask = mVideoCache.new VideoWorkerTask(dest_url,
					listener);
		}
	}

	/**
	 * Requires setUrl to have created the task. Does nothing while playing or while the task is
	 * running; a pending task runs as it is, and a finished one is first replaced for path. On API
	 * 11+ the task runs on the serial executor.
	 */
	public void startdownload(String path, int position) {
		if (cur_state != STATE_START) {
			cur_state = STATE_DOWNLOADING;
			if (mVideoWorkerTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (mVideoWorkerTask.getStatus() == AsyncTask.Status.FINISHED) {
					mVideoWorkerTask = mVideoCache.new VideoWorkerTask(path,
							listener);
				}
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					mVideoWorkerTask.executeOnExecutor(
							AsyncTask.SERIAL_EXECUTOR, (String[]) null);
				} else {
					mVideoWorkerTask.execute();
				}
			}
		}
	}

	private int temp_position = -1;

	/**
	 * With autoplay off, this only records the position and shows the start button when the state
	 * is idle or error, leaving the download to the button; path is not read.
	 */
	public void donwloadVideo(String path, int position) {
		if (isAutoPlay) {
			startdownload(url, position);
		} else {
			temp_position = position;
			if (cur_state == STATE_IDLE || cur_state == STATE_ERROR) {
				start_button.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * vv_path is set only by the non-inline branch of onDownLoaded; until then the extra is null.
	 */
	private void gotoVideoActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext, V3PlayVideoActivity.class);
		intent.putExtra("path", vv_path);
		mContext.startActivity(intent);
	}

	private boolean seeked = false;
	private int cur_playing_position = -1;

	/**
	 * Rebuilds only when the player is not already prepared or started for this position: if the
	 * state is START at position 3, a call for 3 does nothing, while a call for 4 releases the old
	 * player and starts over.
	 */
	public void setVideoSource(String path, int position) {
		Log.d(TAG, "setVideo source");
		if ((cur_state != STATE_PREPARED && cur_state != STATE_START)
				|| position != cur_playing_position) {
			try {
				if (mMediaPlayer != null) {
					releseMediaPlayer();
					video_skip.setVisibility(View.VISIBLE);
				}

				// The old TextureView is removed and a new one added, so the surface callback
				// fires again for the new player.
				container.removeView((TextureView) mTextureView);
				mTextureView = new TextureView(mContext);
				container.addView((TextureView) mTextureView);
				((TextureView) mTextureView)
						.setSurfaceTextureListener((TextureView.SurfaceTextureListener) mSurfaceTextureListener);
				Log.d("V3",
						"PATH = " + path + ", position = " + position + ", vp = " + this);

				start_button.setVisibility(View.GONE);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnSeekCompleteListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				// Looping keeps the tile replaying, and onCompletion only logs.
				mMediaPlayer.setLooping(true);
				
				// The state is set to IDLE before setDataSource, so a throw leaves the view idle
				// with the old position; only a successful prepareAsync call reaches PREPARING.
				cur_state = STATE_IDLE;
				Log.d(TAG, "init mediaplayer");

				mMediaPlayer.setDataSource(path);
				seeked = false;
				mMediaPlayer.prepareAsync();
				cur_state = STATE_PREPARING;
				cur_playing_position = position;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.d("V3", "setVideoSource IllegalArgumentException, PATH = "
						+ path + ",position = " + position);
			}  catch (SecurityException e) {
				e.printStackTrace();
				Log.d("V3", "setVideoSource SecurityException, PATH = " + path
						+ ",position = " + position);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.d("V3", "setVideoSource IllegalStateException, PATH = "
						+ path + ",position = " + position);
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("V3", "setVideoSource IOException, PATH = " + path
						+ ",position = " + position);
			}
		}
	}

	public void setSkipImage(int id) {
		video_skip.setImageDrawable(mContext.getResources().getDrawable(id));
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.d(TAG, "onVideoSizeChanged");
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo");
		return false;
	}

	/**
	 * Returning false lets MediaPlayer go on to call onCompletion, which here only logs.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("V3", "onError----- what = " + what + ",extra = " + extra);
		cur_state = STATE_ERROR;
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "onSeekComplete");
		// The seeked flag limits this start to the seek issued by onPrepared, so later seek
		// completions do not restart playback.
		if(!seeked && mMediaPlayer!=null){
			seeked = true;
			mp.start();
			cur_state = STATE_START;
			fadeout();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared");
		mMediaPlayer.seekTo(0);
	}

	/**
	 * Releases the player whenever the view leaves the window.
	 */
	@Override
	public void onDetachedFromWindow() {
		Log.d("V3", "onDetachedFromWindow vp = " + this);
		super.onDetachedFromWindow();
		releseMediaPlayer();
		Log.d(TAG, "onSurfaceTextureDestroyed -- media player relese");
	}

	/**
	 * Returns the tile to its initial look: cover and start button visible, player released,
	 * container emptied of its TextureView, progress cleared, and the cache download for url
	 * cancelled.
	 */
	public void resetLoading() {
		video_skip.setVisibility(View.VISIBLE);
		releseMediaPlayer();
		cur_state = STATE_IDLE;
		container.removeAllViews();
		start_button.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		mVideoCache.cancelCurrentDownload(url);
		
	}

	/**
	 * Pauses only when stop_item matches the playing position and the state is START; all other
	 * states and positions are left unchanged.
	 */
	public void stop(int stop_item) {
		if(cur_playing_position==stop_item){
		switch (cur_state) {
		case STATE_ERROR:
		case STATE_IDLE:
		case STATE_PAUSE:
		case STATE_PREPARED:
		case STATE_PREPARING:
			break;
		case STATE_START:
			if (mMediaPlayer == null) {
				cur_state = STATE_IDLE;
				break;
			}
			try {
				mMediaPlayer.pause();
				cur_state = STATE_PAUSE;
				Log.d("V3", "PAUSE");
			} catch (IllegalStateException e) {
				cur_state = STATE_ERROR;
				Log.d("V3", "PAUSE_error");
			}
			break;
		}
		}else{
			Log.d("V3", "CUR_STATE = " + cur_state + ", cur_position = "
					+ cur_playing_position + ", stop_position = " + stop_item);
		}
		
	}

	/**
	 * run() is called directly, so the release happens on the calling thread before this method
	 * returns. pause is tried first and any failure is ignored, since it throws in some player
	 * states; reset and release follow, and then the field is cleared.
	 */
	private void releseMediaPlayer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					try{mMediaPlayer.pause();}catch(Exception e){}
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}
		}).run();
	}
	public void onActivityStop(){
		Log.d("V3","onActivittStop");
	}
	
	public void onActivityStart(){
		Log.d("V3","onActivittStart");
	}

	/**
	 * A tap on the video area toggles between pause and resume; taps in other states, or when
	 * there is no player, are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.textureview_container:
			if(mMediaPlayer!=null){
				switch(cur_state){
					case STATE_START:
						cur_state=STATE_PAUSE;
						mMediaPlayer.pause();
						break;
					case STATE_PAUSE:
						mMediaPlayer.start();
						cur_state=STATE_START;
						break;
				}
			}
			break;
		}
	}
}
