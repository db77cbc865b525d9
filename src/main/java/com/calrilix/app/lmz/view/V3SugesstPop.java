/*
 * Shows a full-screen popup grid of suggested users, each starting checked, and lets the user
 * toggle each one by tapping its icon; the checked list runs parallel to the user list by index.
 * Pressing start sends one unfollow request covering all unchecked users, then notifies the
 * OnStartListener whether that request succeeds or fails, or notifies it at once when nothing was
 * unchecked. show must run before any toggle, because gotoChangeCheck refreshes the adapter that
 * show creates.
 */
package com.calrilix.app.lmz.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.EmptyResponse;
import com.calrilix.app.lmz.net.V3UnfollowRequest;

import java.util.ArrayList;

public class V3SugesstPop {
	private Context mContext;
	private PopupWindow mPopWindow;
	private ImageFetcher mImageFetcher;
	private Adapter mAdapter;
	private GridView mGridView;
	private Button start;
	private OnStartListener listener;

	public void setOnStartListener(OnStartListener listener) {
		this.listener = listener;
	}

	private ArrayList<User> sugessts;
	private ArrayList<Boolean> checked;

	/**
	 * Every suggestion starts checked, so with an empty list the grid is empty and pressing start
	 * only notifies the listener.
	 */
	public V3SugesstPop(Context context, ArrayList<User> sugesst) {
		mContext = context;
		sugessts = sugesst;
		checked = new ArrayList<Boolean>();
		for (int i = 0; i < sugesst.size(); i++) {
			checked.add(true);
		}
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(
				mImageFetcher, mContext);
	}

	/**
	 * The context must be an Activity that holds a view with xml_id, since it is cast and the
	 * popup is shown centered over that view.
	 */
	public PopupWindow show(int xml_id) {
		View view = LinearLayout.inflate(mContext, R.layout.v3_sugesst_pop,
				null);
		mGridView = (GridView) view.findViewById(R.id.v3_sugesst_pop_gridview);
		mAdapter = new Adapter();
		mGridView.setAdapter(mAdapter);
		start = (Button) view.findViewById(R.id.v3_sugesst_pop_start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoUnFollow();
			}
		});
		mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		mPopWindow.setAnimationStyle(R.style.menu_anim_style);
		mPopWindow.showAtLocation(
				(View) ((Activity) mContext).findViewById(xml_id),
				Gravity.CENTER, 0, 0);
		return mPopWindow;
	}
	
	/**
	 * Blocks a second request while one is in flight; both request callbacks clear it again.
	 */
	private boolean isLoading=false;
	/**
	 * Builds the comma-separated uid list of unchecked entries: with three users whose second and
	 * third are unchecked and have uids 7 and 9, the loop gives ",7,9" and substring(1) trims it
	 * to "7,9".
	 */
	public void gotoUnFollow(){
		if(!isLoading){
			isLoading=true;
			String uids="";
			for(int i=0;i<checked.size();i++){
				if(!checked.get(i)){
					uids+="," + sugessts.get(i).uid;
				}
			}
			if(uids.length()>0){
				uids=uids.substring(1);
				V3UnfollowRequest mRequest=new V3UnfollowRequest(uids, LmzApplication.getInstance().getUser_2().uid);
				mRequest.execute(new ApiResultCallback<EmptyResponse>() {

					@Override
					public void onSuccess(EmptyResponse data, String result) {
						if(listener!=null)listener.onStart();
						isLoading=false;
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						if(listener!=null)listener.onStart();
						isLoading=false;
					}
				});
			}else{
				if(listener!=null)listener.onStart();
			}
		}
	}

	public void dismiss() {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			mPopWindow.dismiss();
		}
	}

	/**
	 * Grid adapter that reads sugessts and checked directly; getItem and getItemId return fixed
	 * values, so rows are identified only by position.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sugessts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a new
			// row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.v3_sugesst_item, null);
				holder.checked = (ImageView) convertView
						.findViewById(R.id.v3_sugesst_item_checkbox);
				holder.icon = (EnhancedImageView) convertView
						.findViewById(R.id.v3_sugesst_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (checked.get(position)) {
				holder.checked
						.setImageResource(R.drawable.checkbox_selected);
			} else {
				holder.checked
						.setImageResource(R.drawable.check_box_unselected);
			}
			holder.icon.setImageSource(mImageFetcher, sugessts.get(position).icon.middle, null, true,0);
			final int which = position;
			// A new listener is set on every bind so that a recycled row toggles the position it
			// currently shows.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoChangeCheck(which);
				}
			});
			return convertView;
		}

	}

	/**
	 * Flips one entry and redraws the grid so that the checkbox image matches the new state.
	 */
	private void gotoChangeCheck(int which) {
		boolean check = checked.get(which);
		if (check) {
			check = false;
		} else {
			check = true;
		}
		checked.set(which, check);
		mAdapter.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView checked;
		EnhancedImageView icon;
	}

	public interface OnStartListener {
		public void onStart();
	}
}
