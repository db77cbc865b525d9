/*
 * Previews the image in the app's temporary file, scaled to fit the screen area below a title bar,
 * and lets the user back out or accept. onCreate sizes the title bar and image view to the screen,
 * decodes the file, scales the drawable with resetFrameSize and wires both buttons to the listener
 * inherited from MyDialog. The delete flag turns the accept button into a delete button and flips
 * the confirmed value it reports.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;

public class PhotoPreViewDialog extends MyDialog {
	    private int scr_w;
	    private int scr_h; 
	    private boolean delete;
	    private EnhancedImageView img;
	    private Bitmap sourcemap;
	    private BitmapDrawable drawable;
	public PhotoPreViewDialog(Context context, int theme) {
		super(context, theme);
	}

	public PhotoPreViewDialog(Context context) {
		super(context);
	}
	public PhotoPreViewDialog(Context context,boolean delete) {
		super(context);
		this.delete = delete;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image area's height is the screen height minus the title bar height taken from
		// resources.
		scr_h = LmzApplication.getInstance().getScrHeigh() - mContext.getResources().getDimensionPixelSize(R.dimen.title_content_height);
		scr_w = LmzApplication.getInstance().getScrWidth();
		setContentView(R.layout.photo_preview_dialog);
		LinearLayout title = (LinearLayout) findViewById(R.id.photo_preview_dialog_title);
		title.getLayoutParams().width = scr_w;
		title.requestLayout();
		img = (EnhancedImageView) findViewById(R.id.photo_preview_dialog_img);
		img.getLayoutParams().height = scr_h;
		img.getLayoutParams().width  = scr_w;
		img.requestLayout();
		
		// This reads the same temporary file that PhotoDialog gives the camera as its output.
		sourcemap = BitmapFactory.decodeFile( LmzApplication.getInstance().getTempFile().getPath());
		if(sourcemap == null) {
			Toast.makeText(mContext, "获取照片失败", Toast.LENGTH_SHORT).show();
			dismiss();
		}
		drawable = new BitmapDrawable(sourcemap);
		int height = drawable.getIntrinsicHeight();
		int width = drawable.getIntrinsicWidth();
		// Both sides are scaled by one factor, so the aspect ratio is kept.
		float radio = resetFrameSize(width, height);
		width = (int) (width * radio);
		height = (int) (height * radio);
		drawable.setBounds(0, 0, width, height);
		img.setImageDrawable(drawable);
		findViewById(R.id.photo_preview_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports true with "false", telling the listener the image was not
				// accepted.
				if(l != null)l.onAction(true, "false",null);
				dismiss();
			}
		});
		Button right = (Button)findViewById(R.id.photo_preview_dialog_ok);
		right.setText(delete?"删除":"完成");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accept reports "true"; confirmed is true normally and false in delete mode, so a
				// listener must check both values.
				if(l != null)l.onAction(!delete, "true",null);
				dismiss();
			}
		});
	}
    /**
     * Portrait images are fitted to the area height and all others, including square ones, to the
     * width. For example, with a 1080 by 1600 area, a 2000 by 1000 image gets 1080/2000 = 0.54 and
     * becomes 1080 by 540, while a 600 by 800 image gets 1600/800 = 2.0.
     */
    private float resetFrameSize(int width,int height){
        float radio;
        if ( width < height ){//图片宽度小于高度，以高度为基准进行重新对图片进行缩放
            radio = Float.valueOf(scr_h) / Float.valueOf(height);
        }else{
            radio = Float.valueOf(scr_w) / Float.valueOf(width);
        }
        return radio;
    }
}
