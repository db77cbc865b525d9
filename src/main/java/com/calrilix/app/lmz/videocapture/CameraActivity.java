/*
 * Drives a hold-to-record camera screen that captures several short clips and joins them into one
 * square video. Pressing the preview prepares a MediaRecorder on the open Camera and starts a
 * timer; releasing it stops the clip and stores its duration and rotation in mVideoInf. The timer
 * posts to mHander, which updates the progress bar, locks camera switching while recording, shows
 * the next button once the minimum length is reached and stops recording at the maximum. Cameras
 * are opened off the UI thread by ChangeCameraTask, and the recorder and camera are released in
 * onPause and reopened in onResume. The next step builds an ffmpeg command over all clips and
 * hands it to the BaseWizard transcoder, whose success callback opens the preview screen.
 */
package com.calrilix.app.lmz.videocapture;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netcompss.ffmpeg4android_client.BaseWizard;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.V3VideoDraftActivity;
import com.calrilix.app.lmz.activity.V3VideoPreviewActivity;
import com.calrilix.app.lmz.view.CameraSwitchView;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.V3VideoDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends BaseWizard implements View.OnClickListener {
    private static final String TAG = "CameraActivity";
    /**
     * Null whenever no camera is held; it is cleared by releaseCamera and initCameraConfig and
     * assigned by ChangeCameraTask.
     */
    private Camera mCamera;
    private CameraPreview mPreview;
    private MediaRecorder mMediaRecorder;
    private LinearLayout switch_camera_c;
    private CameraSwitchView mCameraSwitchView;
    private ImageView switch_camera, delete, next, grid_button, grid_view,
            cancel, draft;
    private FrameLayout preview;
    private int cur_mode;
    private static final int MODE_RECORD = 0;
    private static final int MODE_FOCUS = 1;
    private String[] mode_title = {"录制视频", "对焦"};
    /**
     * -1 means no camera has been opened yet, so the first onResume lets initCameraConfig pick the
     * back camera, or the front one if there is no back camera.
     */
    private int current_camera_id = -1;
    /**
     * Display rotation applied to the preview and stored with each back-camera clip; front-camera
     * clips are always stored with 270 instead.
     */
    private int scr_w, cur_degree = 90;
    private TextView title;
    private Timer mRecordingTimer;
    private VideoInf mVideoInf;
    /**
     * Side length of a focus rectangle in the camera's -1000..1000 coordinate space.
     */
    private static final int FOCUS_AREA_SIZE = 100;

    private LinearLayout draft_c, delete_c, grid_button_c;
    /**
     * Durations are counted in timer ticks of one per millisecond, so the next button needs 3000
     * ticks of footage in total.
     */
    private static final int MIN_DURATION = 3000;
    /**
     * Matches the progress bar maximum set in findViews; when the total reaches it, the handler
     * stops recording.
     */
    private static final int MAX_DURATION = 8000;
    /**
     * 50 MiB, which is 52,428,800 bytes per clip file.
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024 * 50;
    private long last_time;
    /**
     * total_duration sums all kept clips and drives the progress bar; cur_duration covers only the
     * clip being recorded, so it can be subtracted back out if that clip fails.
     */
    private int total_duration = 0, cur_duration = 0;
    private ProgressBar mProgressBar;
    private CameraManager mCameraManager;
    private CamcorderProfile optimal_profile;
    private Camera.Size optimal_size;
    private boolean isRecording;
    /**
     * Runs on the UI thread. msg.what carries the running total, so the check below compares the
     * total, not the current clip, against MAX_DURATION.
     */
    private Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //重置前后置可用性
            resetSwitchable();
            //重置下一步
            resetNextStep();
            //达到最大时长时停止录制
            if (msg.what >= MAX_DURATION && isRecording)
                stopRecorder();
            mProgressBar.setProgress(total_duration);
        }
    };

    /**
     * Switching cameras during a recording would pull the camera away from the recorder, so the
     * container is unclickable while isRecording is set.
     */
    private void resetSwitchable() {
        if (isRecording)
            switch_camera_c.setClickable(false);
        else

            switch_camera_c.setClickable(true);
    }

    /**
     * Called after every timer tick and after a clip is deleted, so the next button follows
     * total_duration in both directions.
     */
    private void resetNextStep() {
        if (total_duration < MIN_DURATION) {
            next.setVisibility(View.GONE);
        } else {
            next.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        switch_camera = (ImageView) findViewById(R.id.button_switch_camera);
        mPreview = (CameraPreview) findViewById(R.id.preview);
        delete = (ImageView) findViewById(R.id.v3_video_capture_delete);
        mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(MAX_DURATION);
        next = (ImageView) findViewById(R.id.v3_video_capture_next);
        grid_button = (ImageView) findViewById(R.id.v3_video_capture_grid);
        grid_view = (ImageView) findViewById(R.id.v3_video_capture_grid_front);
        cancel = (ImageView) findViewById(R.id.v3_video_capture_cancel);
        mCameraSwitchView = (CameraSwitchView) findViewById(R.id.v3_video_capture_anim);
        draft = (ImageView) findViewById(R.id.v3_video_capture_draft);
        title = (TextView) findViewById(R.id.v3_video_capture_title);
        switch_camera_c = (LinearLayout) findViewById(R.id.button_switch_camera_container);
        delete_c = (LinearLayout) findViewById(R.id.v3_video_capture_delete_container);
        grid_button_c = (LinearLayout) findViewById(R.id.v3_video_capture_grid_container);
        draft_c = (LinearLayout) findViewById(R.id.v3_video_capture_draft_container);
        tips = (ImageView) findViewById(R.id.v3_video_capture_tip);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Tap-to-focus entry point, called from the touch listener when cur_mode is MODE_FOCUS.
     */
    @SuppressLint("NewApi")
    private void focusOnTap(MotionEvent event) {
        if (mCamera == null) {
        }
    }

    /**
     * Maps a preview pixel into the camera's -1000..1000 area space: for a 640 px wide preview, x
     * = 320 gives 320*2000/640 - 1000 = 0, the centre. The rectangle extends FOCUS_AREA_SIZE to
     * the right and downward from that point.
     */
    private Rect calculateFocusArea(float x, float y) {
        int left = (int) (x * 2000 / mCamera.getParameters().getPreviewSize().width - 1000);
        int top = (int) (y * 2000 / mCamera.getParameters().getPreviewSize().height - 1000);

        Log.d(TAG, "area l = " + left + ", t = " + top);
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top
                + FOCUS_AREA_SIZE);
    }

    private void setListeners() {
        switch_camera_c.setOnClickListener(this);
        draft_c.setOnClickListener(this);
        delete_c.setOnClickListener(this);
        grid_button_c.setOnClickListener(this);
        next.setOnClickListener(this);
        cancel.setOnClickListener(this);
        mPreview.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN is what makes the view keep receiving the matching
                // ACTION_UP, which ends the clip.
                boolean value = false;
                //点击时
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (cur_mode == MODE_RECORD) {
                        // 按下开始录像
                        if (!isRecording && prepareVideoRecorder()) {
                            cur_duration = 0;
                            mMediaRecorder.start();
                            isRecording = true;

                            tips.setImageResource(tip_ids[1]);
                            last_time = System.currentTimeMillis();
                            // A new Timer is created for each clip because stopRecorder cancels
                            // the previous one, and a cancelled Timer cannot be scheduled again.
                            mRecordingTimer = new Timer();
                            // Fires every millisecond on the timer thread. Each tick adds one to
                            // both counters and posts the total to the UI handler, because views
                            // cannot be touched from this thread.
                            mRecordingTimer.schedule(new TimerTask() {
                                Message msg;

                                public void run() {
                                    ++cur_duration;
                                    ++total_duration;
                                    msg = new Message();
                                    msg.what = total_duration;
                                    mHander.sendMessage(msg);
                                }
                            }, 1, 1);
                        } else {
                            releaseMediaRecorder();
                        }

                    } else {
                        // 对焦只在点击时实现
                        focusOnTap(event);
                    }

                    value = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //释放时
                    if (cur_mode == MODE_RECORD) {
                        // An ACTION_UP that arrives when no clip started, for example after a
                        // failed prepare, is left unhandled.
                        if (isRecording) {
                            stopRecorder();
                            value = true;
                        }
                    }
                }
                return value;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inherited from BaseWizard and run before any ffmpeg command is used.
        copyLicenseAndDemoFilesFromAssetsToSDIfNeeded();
        //检查sd卡并初始化视频信息
        if (!checkSDCard()) {
            Toast.makeText(this, "请插入sd卡", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mVideoInf = new VideoInf();
        }
        //获取Camera
        mCameraManager = CameraManager.getInstance(this);

        setContentView(R.layout.main);

        DisplayMetrics d = getResources().getDisplayMetrics();

        scr_w = d.widthPixels;

        findViews();
        //自适应调整
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) preview.getLayoutParams();
        lp.width = scr_w;
        lp.height = scr_w;
        preview.setLayoutParams(lp);

        setListeners();
    }

    /**
     * isRecording is cleared first so that a handler message still in the queue cannot call this
     * method a second time for the same clip.
     */
    private void stopRecorder() {
        isRecording = false;
        if (mRecordingTimer != null)
            mRecordingTimer.cancel();

        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was captured,
                // for example on a very short press. In that case the clip is not added, and its
                // ticks are taken back out of the total and the progress bar.
                mMediaRecorder.stop();
                int degree = (current_camera_id == mCameraManager.front_camera_id ? 270 : cur_degree);
                mVideoInf.addFile(cur_duration, degree);
            } catch (RuntimeException stopException) {
                Log.e(TAG, "stop failed total_duration = " + total_duration + ",cur_duration = " + cur_duration);
                total_duration -= cur_duration;
                Log.e(TAG, "stop failed after reset progress :total_duration = " + total_duration + ",cur_duration = " + cur_duration);

                mProgressBar.setProgress(total_duration);

                //释放
                releaseMediaRecorder();
                // The camera was unlocked for the recorder in prepareVideoRecorder and has to be
                // locked again before the app can use it directly.
                if (mCamera != null)
                    mCamera.lock();
            }
        }
        // tip_ids[2] asks for more footage and tip_ids[3] is shown once the total meets the
        // minimum; the same rule is repeated after deleting a clip.
        if (total_duration < MIN_DURATION) {
            tips.setImageResource(tip_ids[2]);
        } else {
            tips.setImageResource(tip_ids[3]);
        }
        releaseMediaRecorder();

        if (mCamera != null)
            mCamera.lock();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the camera that was in use before onPause released it, or the default camera on
        // the first run.
        initCameraConfig(current_camera_id);
    }
    //检查内存卡
    private boolean checkSDCard() {

        String sd = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sd);
    }

    /**
     * 获取Camera
     *
     * @param camera_id
     */
    private void initCameraConfig(int camera_id) {
        if (mCameraManager == null) {
            Toast.makeText(this, "您的设备不支持录像", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (mCameraManager.front_camera_id == -1) {
                switch_camera_c.setVisibility(View.GONE);
            }
            if (camera_id == -1)
                camera_id = mCameraManager.back_camera_id;
            if (camera_id == -1)
                camera_id = mCameraManager.front_camera_id;
            if (camera_id != -1) {
                if (camera_id != current_camera_id || mCamera == null) {

                    if (mCamera != null) {
                        try {
                            mCamera.setPreviewCallback(null);
                            mCamera.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mCamera = null;
                    }

                    new ChangeCameraTask().execute(camera_id);
                }
            } else {
                Toast.makeText(this, "相机初始化失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Returns null instead of throwing when Camera.open fails, for example when the camera is in
     * use or the id does not exist; ChangeCameraTask treats null as an initialisation failure.
     */
    public static Camera getCameraInstance(int camera_id) {
        Camera c = null;
        try {
            c = Camera.open(camera_id);
        } catch (Exception e) {
        }
        return c;
    }

    /**
     * The calls follow the MediaRecorder state order: camera and sources before setProfile, the
     * output file before prepare. Returns false, with the recorder already released, when prepare
     * fails.
     */
    private boolean prepareVideoRecorder() {

        if (mCamera == null) {
            initCameraConfig(current_camera_id);
            return false;
        }

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(optimal_profile);

        // Step 4: Set output file
        String path = mVideoInf.getNewFile();
        mMediaRecorder.setOutputFile(path);
        Log.d("newfile", "path == " + path);
        // Zero disables the recorder's own duration limit, so clip length is controlled only by
        // the touch release and the MAX_DURATION check.
        mMediaRecorder.setMaxDuration(0);
        mMediaRecorder.setMaxFileSize(MAX_FILE_SIZE);

        // Step 5: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Log.d("prepareVideoRecorder",
                    "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            Log.d("prepareVideoRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // A running clip is stopped first so its file is finalised and kept. The recorder is then
        // released before the camera it is using.
        super.onPause();
        // 释放
        if (isRecording)
            stopRecorder();
        releaseMediaRecorder(); // if you are using MediaRecorder, release it first
        Log.d("releaseMediaRecorder", "onpause");
        releaseCamera(); // release the camera immediately on pause event
    }

    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset(); // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release(); // release the camera for other applications
            mCamera = null;
        }
    }

    /**
     * Output path of the joined video. It is set by groupFFmpegCommand and read in
     * transcodingSuccess and onClick.
     */
    String finalpath;

    /**
     * Returns null when no clips exist. For one clip, a single filter rotates it, crops it to an
     * iw by iw square from the top-left corner and scales it to 480x480. For several clips, each
     * input i gets the same chain labelled [vi], and then [v0][0:a][v1][1:a]... feed concat with n
     * set to the clip count, one video and one audio stream.
     */
    private String groupFFmpegCommand() {
        if (mVideoInf.list == null || mVideoInf.list.size() == 0)
            return null;

        String command = "ffmpeg -y";
        finalpath = mVideoInf.getFinalFile();
        if (mVideoInf.list.size() == 1) {
            VideoInf.Tag t = mVideoInf.list.get(0);
            command += " -i " + t.path + " -strict experimental " + "-vf transpose=" + t.rotate + "[transpose],[transpose]crop=iw:iw:0:0[crop],[crop]scale=w=480:h=480 -r 25 -ab 48000 -ac 2 -ar 22050 -b 500k -vcodec mpeg4 " + finalpath;

        } else {
            String filter_model = "[index:v]transpose=%rotate[transpose_index],[transpose_index]crop=iw:iw:0:0[crop_index],[crop_index]scale=w=480:h=480[vindex];";
            String concat_model = "[vindex][index:a]";
            String concat_command = "";
            ArrayList<String> filters = new ArrayList<>();
            int length = mVideoInf.list.size();

            for (int i = 0; i < length; i++) {

                VideoInf.Tag t = mVideoInf.list.get(i);
                command += " -i " + t.path;

                // replaceAll replaces every occurrence of "index", including those inside labels
                // such as transpose_index, so clip 2 produces [2:v] ... [transpose_2] ... [v2].
                String filter = filter_model.replaceAll("index", i + "").replaceAll("%rotate", t.rotate + "");
                filters.add(filter);
                concat_command += concat_model.replaceAll("index", i + "");

            }
            command += " -strict experimental -filter_complex ";
            concat_command += "concat=n=" + length + ":v=1:a=1";

            for (String filter : filters) {
                command += filter;
            }
            command += concat_command + " -r 25 -ab 48000 -ac 2 -ar 22050 -b 500k -vcodec mpeg4 " + finalpath;
        }
        return command;
    }

    @Override
    protected void transcodingSuccess() {
        if (finalpath != null) {
            Log.d(TAG, "transcodingSuccess");
            Intent intent = new Intent();
            intent.setClass(CameraActivity.this, V3VideoPreviewActivity.class);
            intent.putExtra("path", finalpath);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no clips there is nothing to lose, so the screen closes at once; otherwise the user has
     * to confirm discarding the clips.
     */
    private void showCancelDialog() {
        if (mVideoInf.list.size() == 0)
            finish();
        else {
            final V3VideoDialog dialog = new V3VideoDialog(this);
            dialog.show();
            dialog.setPositiveText("确定");
            dialog.setNegativeText("取消");
            dialog.setTitle("确定放弃该视频?");
            dialog.setOnActionListener(new MyDialog.OnActionListener() {

                @Override
                public void onAction(boolean ok, String message, String price) {
                    if (ok) {
                        dialog.dismiss();
                        CameraActivity.this.finish();
                    } else {
                        dialog.dismiss();
                        return;
                    }

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v3_video_capture_cancel:
                showCancelDialog();
                break;
            case R.id.v3_video_capture_next:
                //点击下一步
                //编码,从视频已录制列表
                String command = groupFFmpegCommand();
                if (command != null) {
                    setCommand(command);

                    Log.d(TAG, "COMMAND = " + command);
                    setOutputFilePath(finalpath);
                    setProgressDialogTitle("视频处理");
                    setProgressDialogMessage("处理中请稍后");
                    runTranscoing();
                }
                break;
            case R.id.button_switch_camera_container:
                // Toggles cameras: from the front camera it goes to the back camera, and from any
                // other camera it goes to the front one.
                if (current_camera_id == mCameraManager.front_camera_id) {
                    initCameraConfig(mCameraManager.back_camera_id);
                } else {
                    initCameraConfig(mCameraManager.front_camera_id);
                }
                break;
            case R.id.v3_video_capture_grid_container:
                if (grid_view.getVisibility() == View.GONE) {
                    grid_view.setVisibility(View.VISIBLE);
                } else {
                    grid_view.setVisibility(View.GONE);
                }
                break;
            case R.id.v3_video_capture_draft_container:
                Intent intent = new Intent();
                intent.setClass(this, V3VideoDraftActivity.class);
                startActivity(intent);
                break;
            case R.id.v3_video_capture_delete_container:
                // Only a positive returned duration is subtracted, so deleting when no clips are
                // left does not change the total.
                int last_duration = mVideoInf.deleteLastFileIndex();
                if (last_duration > 0) {
                    total_duration -= last_duration;
                    mProgressBar.setProgress(total_duration);
                }
                if (total_duration < MIN_DURATION) {
                    tips.setImageResource(tip_ids[2]);

                } else {
                    tips.setImageResource(tip_ids[3]);
                }
                resetNextStep();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the camera on a background thread and then configures it on the UI thread. Switching
     * stays disabled and the switch animation stays closed until configuration succeeds.
     */
    private class ChangeCameraTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        public void onPreExecute() {
            switch_camera_c.setClickable(false);
            mCameraSwitchView.close();
        }

        @Override
        public void onPostExecute(Integer result) {
            if (mCamera == null) {
                Toast.makeText(CameraActivity.this, "相机初始化失败", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                cur_degree = mCameraManager.getOrientationDegree(result, CameraActivity.this);
                mCamera.setDisplayOrientation(cur_degree);
                optimal_profile = mCameraManager.getOptimalCamcorderProfile(result);

                optimal_size = mCameraManager.getOptimalCameraParameters(mCamera);
                if (optimal_size != null) {
                    if (mPreview != null) {
                        // The preview aspect ratio is kept as an integer percentage: 640x480 gives
                        // 133, so a 1080 px wide screen gets a preview 1080*133/100 = 1436 px
                        // tall.
                        int ratio = optimal_size.width * 100 / optimal_size.height;
                        Camera.Parameters cp = mCamera.getParameters();
                        cp.setPreviewSize(optimal_size.width, optimal_size.height);
                        mCamera.setParameters(cp);
                        mPreview.setCamera(mCamera);

                        FrameLayout.LayoutParams lp_p = (FrameLayout.LayoutParams) mPreview.getLayoutParams();
                        lp_p.width = scr_w;
                        lp_p.height = scr_w * ratio / 100;
                        mPreview.setLayoutParams(lp_p);
                    }
                    mCameraSwitchView.open();
                    // current_camera_id is updated only after the camera is fully configured, so
                    // it always names a camera that opened successfully.
                    current_camera_id = result;
                    switch_camera_c.setClickable(true);
                    if (!tip_showed)
                        tips.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Assigned here, off the UI thread; onPostExecute reads it afterwards on the UI
            // thread.
            mCamera = getCameraInstance(params[0]);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return params[0];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result, here from the preview screen, closes the capture screen as well.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Loop-based alternative to the Timer task. It adds the real elapsed wall-clock milliseconds
     * since last_time to both counters and posts the total, repeating until isRecording is
     * cleared.
     */
    private class RecordingTimer implements Runnable {
        Message msg;

        @Override
        public void run() {
            while (isRecording) {
                int temp = (int) (System.currentTimeMillis() - last_time);
                cur_duration += temp;
                total_duration += temp;
                last_time = System.currentTimeMillis();
                msg = new Message();
                msg.what = total_duration;

                mHander.sendMessage(msg);
            }
        }
    }


    private void changeFlashMode() {
        if (flash_on) {

            flash_on = false;
        } else {

            flash_on = true;
        }
    }

    /**
     * mode indexes mode_title, so it must be MODE_RECORD (0) or MODE_FOCUS (1).
     */
    private void changeMode(int mode) {
        cur_mode = mode;
        title.setText(mode_title[mode]);
    }

    private boolean flash_on = false;
    /**
     * Index 1 is shown when a clip starts, index 2 while the total is below the minimum and index
     * 3 once it is reached.
     */
    private static final int[] tip_ids = new int[]{R.drawable.video_tip01, R.drawable.video_tip02, R.drawable.video_tip03, R.drawable.video_tip04,};
    private ImageView tips;
    private boolean tip_showed = false;
}
