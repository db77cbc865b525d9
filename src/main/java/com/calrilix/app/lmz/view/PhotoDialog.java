/*
 * Lets the user get an image either by taking a camera photo or by picking one from the gallery,
 * for one of five purposes chosen by a type code that also selects the title. Both choices notify
 * the app-state listener, start an activity for result on the owning activity and then close the
 * dialog. The result arrives in that activity with request code CAMERA or PHOTO. For the
 * follow-request type the dialog also shows the price for the user's level and a description line.
 */
package com.calrilix.app.lmz.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;

public class PhotoDialog extends MyDialog implements View.OnClickListener{
	  private TextView title;
	  private TextView cancel;
	  private Button camera;
	  private Button photo;
	  private Button b_cancel;
	  private TextView dialog_define;
	  private TextView pay_tip;
      /**
       * Indexed by type, so type must be 0 to 4, in the order of the constants below.
       */
      private String[] titles = new String[]{"我的头像","头像背景","发布照片","求关注","拍卖"};
      private int type;
      public static final int MyIcon         = 0;
      public static final int MyIconBg       = 1;
      public static final int ShowPhoto      = 2;
      public static final int ProtecteWanted = 3;
      public static final int Sale           = 4;
      /**
       * Request codes passed to startActivityForResult, which the owning activity uses to tell the
       * results apart.
       */
      public static final int CAMERA         = 0;
      public static final int PHOTO          = 1;
      public static final int CUT            = 2;
      private Uri uri;

	public PhotoDialog(Context context,int type) {
		super(context);
		this.type = type;
	}
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dialog); 
        title = (TextView)findViewById(R.id.dialog_title);
        title.setText(titles[type]);
        cancel = (TextView)findViewById(R.id.dialog_cancel);
        camera = (Button)findViewById(R.id.photo_dialog_camera);
        photo = (Button)findViewById(R.id.photo_dialog_photo);
        b_cancel = (Button)findViewById(R.id.photo_dialog_buttoncancel);
        pay_tip= (TextView)findViewById(R.id.photo_dialog_photo_paytip);
        dialog_define= (TextView)findViewById(R.id.photo_dialog_dialog_define);
        
        b_cancel .setOnClickListener(this);
        cancel.setOnClickListener(this);
        camera.setOnClickListener(this);
        photo .setOnClickListener(this);
        
        // The camera writes its photo to this temporary file, which PhotoPreViewDialog later
        // decodes.
        uri = Uri.fromFile(LmzApplication.getInstance().getTempFile());
        
        // 3 is ProtecteWanted.
        if(type == 3){
			// The price comes from the logged-in user's level minus one; for example, a promote
			// price of 5 gives start 7, the prompt length, and end 7 plus 3, so only the price and
			// unit are coloured.
			SpannableString pay = new SpannableString("求关注将花费您" + level_credits.get(mLoginUser.level-1).promote + "魅币");
			int start = "求关注将花费您".length();
			int end   = start + (""+level_credits.get(mLoginUser.level-1).promote + "魅币").length();
			pay.setSpan(new ForegroundColorSpan(res.getColor(R.color.setting_text_purple)), start, end, Spanned.SPAN_COMPOSING);
			pay_tip.setText(pay);
			pay_tip.setVisibility(View.VISIBLE);
			dialog_define.setVisibility(View.VISIBLE);
			dialog_define.setText("将你的照片发送给周边的用户");
        } 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
		case R.id.photo_dialog_buttoncancel:
			// Both cancel controls just close, without telling any listener.
			cancelGet();
			break;
        case R.id.photo_dialog_camera:
            // The camera or picker is started before dismissal, so the dialog closes while the new
            // activity opens.
            gotoCamera();
            cancelGet();
			break;
        case R.id.photo_dialog_photo:
            gotoPhoto();
            cancelGet();
			break;
		default:
			break;
		}
	}
	private void gotoCamera(){
		// Called with true before the app goes to another activity.
		if(appStateListener!=null)appStateListener.onAppStop(true);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// mContext must be an Activity, because it is cast to one to start the camera.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
		((Activity)mContext).startActivityForResult(intent,CAMERA);
	}
	private void gotoPhoto(){
		if(appStateListener != null)appStateListener.onAppStop(true);
		// No output location is given here, so the picked image comes back in the result data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");//开启Pictures画面Type设定为image	
		((Activity)mContext).startActivityForResult(intent,PHOTO);
	}
	/**
	 * Only closes the dialog.
	 */
	private void cancelGet(){
		this.dismiss();
	}
}
