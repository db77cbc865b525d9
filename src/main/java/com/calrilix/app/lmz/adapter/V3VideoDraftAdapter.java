/*
 * Lists video drafts stored on the device; each row shows a thumbnail decoded from the draft file,
 * the draft time and a delete button. Tapping a row opens the publish screen with the draft's file
 * path. Delete first asks for confirmation, then removes the stored draft and the list entry and
 * redraws. A null list gives zero rows.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.V3PublishActivity;
import com.calrilix.app.lmz.data.VideoDraft;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.MyDialog;
import com.calrilix.app.lmz.view.V3VideoDialog;

import java.util.ArrayList;

public class V3VideoDraftAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<VideoDraft> drafts;
	
	
	
	public V3VideoDraftAdapter(Context mContext, ArrayList<VideoDraft> drafts) {
		super();
		this.mContext = mContext;
		this.drafts = drafts;
	}

	@Override
	public int getCount() {
		return drafts!=null?drafts.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.v3_video_draft_item, null);
			
			holder.button = (Button)convertView.findViewById(R.id.v3_video_draft_item_button);
			holder.img = (ImageView)convertView.findViewById(R.id.v3_video_draft_item_img);
			holder.time = (TextView)convertView.findViewById(R.id.v3_video_draft_item_time);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The draft's name is used as the video file path; ThumbnailUtils decodes the file on
		// every bind on the calling thread and returns null when it cannot, which leaves the image
		// empty.
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(drafts.get(position).name, MediaStore.Video.Thumbnails.MINI_KIND);
		holder.img.setImageBitmap(thumb);
		
		// Captured by both listeners; recycled rows are rebound on each call so the captured index
		// follows the row's current position.
		final int which = position;
		
		holder.time.setText(StringUtil.getTime(drafts.get(position).time, false));
		
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(which);
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoPublish(which);
			}
		});
		
		return convertView;
	}
	
	private void showDeleteDialog(final int which){
		V3VideoDialog d = new V3VideoDialog(mContext);
		d.show();
		d.setTitle("确认删除?");
		d.setPositiveText("确认");
		d.setNegativeText("取消");
		d.setOnActionListener(new MyDialog.OnActionListener() {
			@Override
			public void onAction(boolean ok, String message, String price) {
				// Deletion happens only when the dialog reports ok; cancelling leaves the draft
				// and list as they are.
				if(ok)gotoDelete(which);
			}
		});
	}
	
	private void gotoDelete(int which) {
		// Removes the stored draft first, then the list entry at the bound position, then redraws
		// so later rows move up.
		VideoDraft.deleteDraft(mContext, drafts.get(which).name);
		drafts.remove(which);
		notifyDataSetChanged();
		Toast.makeText(mContext, "草稿已删除", Toast.LENGTH_SHORT).show();
	}
	
	private void gotoPublish(int which){
		// Only the file path is passed on; the publish screen gets no other draft fields.
		String path = drafts.get(which).name;
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.setClass(mContext, V3PublishActivity.class);
		mContext.startActivity(intent);
	}
	
	class ViewHolder{
		ImageView img;
		TextView time;
		Button button;
	}

}
