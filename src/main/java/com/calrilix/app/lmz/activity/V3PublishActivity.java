/*
 * Lets the user publish a recorded video whose path arrives in the intent, after previewing it and
 * adding a text. On load it makes a thumbnail from the file, and once the video is prepared it
 * records the duration. Publishing checks that the text is not blank, then fills a
 * SendMessageRequest with the whole video file, the thumbnail bytes and the text. It hands the
 * request's params to HttpMultipartPost, which uploads them as multipart with a progress dialog.
 * On success the draft is deleted and RESULT_OK is returned; a -201 code offers to re-bind, and
 * other failures show a toast.
 */
package com.calrilix.app.lmz.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.netcompss.ffmpeg4android_client.BaseWizard;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.common.CommonUtil;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.data.VideoDraft;
import com.calrilix.app.lmz.net.ConstantValue;
import com.calrilix.app.lmz.net.CustomMultiPartEntity;
import com.calrilix.app.lmz.net.ParseResponse;
import com.calrilix.app.lmz.net.SendMessageRequest;
import com.calrilix.app.lmz.net.SendMessageResponse;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.MyProgressDialog;
import com.calrilix.app.lmz.view.SimpleTipDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;
import org.json.JSONTokener;

public class V3PublishActivity extends BaseWizard implements View.OnClickListener{

	private static final long THREE_HUNDREND_K = 300*512;
	private String path;
	/**
	 * Duration in whole seconds. It stays 0 until onPrepared runs.
	 */
	private int video_length;
	
	private VideoView vv;
	private ImageView cancel,sina,start;
	private TextView ok;
	private EditText detail;
	
	Dialog d;
	
	/**
	 * Read when the activity is built and again in onResume, so a binding changed in another
	 * screen is seen on return.
	 */
	private User login_user = LmzApplication.getInstance().getUser_2();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent()!=null)
		{
			path = getIntent().getStringExtra("path");
		}
		// A missing or empty path finishes the activity before the layout is set, and return keeps
		// the view setup from running.
		if(path==null || path.equals(""))
		{
			Toast.makeText(this, "视频路径错误", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Made once from the file. It becomes the photo part of the upload.
		mBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		
		setContentView(R.layout.v3_publish_activity);
		bindViews();
		setListeners();
		
		vv.setVideoPath(path);
	}
	
	private void bindViews()
	{
		cancel = (ImageView) findViewById(R.id.v3_publish_activity_cancel);
		ok = (TextView) findViewById(R.id.v3_publish_activity_ok);
		detail = (EditText) findViewById(R.id.v3_publish_activity_edittext);
		vv = (VideoView) findViewById(R.id.v3_publish_activity_vv);
		sina = (ImageView) findViewById(R.id.v3_publish_activity_share_sina);
		start = (ImageView) findViewById(R.id.v3_publish_activity_start);
	}
	
	private void setListeners()
	{
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		sina.setOnClickListener(this);
		start.setOnClickListener(this);
		
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Shows the first frame. The start button appears only after preparation, so
				// preview cannot be tapped before the video is ready.
				mp.seekTo(0);
				start.setVisibility(View.VISIBLE);
				// getDuration is in milliseconds, so 15400 gives 15 by integer division.
				video_length = vv.getDuration()/1000;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		login_user = LmzApplication.getInstance().getUser_2();
		// Each resume shows the stored bind state on the sina button.
		sina.setSelected(CommonUtil.getBindState(1, login_user));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v3_publish_activity_cancel:
			finish();
			break;
			
		case R.id.v3_publish_activity_ok:
			gotoPublish();
			break;
			
		case R.id.v3_publish_activity_start:
			gotoPreview();
			break;
			
		case R.id.v3_publish_activity_share_sina:
			changeSina();
			break;
		}
	}
	
	private void changeSina()
	{
		// While unbound, a tap starts binding instead of toggling. Once bound, the tap flips the
		// selection, and that selection decides whether the post is shared.
		if(!CommonUtil.getBindState(1, login_user))
			CommonUtil.changeBindState(1,this,login_user);
		else
			sina.setSelected(!sina.isSelected());
	}
	
	private void gotoPreview()
	{
		Intent intent = new Intent();
		intent.setClass(V3PublishActivity.this, V3PlayVideoActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}
	
	private void showDialog()
	{
	   d = new Dialog(this);
	   d.setTitle("上传中...");
	   d.show();
	}
	
	private Bitmap mBitmap;
	
	private boolean isLoading;
	private SendMessageRequest mSendMessageRequest;
	
	private void gotoPublish()
	{
		// isLoading is set here and cleared only in onPostExecute, so taps during an upload are
		// ignored.
		if(!isLoading)
		{
			// Text that is only whitespace counts as empty.
			if(detail.getText().toString()==null || detail.getText().toString().trim().equals(""))
			{	
				Toast.makeText(this, "说点什么吧！", Toast.LENGTH_SHORT).show();
				return;
			}
			isLoading = true;
			mSendMessageRequest = new SendMessageRequest();
			mSendMessageRequest.type = 16;
			
			// The whole video file is read into memory and sent as the sound_data part.
			byte[] source_data = ImageUtil.filetobyte(new File(path));// 视频
			Log.d("public", "video size before cut = " + source_data.length);
			
			mSendMessageRequest.sound_data = source_data;
			mSendMessageRequest.sound_data_size = mSendMessageRequest.sound_data.length;
			mSendMessageRequest.sound_length = video_length;

			byte[] img_data = ImageUtil.Bitmap2Bytes(mBitmap);
			mSendMessageRequest.photo_data = img_data;
			mSendMessageRequest.photo_data_size = img_data.length;
		
			// room_id is read from the application's current user, not from the login_user field.
			mSendMessageRequest.room_id = LmzApplication.getInstance().getUser_2().uid;
			mSendMessageRequest.text = detail.getText().toString();
			// The third-party fields are set only when the button is selected; otherwise they keep
			// the request's defaults.
			if(sina.isSelected())
			{
				mSendMessageRequest.isthirdparties = true;
				mSendMessageRequest.third_parties = "1";		
			}
			HttpMultipartPost post = new HttpMultipartPost();
			// prepareParameters fills params, and each entry of params becomes one multipart part.
			mSendMessageRequest.prepareParameters();
			post.maps = mSendMessageRequest.params;
			post.execute(1);
		}
	}

	/**
	 * onPreExecute runs on the UI thread: it hides the keyboard and shows a horizontal progress
	 * dialog that cannot be cancelled. doInBackground builds a new client for each upload, streams
	 * the parts and reports progress. onPostExecute closes the dialog and handles the reply.
	 */
	public class HttpMultipartPost extends AsyncTask<Integer, Integer, Object> {
		public Map<String, Object> maps;
		
		MyProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			pd = new MyProgressDialog(V3PublishActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setCancelable(false);
			pd.show();
			pd.setMessage("上传中");
		}

		 private static final int MAX_CONNECTIONS = 6;
		 private static final int SOC_TIMEOUT = 60 * 1000;
		 private static final int CON_TIMEOUT = 30 * 1000;
		 public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
		 public static final String ENCODING_GZIP = "gzip";
		
		@SuppressWarnings("deprecation")
		@Override
		protected Object doInBackground(Integer... params) {
			 HttpParams httpParams = new BasicHttpParams();
			
			 SchemeRegistry schemeRegistry = new SchemeRegistry();
			 schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			 schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			
			 ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			
			 HttpConnectionParams.setConnectionTimeout(httpParams, CON_TIMEOUT);
		     HttpConnectionParams.setSoTimeout(httpParams, SOC_TIMEOUT);		
		     ConnManagerParams.setMaxTotalConnections(httpParams, MAX_CONNECTIONS);
		     // Expect: 100-continue lets the server reject the request after the headers, before
		     // the large body is sent.
		     HttpProtocolParams.setUseExpectContinue(httpParams, true);
		     HttpClient client = new DefaultHttpClient(cm, httpParams);

			 HttpPost post = new HttpPost(ConstantValue.BASE_URI + "/message/add");
			 // The authorization and user agent headers are only added when a token exists.
			 // Otherwise the post goes out without them. No gzip is asked for: this plain client
			 // does not inflate the reply.
			 if (LmzApplication.getInstance().getToken() != null) {
				 String myaccess_token = "LmzAuth access_token=" + LmzApplication.getInstance().getToken();
				 post.setHeader("Authorization", myaccess_token);
					
				 String user_agent = LmzApplication.getInstance().getDeviceInfio();
				 post.addHeader("User-Agent", user_agent);
			 }
			 CustomMultiPartEntity mentity;
			 try {
				 mentity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
					
					@Override
					public void transferred(long num) {
						// Percent sent is the bytes so far over totalSize; for example, 1.5 MB of
						// 3 MB gives 50. totalSize is set before execute, so it is filled in
						// whenever this fires.
						publishProgress((int) ((num / (float) totalSize) * 100));
					}
				});
			
				 // Each part's type follows the value's class: a String becomes UTF-8 text, a
				 // byte[] becomes binary with the key as its file name, a File becomes a file
				 // body, and anything else becomes toString text. Null values are skipped.
				 for (Map.Entry<String, Object> entry : maps.entrySet()) {
					 String	key = entry.getKey();
					 Object obj = entry.getValue();
					 if (obj != null) {
						 if (obj instanceof String) {
							try {
								mentity.addPart(key,new StringBody((String) obj, Charset.forName("utf-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						 } else if(obj instanceof byte[]) {
							 mentity.addPart(key, new ByteArrayBody((byte[]) obj,key));
						 } else if(obj instanceof File) {
							 mentity.addPart(key, new FileBody((File) obj));
						 } else { 
							try {
								mentity.addPart(key, new StringBody(obj.toString()));
							} catch(Exception e){e.printStackTrace();}
						 }
					 }
				 }
				 // Measured after every part is added, so the progress percentage covers the whole
				 // body.
				 totalSize = mentity.getContentLength();
				 post.setEntity(mentity);
				 HttpResponse response = client.execute(post);
				 return ParseResponse.parseResponse2Str(response);
			} catch (Exception e) { 
				System.out.println(e);
			}
			return null;
		}

		long totalSize;

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((progress[0]));
		}

		@Override
		protected void onPostExecute(Object result) {
			pd.dismiss();
			// Cleared before the result is checked, so another publish can start after any
			// outcome.
			isLoading = false;
			if(result == null)
				Toast.makeText(V3PublishActivity.this, "上传失败",Toast.LENGTH_SHORT).show();
			else if(result instanceof String)
			{
				Gson gson = new Gson();
				Result r = readJsonToResult(result.toString());
				if(r == null)
				{
					Toast.makeText(V3PublishActivity.this, "上传失败",Toast.LENGTH_SHORT).show();
				}
				else if(r.code!=0)
				{
					// -201 opens a dialog offering to re-bind instead of showing a toast.
					if(r.code == -201)
						showTokenInvaliad();
					else
						Toast.makeText(V3PublishActivity.this, "上传失败"+r.message,Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(r.data!=null)
						gson.fromJson(r.data, SendMessageResponse.class);
					// On success the draft for this path is removed, and the caller receives
					// RESULT_OK.
					VideoDraft.deleteDraft(V3PublishActivity.this, path);
					setResult(RESULT_OK);
					finish();
					Toast.makeText(V3PublishActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * The reply envelope. data keeps the raw text of the JSON value.
	 */
	private static class Result {
		public int code;
		public String message;
		public String data;
	}
	
	private void showTokenInvaliad() {
		final SimpleTipDialog d = new SimpleTipDialog(this);
		d.show();
		d.setText("您的授权信息已过期，是否重新绑定?");
		d.setOkText("确定");
		d.setCancelText("取消");
		d.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok, String message, String price) {
				// Confirming runs binding again, this time with the extra true argument.
				if(ok)
					CommonUtil.changeBindState(1, V3PublishActivity.this, login_user, true);
			}
		});
	}
	
	/**
	 * Returns null when the text is not a JSON object, has no code or fails to parse; message and
	 * data are null when absent. For example, {"code":0,"data":{"id":5}} gives code 0 and data as
	 * that object's JSON text.
	 */
	private Result readJsonToResult(String responseJson) {
		try {
			System.out.println("原始json ====  " + responseJson);
			// A top-level array fails this cast, and the catch below turns that into null.
			JSONObject responseJsonobj = (JSONObject) new JSONTokener(responseJson).nextValue();
			if (responseJsonobj.has("code")) {
				Result result = new Result();
				result.code = responseJsonobj.getInt("code");
				result.message = responseJsonobj.has("message") ? responseJsonobj.getString("message") : null;
				result.data = responseJsonobj.has("data") ? responseJsonobj.getString("data") : null;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
