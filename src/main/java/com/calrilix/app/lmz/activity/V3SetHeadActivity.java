/*
 * Lets the user pick a profile picture from the camera, the gallery or a grid of built-in icons,
 * previews it, then uploads it. Camera and gallery results go through the system cropper, which
 * writes a 480×480 image to the second temp file. Choosing a built-in icon writes to that same
 * file, so updateIcon uploads whatever was last placed there. The hasPhoto flag gates the upload
 * button. After a successful upload the screen moves on to the help screen, the suggestion popup
 * or home, depending on the user's gender flag and the suggestions passed in.
 */
package com.calrilix.app.lmz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetUserInfResponse;
import com.calrilix.app.lmz.net.UpdateUserInfRequest;
import com.calrilix.app.lmz.util.ImageUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;
import com.calrilix.app.lmz.view.V3SugesstPop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 头像上传
 */
public class V3SetHeadActivity extends ImageActivity implements View.OnClickListener{


	private Button camera;
	private Button gallery;
	private Button ok;
	private EnhancedImageView icon;
	private GridView mGridView;
	private LinearLayout default_icon_container;
	private V3SugesstPop pop;
	private ArrayList<User> sugesst;
	private TextView next;
	private DefaultHeadAdapter adapter;
	/**
	 * Set while an upload request is in flight, so repeated taps on the upload button start only
	 * one request; both callbacks clear it.
	 */
	private boolean isLoading = false;
	private Bitmap sourcemap;
	/**
	 * Becomes true once a built-in icon is chosen or a cropped image is decoded. It is never
	 * reset, and onClick checks it before uploading.
	 */
	private boolean hasPhoto;
	/**
	 * Read once when the activity is constructed. Its gender flag decides whether the built-in
	 * icons are offered and where a successful upload leads.
	 */
	private User mUser = LmzApplication.getInstance().getUser_2();
	
	/**
	 * Created during construction on the UI thread, so the delayed message sent from the Timer
	 * thread in gotoHome makes finish() run there; the message code is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			V3SetHeadActivity.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Suggestions passed by the caller. The value may stay null, which updateIcon treats like
		// an empty list.
		if(getIntent() != null)
			sugesst = (ArrayList<User>) getIntent().getSerializableExtra("sugesst");

		setContentView(R.layout.v3_sethead_activity);
		bindViews();
		setListeners();
		adapter = new DefaultHeadAdapter();
        mGridView.setAdapter(adapter);
	}

	private void bindViews() {
		next = (TextView) findViewById(R.id.v3_sethead_activity_next);
		icon = (EnhancedImageView) findViewById(R.id.v3_sethead_activity_icon);
		mGridView = (GridView) findViewById(R.id.v3_sethead_activity_default_icon);
		camera = (Button) findViewById(R.id.v3_sethead_camera);
		gallery = (Button) findViewById(R.id.v3_sethead_gallery);
		ok = (Button) findViewById(R.id.v3_sethead_upload);
		default_icon_container = (LinearLayout) findViewById(R.id.v3_sethead_activity_defalut_container);
		// The built-in icon grid is offered only when the user's gender flag is true.
		if(!mUser.gender){
			default_icon_container.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				changeLocalIcon(arg2);
			}
		});
		
		next.setOnClickListener(this);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.v3_sethead_camera:
			gotoCamera();
			break;
		case R.id.v3_sethead_gallery:
			gotoPhoto();
			break;
		case R.id.v3_sethead_upload:
			// Stops an upload of a temp file that this screen has not yet filled.
			if(!hasPhoto){
				Toast.makeText(this, "请先选择头像", Toast.LENGTH_SHORT).show();
				break;
			}
			updateIcon();
			break;
		}
	}
	
	/**
	 * Shows the suggestion popup over the root layout. Its start action calls gotoHome, which also
	 * dismisses the popup.
	 */
	private void showSugesst() {
		pop = new V3SugesstPop(this, sugesst);
		pop.show(R.id.v3_sethead_activity_root);
		pop.setOnStartListener(new V3SugesstPop.OnStartListener(){
			@Override
			public void onStart() {
				gotoHome();
			}
		});
	}
	
	private void gotoHome(){
		if(pop!=null)
			pop.dismiss();
		// Home is started first, and this screen finishes about one second later through a Timer
		// thread posting to mHandler. Each call creates a new Timer.
		Intent intent = new Intent();
		intent.setClass(V3SetHeadActivity.this, V3HomeActivity.class);
		startActivity(intent);
		// finish after a short delay
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		}, 1000);
	}
	
	private void changeLocalIcon(int which){
		// Tapping the icon that is already selected does nothing. Otherwise, for position 2,
		// drawables_upload[2] is scaled to fit 640×960 and compressed into the second temp file,
		// the file updateIcon sends, and grid item 2 gets the selection ring.
		if(adapter.cur_select != which){
			Bitmap sourcemap=ImageUtil.scaleToFitFrame(ImageUtil.loadBitmapFromResource(getResources(), drawables_upload[which]), 640, 960);
			ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile2());
			adapter.cur_select = which;
			adapter.notifyDataSetChanged();
			icon.setImageBitmap(sourcemap);
			hasPhoto = true;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			// Camera (0) and gallery (1) results are handed to the cropper, which reports back to
			// this method with request code 2.
			if(requestCode != 2){
				doCropPhoto(requestCode, data);
			}else{
				Bitmap sourcemap = null;
				switch (requestCode) {
				case 0:
					// camera
					sourcemap=ImageUtil.scaleToFitFrame(ImageUtil.getSampleBitmap(LmzApplication.getInstance().getTempFile().getPath()), 640, 960);
					ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
					break;
				case 1:
					 // photo
					try {
						sourcemap=ImageUtil.getSampleBitmap(data, this);
						sourcemap=ImageUtil.scaleToFitFrame(sourcemap, 640, 960);
						ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile());
					} catch (IOException e) {
						e.printStackTrace();
					}
				break;
				// A crop result re-reads the cropped file, recompresses it in place, and then
				// shows it through gotoPhotoShow.
				case 2:
					// crop
					sourcemap = ImageUtil.getSampleBitmap(LmzApplication.getInstance().getTempFile2().getPath());
					ImageUtil.compressMap(sourcemap, LmzApplication.getInstance().getTempFile2());
					break;
				}

				if(sourcemap==null){
					Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
				}else{
					gotoPhotoShow();
				}
			}
		}else{
			// Any other result code, including the user cancelling the camera, gallery or cropper,
			// shows the failure toast.
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Asks the system crop activity for a square 480×480 crop. The source is the camera file (from
	 * 0) or the picked gallery URI (from 1), and the result is written to the second temp file,
	 * returning with request code 2.
	 */
	public void doCropPhoto(int from,Intent data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if(from==0){
			intent.setDataAndType(Uri.fromFile(LmzApplication.getInstance().getTempFile()), "image/*");
		}else if(from==1){
			intent.setDataAndType(data.getData(), "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputY", 480);
		intent.putExtra("outputX", 480);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(LmzApplication.getInstance().getTempFile2()));
		startActivityForResult(intent, 2);
	}

	private void gotoPhotoShow(){
		// Decodes the cropped file at full size. A null bitmap, for example when the cropper wrote
		// nothing, leaves hasPhoto unchanged and shows the failure toast.
		sourcemap = BitmapFactory.decodeFile(LmzApplication.getInstance().getTempFile2().getPath());
		if(sourcemap == null){
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}else{
			icon.setImageBitmap(sourcemap);
			hasPhoto = true;
		}
	}
	
	
	/**
	 * Opens the help screen and removes this one from the back stack.
	 */
	private void gotoWelcome(){
        Intent intent = new Intent();
		intent.setClass(this, V3HelpActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void updateIcon(){
		if(!isLoading){
			isLoading = true;
			showLoading();
			UpdateUserInfRequest req = new UpdateUserInfRequest();
			// Uploads the bytes of the second temp file, which holds either the cropped photo or
			// the chosen built-in icon.
			byte[] data = ImageUtil.filetobyte(LmzApplication.getInstance().getTempFile2());
			req.icon_data = data;
			req.icon_data_size = data.length;
			req.execute(new ApiResultCallback<GetUserInfResponse>() {
				@Override
				public void onSuccess(GetUserInfResponse data, String result) {
					loadingDone();
					isLoading = false;
					// On success the returned user replaces the stored one, and the preview
					// switches to the server's small icon. The navigation below runs even when the
					// response carries no user.
					if(data != null && data.user != null) {
						LmzApplication.getInstance().setUser(data.user, result);
						if(data.user.icon!=null)
							icon.setImageSource(mImageFetcher, data.user.icon.small, null, true,getResources().getDimension(R.dimen.message_list_radius));
						Toast.makeText(V3SetHeadActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
					}
					// Uses the gender flag read at construction, not the user just returned.
					if(!mUser.gender){
						gotoWelcome();
					}else{
						// With a non-empty suggestion list the popup is shown first; a null or
						// empty list goes straight home.
						if(sugesst!=null&&sugesst.size()>0){
							showSugesst();
						}else{
							gotoHome();
						}
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					// On failure the screen stays open, so the user can retry the upload with the
					// same file.
					isLoading = false;
					Toast.makeText(V3SetHeadActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					loadingDone();
				}
			});
		}
	}
	
	/**
	 * The camera app writes its photo to uri, the first temp file, which doCropPhoto later gives
	 * to the cropper.
	 */
	private void gotoCamera(){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
		startActivityForResult(intent, 0);
	}
	/**
	 * Initialized when the activity is constructed, so it is ready before any click can reach
	 * gotoCamera.
	 */
	private Uri uri = Uri.fromFile(LmzApplication.getInstance().getTempFile());
	
	private void gotoPhoto(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
	}
	
	/**
	 * Shows the thumbnail drawables in the grid. cur_select is -1 until a tap and names the one
	 * position drawn with the ring background; changeLocalIcon updates it.
	 */
	private class DefaultHeadAdapter extends BaseAdapter {
		public int cur_select = -1;

		@Override
		public int getCount() {
			return drawables.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Recycled views keep their ImageView in the tag, so size, scale type and padding are
			// set only when a view is first inflated. The padding leaves room for the selection
			// ring.
			if (convertView == null) {
				convertView = LinearLayout.inflate(V3SetHeadActivity.this, R.layout.expression_item, null);
				imageView = (ImageView) convertView.findViewById(R.id.expression_item);
				imageView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.v3_default_head_size);
				imageView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.v3_default_head_size);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				int padding = (int) getResources().getDimension(R.dimen.v3_sethead_ring_width);
				imageView.setPadding(padding, padding, padding, padding);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}
			
			imageView.setImageResource(drawables[position]);
			if (cur_select == position) {
				imageView.setBackgroundResource(R.drawable.v3_my_home_icon_bg);
			} else {
				// Clearing the background matters because a recycled view may still carry the ring
				// from an earlier selected position.
				imageView.setBackgroundDrawable(null);
			}
			return convertView;
		}
	}
	
	/**
	 * Grid thumbnails. Entry i pairs with drawables_upload[i], so both arrays must keep the same
	 * order and length (8 here).
	 */
	private int[] drawables = new int[]{
			R.drawable.default_icon1,
			R.drawable.default_icon2,
			R.drawable.default_icon3,
			R.drawable.default_icon4,
			R.drawable.default_icon5,
			R.drawable.default_icon6,
			R.drawable.default_icon7,
			R.drawable.default_icon8
	};
	
	/**
	 * Larger versions of the same icons, loaded and scaled when a grid position is chosen.
	 */
	private int[] drawables_upload = new int[]{
			R.drawable.default_icon11,
			R.drawable.default_icon21,
			R.drawable.default_icon31,
			R.drawable.default_icon41,
			R.drawable.default_icon51,
			R.drawable.default_icon61,
			R.drawable.default_icon71,
			R.drawable.default_icon81
	};
}
