/*
 * Lists recommended apps, each with a name, description, icon and a download button that opens the
 * app's link. An empty list shows a single tip row whose text api_state picks. Otherwise, row n
 * maps directly to apps.get(n), with no header offset.
 */
package com.calrilix.app.lmz.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.RecommandApp;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.ArrayList;

public class V3RecommandAppsAdapter extends V3BaseAdapter {

	/**
	 * Stored by reference; getCount and getView call size() on it, so it must not be null.
	 */
	private ArrayList<RecommandApp>	apps;
	
	/**
	 * Indexed by api_state: loading, nothing available, load failed.
	 */
	private String[] empty_tips = {"加载中，请稍后","暂时缺货","加载失败，请尝试刷新"};
	
	public V3RecommandAppsAdapter(Context context,ArrayList<RecommandApp> apps) {
		mContext = context;
		this.apps = apps;
		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mContext);
	}

	@Override
	public int getCount() {
		// An empty list still yields one row for the tip: 0 apps gives 1 row, 3 apps gives 3.
		return apps.size() == 0 ? 1 : apps.size();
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
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 is only the lone tip row, so a recycled tip TextView is never handed to an app
		// row that casts its tag.
		return apps.size() == 0 && position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This check matches getItemViewType, so the empty branch only ever sees tip views.
		if(apps.size() == 0){
			TextView mTextView = initEmptyView(convertView);
			mTextView.setText(empty_tips[api_state]);
			convertView = mTextView;
		}else{
			ViewHolder holder;
			
			final int which = position;
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext, R.layout.v3_recommandapp_item, null);
				holder.detail = (TextView) convertView.findViewById(R.id.v3_recommandapp_item_detail);
				holder.name = (TextView) convertView.findViewById(R.id.v3_recommandapp_item_name);
				holder.download = (Button) convertView.findViewById(R.id.v3_recommandapp_item_download);
				holder.icon = (EnhancedImageView) convertView.findViewById(R.id.v3_recommandapp_item_icon);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			RecommandApp app = apps.get(which);
			
			holder.detail.setText(app.represent);
			holder.icon.setImageSource(mImageFetcher, app.pic, null, true, 0);
			holder.name.setText(app.name);
			
			// Set on every bind so that a recycled row opens the link of the app it now shows.
			holder.download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoDownload(which);
				}
			});
		}

		return convertView;
	}
	
	/**
	 * Opens the app link with ACTION_VIEW. If no activity can handle the parsed URI, nothing is
	 * opened.
	 */
	private void gotoDownload(int which){
		RecommandApp app = apps.get(which);
		
		Intent mIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(app.link));
		try {
			mContext.startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			// No installed app can open this link.
		}
	}
	
	private class ViewHolder{
		private TextView detail;
		private TextView name;
		private Button download;
		private EnhancedImageView icon;
	}

}
