/*
 * Supplies ListView rows for a list of Message objects. Each row shows the message text, converted
 * by StringUtil.replaceClientText with the room_show key, and a rounded thumbnail when the message
 * has an image. An empty list still yields one row: an empty-view layout with a fixed notice.
 * Message rows reuse recycled views through a ViewHolder stored as the view tag. Images load
 * through the ImageFetcher obtained from the application at construction.
 */
package com.calrilix.app.lmz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.activity.LmzApplication;
import com.calrilix.app.lmz.data.Message;
import com.calrilix.app.lmz.util.StringUtil;
import com.calrilix.app.lmz.view.EnhancedImageView;

import java.util.List;

public class ChatRoomHostAdapter extends BaseAdapter
{
	private Context mContext;
	private List<Message> message_list;
	private ImageFetcher mImageFetcher;
	private boolean isMyRoom;
	
	public ChatRoomHostAdapter(Context mContext, List<Message> message_list,
			boolean isMyRoom)
	{
		super();
		this.mContext = mContext;
		this.message_list = message_list;
		this.isMyRoom = isMyRoom;

		mImageFetcher = LmzApplication.getInstance().initImageFetcher(mImageFetcher, mContext);

	}

	@Override
	public int getCount()
	{
		// An empty list still reports one row so getView can show the empty notice; otherwise
		// there is one row per message.
		return message_list.size()==0?1:message_list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(message_list.size()==0)
		{
			// The empty view is inflated fresh each time and left untagged.
			convertView = LinearLayout.inflate(mContext, R.layout.empty_view, null);
			TextView empty_view_textview = (TextView)convertView.findViewById(R.id.empty_view_textview);
			empty_view_textview.setText("TA还木有发布消息");
			return convertView;
		}
		
		ViewHolder holder = null;
		// A recycled view is reused only when its tag is this adapter's ViewHolder, so the
		// untagged empty view falls to the inflate branch and is replaced by a message layout.
		if(convertView!=null&&convertView.getTag()!=null&&convertView.getTag().getClass().equals(ViewHolder.class))
		{
			holder = (ViewHolder) convertView.getTag();
		}
		else
		{
			convertView = LinearLayout.inflate(mContext, R.layout.chatroom_hostitem, null);
			
			holder = new ViewHolder();
			holder.detail = (TextView) convertView.findViewById(R.id.chatroom_hostitem_detail);
			holder.img = (EnhancedImageView) convertView.findViewById(R.id.chatroom_hostitem_img);
			convertView.setTag(holder);
		}
		
		holder.detail.setText(StringUtil.replaceClientText(
				message_list.get(position), "room_show"));
		
		// Rows without an image hide the recycled view's previous picture.
		if(message_list.get(position).image != null)
		{
			holder.img.setVisibility(View.VISIBLE);
			holder.img.setImageSource(mImageFetcher, message_list.get(position).image.small, null, !message_list.get(position).is_secretly,
					mContext.getResources().getDimension(R.dimen.message_list_radius));
		}
		else
		{
			holder.img.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's text and image views so findViewById runs only when a row layout is
	 * inflated.
	 */
	private class ViewHolder
	{
		TextView detail;
		EnhancedImageView img;
	}
}
