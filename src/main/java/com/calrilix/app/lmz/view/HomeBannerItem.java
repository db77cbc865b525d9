/*
 * Builds one banner page by inflating its layout into itself and exposing the image and tip views
 * as public fields. HomeBanner fills the image with a banner picture and hides the tip once that
 * picture loads.
 */
package com.calrilix.app.lmz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;

public class HomeBannerItem extends LinearLayout {
	public EnhancedImageView img;
	public TextView tip;
	public HomeBannerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeBannerItem(Context context) {
		super(context);
		init(context);
	}
	private void resetLayout(){
	}
	private void init(Context context){
		View v = LinearLayout.inflate(context, R.layout.home_banner_item, this);
		img = (EnhancedImageView) v.findViewById(R.id.home_banner_item_img);
		tip = (TextView) v.findViewById(R.id.home_bannder_item_tip);
		resetLayout();
	}

}
